package com.vaadin.uitest.model.codesnippetgeneration;

import java.util.Set;

/**
 * A piece of test code for a Gherkin step, with the step's text and the imports the code needs.
 */
public class CodeSnippet {

	private String description;
	private String code;
	private Set<String> imports;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Set<String> getImports() {
		return imports;
	}

	public void setImports(Set<String> imports) {
		this.imports = imports;
	}
}
