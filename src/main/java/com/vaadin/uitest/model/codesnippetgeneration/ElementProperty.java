/*
 * Kinds of property by which a page element can be identified.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

public enum ElementProperty {
	ROLE,
	LABEL,
	PLACEHOLDER,
	TEXT,
	NOT_TEXT,
	ALT_TEXT,
	TITLE,
	TAG_NAME,
	CSS,
	XPATH
}
