/*
 * Gives each element a Gherkin step can name three fixed facts: the actions a step may perform on
 * it, the assertions a step may check on it and the properties a locator can find it by. Every
 * constant takes all three from the shared rows of the nested Table interface, so alike elements
 * point at the very same collections. All rows are immutable and the getters hand them out
 * directly, so callers cannot change them.
 */
package com.vaadin.uitest.model.flow;

import com.vaadin.uitest.model.codesnippetgeneration.Action;
import com.vaadin.uitest.model.codesnippetgeneration.Assertion;
import com.vaadin.uitest.model.codesnippetgeneration.ElementProperty;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.ALT_TEXT;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.CSS;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.LABEL;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.NOT_TEXT;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.PLACEHOLDER;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.ROLE;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.TAG_NAME;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.TEXT;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.TITLE;
import static com.vaadin.uitest.model.codesnippetgeneration.ElementProperty.XPATH;

/**
 * The elements a Gherkin step can name, each with the actions it allows, the assertions that can
 * be made on it and the properties it can be found by, in the order the locators prefer them.
 * Alike elements share the sets of {@link Table}.
 */
public enum FlowComponentElement {
    /**
     * Items such as list, nav, grid and select entries pair CLICK with SHOWN and the ITEM
     * properties, the only row that can locate by NOT_TEXT.
     */
    VIRTUAL_LIST_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    VIRTUAL_LIST(Table.NONE, Table.SHOWN, Table.CONTAINER),
    RADIO_BUTTON_GROUP(Table.CLICK, Table.ENABLED, Table.CONTAINER),
    RADIO_BUTTON(Table.CHECK, Table.CHECKED, Table.CONTAINER),
    SIDE_NAV_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    SIDE_NAV(Table.NONE, Table.SHOWN, Table.CONTAINER),
    MULTI_SELECT_LIST_BOX_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    MULTI_SELECT_LIST_BOX(Table.SELECT, Table.ENABLED, Table.CONTAINER),
    LIST_BOX_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    LIST_BOX(Table.SELECT, Table.ENABLED, Table.CONTAINER),
    MULTI_SELECT_COMBO_BOX_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    /**
     * The only constant using MULTI_INPUT, so HAS_VALUES is allowed here and nowhere else.
     */
    MULTI_SELECT_COMBO_BOX(Table.CHOOSE, Table.MULTI_INPUT, Table.FIELD),
    COMBO_BOX_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    COMBO_BOX(Table.CHOOSE, Table.INPUT, Table.FIELD),
    CHECKBOX_GROUP_ITEM(Table.CHECK, Table.CHECKED, Table.CONTAINER),
    CHECKBOX_GROUP(Table.NONE, Table.ENABLED, Table.CONTAINER),
    CHECKBOX(Table.CHECK, Table.CHECKED, Table.CONTAINER),
    GRID_CELL(Table.CLICK, Table.SHOWN, Table.ITEM),
    GRID_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    GRID_COLUMN(Table.CLICK, Table.SHOWN, Table.ITEM),
    GRID(Table.NONE, Table.SHOWN, Table.CONTAINER),
    CONFIRM_DIALOG(Table.NONE, Table.SHOWN, Table.POPUP),
    DIALOG(Table.NONE, Table.SHOWN, Table.POPUP),
    MENU_BAR_ITEM(Table.CLICK, Table.ENABLED, Table.ITEM),
    MENU_BAR(Table.NONE, Table.SHOWN, Table.CONTAINER),
    /**
     * Unlike DATE_PICKER it takes the CONTAINER properties, so it is found by role, label or tag
     * but not by placeholder or title.
     */
    DATE_TIME_PICKER(Table.TYPE, Table.INPUT, Table.CONTAINER),
    TIME_PICKER(Table.CHOOSE, Table.INPUT, Table.FIELD),
    DATE_PICKER(Table.TYPE, Table.INPUT, Table.FIELD),
    /**
     * Uses the BUTTON row, which, unlike FIELD, locates by visible text instead of placeholder.
     */
    BUTTON(Table.CLICK, Table.ENABLED, Table.BUTTON),
    EMAIL_FIELD(Table.TYPE, Table.INPUT, Table.FIELD),
    INTEGER_FIELD(Table.TYPE, Table.INPUT, Table.FIELD),
    NOTIFICATION(Table.NONE, Table.SHOWN, Table.POPUP),
    NUMBER_FIELD(Table.TYPE, Table.INPUT, Table.FIELD),
    PASSWORD_FIELD(Table.TYPE, Table.INPUT, Table.FIELD),
    TEXT_AREA(Table.TYPE, Table.INPUT, Table.FIELD),
    TEXT_FIELD(Table.TYPE, Table.INPUT, Table.FIELD),
    SELECT_ITEM(Table.CLICK, Table.SHOWN, Table.ITEM),
    SELECT(Table.SELECT, Table.INPUT, Table.FIELD),
    TABS(Table.NONE, Table.SHOWN, Table.CONTAINER),
    TAB(Table.CLICK, Table.ENABLED, Table.ITEM),
    /**
     * The catch-all: ANY is the only property list without ROLE and the only one with ALT_TEXT,
     * CSS and XPATH.
     */
    ELEMENT(Table.CLICK, Table.SHOWN, Table.ANY);

