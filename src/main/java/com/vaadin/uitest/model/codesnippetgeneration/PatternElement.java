/*
 * Pairs an element string with any number of ElementProperty kinds, possibly none.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

public record PatternElement(String element, ElementProperty... elementProperties) {}
