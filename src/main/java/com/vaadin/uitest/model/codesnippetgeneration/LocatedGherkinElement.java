/*
 * Links a GherkinElement to a variable name and a locator CodeSnippet.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

public class LocatedGherkinElement {
	private GherkinElement gherkinElement;
	private String variableName;
	/**
	 * Holds the locator snippet for the element in gherkinElement. Every field here stays null
	 * until its setter runs, and each getter returns the object that was stored.
	 */
	private CodeSnippet locatorCodeSnippet;

	public GherkinElement getGherkinElement() {
		return gherkinElement;
	}

	public void setGherkinElement(GherkinElement gherkinElement) {
		this.gherkinElement = gherkinElement;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public CodeSnippet getLocatorCodeSnippet() {
		return locatorCodeSnippet;
	}

	public void setLocatorCodeSnippet(CodeSnippet locatorCodeSnippet) {
		this.locatorCodeSnippet = locatorCodeSnippet;
	}
}