    private final Set<Action> allowedActions;
    private final Set<Assertion> allowedAssertions;
    /**
     * A List because its order is the locator preference; the action and assertion Sets built with
     * Set.of have no stable iteration order.
     */
    private final List<ElementProperty> elementProperties;

    FlowComponentElement(Set<Action> allowedActions, Set<Assertion> allowedAssertions,
            List<ElementProperty> elementProperties) {
        this.allowedActions = allowedActions;
        this.allowedAssertions = allowedAssertions;
        this.elementProperties = elementProperties;
    }

    public Set<Action> getAllowedActions() {
        return allowedActions;
    }

    public Set<Assertion> getAllowedAssertions() {
        return allowedAssertions;
    }

    public List<ElementProperty> getElementProperties() {
        return elementProperties;
    }

    /**
     * The shared rows of the table.
     */
    private interface Table {
        /**
         * Empty set for elements no step may act on, such as grids, dialogs and notifications.
         */
        Set<Action> NONE = Set.of();
        Set<Action> CLICK = Set.of(Action.CLICK, Action.DOUBLE_CLICK);
        /**
         * CHECK and SELECT include CLICK, so a plain click stays allowed on checkable and
         * selectable elements.
         */
        Set<Action> CHECK = Set.of(Action.CHECK, Action.UNCHECK, Action.CLICK);
        Set<Action> SELECT = Set.of(Action.CLICK, Action.SELECT_OPTION);
        Set<Action> TYPE = Set.of(Action.CLICK, Action.FILL, Action.PRESS,
                Action.PRESS_SEQUENTIALLY, Action.SELECT_TEXT);
        Set<Action> CHOOSE = Set.of(Action.CLICK, Action.FILL, Action.PRESS,
                Action.PRESS_SEQUENTIALLY, Action.SELECT_OPTION);

        /**
         * Assertion rows nest, each built from the one before: SHOWN has 6 assertions, ENABLED 9,
         * CHECKED 10, INPUT 12 and MULTI_INPUT 13.
         */
        Set<Assertion> SHOWN = Set.of(Assertion.IS_VISIBLE, Assertion.IS_HIDDEN,
                Assertion.IS_IN_VIEWPORT, Assertion.CONTAINS_TEXT, Assertion.HAS_TEXT, Assertion.HAS_COUNT);
        /**
         * Interface fields are initialized top to bottom and a forward reference by simple name
         * does not compile, so each row must stay below the row it extends.
         */
        Set<Assertion> ENABLED = with(SHOWN, Assertion.IS_ENABLED, Assertion.IS_DISABLED, Assertion.IS_FOCUSED);
        Set<Assertion> CHECKED = with(ENABLED, Assertion.IS_CHECKED);
        Set<Assertion> INPUT = with(ENABLED, Assertion.HAS_VALUE, Assertion.IS_EDITABLE, Assertion.IS_EMPTY);
        Set<Assertion> MULTI_INPUT = with(INPUT, Assertion.HAS_VALUES);

        List<ElementProperty> FIELD = List.of(ROLE, LABEL, PLACEHOLDER, TITLE, TAG_NAME);
        List<ElementProperty> BUTTON = List.of(ROLE, LABEL, TEXT, TITLE, TAG_NAME);
        List<ElementProperty> ITEM = List.of(ROLE, TEXT, NOT_TEXT, TAG_NAME);
        List<ElementProperty> CONTAINER = List.of(ROLE, LABEL, TAG_NAME);
        List<ElementProperty> POPUP = List.of(ROLE, TEXT, TAG_NAME);
        List<ElementProperty> ANY = List.of(TEXT, ALT_TEXT, TITLE, TAG_NAME, CSS, XPATH);

        /**
         * Copies base into an EnumSet, adds the extras (duplicates collapse) and returns an
         * unmodifiable copy; EnumSet.copyOf rejects an empty collection that is not an EnumSet, so
         * base must hold at least one assertion.
         */
        private static Set<Assertion> with(Set<Assertion> base, Assertion... more) {
            EnumSet<Assertion> set = EnumSet.copyOf(base);
            set.addAll(List.of(more));
            return Set.copyOf(set);
        }
    }
}
