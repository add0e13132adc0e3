/*
 * Holds a FlowComponentElement together with a map of its identifying values, keyed by
 * ElementProperty.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

import com.vaadin.uitest.model.flow.FlowComponentElement;

import java.util.Map;

public class GherkinElement {

	private FlowComponentElement flowComponentElement;
	/**
	 * Stays null until setIdentifiers is called, and keeps at most one value per property kind
	 * because map keys are unique.
	 */
	private Map<ElementProperty, String> identifiers;

	public FlowComponentElement getFlowComponentElement() {
		return flowComponentElement;
	}

	public void setFlowComponentElement(FlowComponentElement flowComponentElement) {
		this.flowComponentElement = flowComponentElement;
	}

	public Map<ElementProperty, String> getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(Map<ElementProperty, String> identifiers) {
		this.identifiers = identifiers;
	}
}
