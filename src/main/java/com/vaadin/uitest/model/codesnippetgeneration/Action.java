/*
 * Kinds of user interaction a generated step performs on a located element.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

public enum Action implements Interaction {
    FILL, CHECK, UNCHECK, SELECT_OPTION, CLICK, DOUBLE_CLICK, PRESS_SEQUENTIALLY, PRESS, SELECT_TEXT;
}
