package com.vaadin.uitest.model.codesnippetgeneration;

/**
 * Marker for any interaction that the test scenario may need.
 */
public interface Interaction {
}
