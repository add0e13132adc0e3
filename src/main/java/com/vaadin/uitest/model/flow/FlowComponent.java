/*
 * Maps each Flow component to the tag name of the web component it renders, fixed per constant and
 * read back through getComponentTag.
 */
package com.vaadin.uitest.model.flow;

/**
 * Flow components and the HTML tag of the web component each one renders.
 */
public enum FlowComponent {
    BUTTON("vaadin-button"),
    CHECKBOX("vaadin-checkbox"),
    CHECKBOX_GROUP("vaadin-checkbox-group"),
    COMBO_BOX("vaadin-combo-box"),
    CONFIRM_DIALOG("vaadin-confirm-dialog"),
    DATE_PICKER("vaadin-date-picker"),
    DATE_TIME_PICKER("vaadin-date-time-picker"),
    DIALOG("vaadin-dialog"),
    EMAIL_FIELD("vaadin-email-field"),
    GRID("vaadin-grid"),
    INTEGER_FIELD("vaadin-integer-field"),
    LIST_BOX("vaadin-list-box"),
    MENU_BAR("vaadin-menu-bar"),
    MULTI_SELECT_COMBO_BOX("vaadin-multi-select-combo-box"),
    /**
     * Shares the vaadin-list-box tag with LIST_BOX, so a lookup by tag alone cannot tell the two
     * apart.
     */
    MULTI_SELECT_LIST_BOX("vaadin-list-box"),
    NOTIFICATION("vaadin-notification"),
    NUMBER_FIELD("vaadin-number-field"),
    PASSWORD_FIELD("vaadin-password-field"),
    /**
     * The tag does not follow the constant name here: RADIO_BUTTON_GROUP renders
     * vaadin-radio-group, so tags must not be derived from names.
     */
    RADIO_BUTTON_GROUP("vaadin-radio-group"),
    SELECT("vaadin-select"),
    SIDE_NAV("vaadin-side-nav"),
    TABS("vaadin-tabs"),
    TEXT_AREA("vaadin-text-area"),
    TEXT_FIELD("vaadin-text-field"),
    TIME_PICKER("vaadin-time-picker"),
    VIRTUAL_LIST("vaadin-virtual-list");

    private final String componentTag;

    FlowComponent(String componentTag) {
        this.componentTag = componentTag;
    }

    public String getComponentTag() {
        return componentTag;
    }
}
