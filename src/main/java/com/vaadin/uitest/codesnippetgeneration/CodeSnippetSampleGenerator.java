/*
 * Generates a large sample set of code snippets by pairing each listed Flow component element with
 * an interaction. For each element it makes one entry per non-empty subset of its identifying
 * properties, filled with sample values. These entries are crossed with a fixed list of assertion
 * and action argument sets. Pairs the element does not allow are dropped, the rest go to
 * CodeSnippetProvider, and every non-null snippet is written as one YAML list under the test
 * resources folder. The class also supplies a raw Gherkin sample so snippets can be made from
 * parsed scenarios instead.
 */
package com.vaadin.uitest.codesnippetgeneration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.microsoft.playwright.options.AriaRole;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.Action;
import com.vaadin.uitest.model.codesnippetgeneration.Assertion;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippetGenerationArguments;
import com.vaadin.uitest.model.codesnippetgeneration.ElementProperty;
import com.vaadin.uitest.model.codesnippetgeneration.GherkinElement;
import com.vaadin.uitest.model.codesnippetgeneration.Interaction;
import com.vaadin.uitest.model.codesnippetgeneration.InteractionArguments;
import com.vaadin.uitest.model.flow.FlowComponent;
import com.vaadin.uitest.model.flow.FlowComponentElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeSnippetSampleGenerator {

    /**
     * Relative path, resolved against the process working directory, so the YAML lands in the
     * module's test resources only when the generator runs from the module root.
     */
    private static final Path TEST_RESOURCES = Paths.get("src", "test", "resources");
    private static final String ACTION_CODE_GENERATION_RESOURCES_FOLDER_NAME = "actioncodegeneration";
    private static final String CODE_SNIPPETS_FILE_NAME = "code-snippets.yaml";
    /**
     * MINIMIZE_QUOTES makes the YAML writer leave strings unquoted wherever YAML allows it. This
     * mapper is the only instance state, so separate generator objects never share it.
     */
    private final ObjectMapper writeMapper = new ObjectMapper(new YAMLFactory()
            .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
    );

    /**
     * Returns a one-element list holding a text block with two scenarios. Java strips indentation
     * up to the least indented line, the Scenario lines, so steps keep a four-space indent. The
     * block closes on the last step, so the text has no trailing newline.
     */
    public static List<String> getSampleRawGherkins() {
        String gherkinRaw = """
                Scenario: Initial state of AddressFormView
                    Given the user is on the page AddressFormView
                    Then the user should see an app layout with tag name 'vaadin-app-layout'
                    And the user should see a text field with role 'textbox' and label 'Street address'
                    And the user should see a text field with role 'textbox' and label 'Postal code'
                    And the user should see a text field with role 'textbox' and label 'City'
                    And the user should see a combo box with role 'combobox' and label 'State'
                    And the user should see a combo box with role 'combobox' and label 'Country'
                    And the user should see a button with role 'button' and text 'Save'
                    And the user should see a button with role 'button' and text 'Cancel'
                Scenario: User enters data into the form and saves
                    Given the user is on the page AddressFormView
                    When the user enters 'Jane Smith' in the text field with role 'textbox' and label 'Street address'
                    And the user enters '12345' in the text field with role 'textbox' and label 'Postal code'
                    And the user enters 'New York' in the text field with role 'textbox' and label 'City'
                    And the user selects 'State A' in the combo box with role 'combobox' and label 'State'
                    And the user selects 'Country 1' in the combo box with role 'combobox' and label 'Country'
                    When the user clicks on the button with role 'button' and text 'Save'
                    Then a notification with tag name 'vaadin-notification' should appear""";
        return List.of(gherkinRaw);
    }

    /**
     * Builds all snippets first and only then writes them, so a failure in generation leaves any
     * existing file untouched. writeValue replaces the whole file, and an IOException is rethrown
     * unchecked so callers need no throws clause.
     */
    public void generateCodeSnippets(TestFramework testFramework) {
        List<CodeSnippet> codeSnippets = getCodeSnippets(testFramework);
        File yamlFile = TEST_RESOURCES
                .resolve(ACTION_CODE_GENERATION_RESOURCES_FOLDER_NAME)
                .resolve(CODE_SNIPPETS_FILE_NAME)
                .toFile();
        // Without this, writing to a missing folder fails because the file stream cannot be
        // opened. The boolean result is ignored, since false also comes back when the folder
        // already exists.
        yamlFile.getParentFile().mkdirs();
        try {
            writeMapper.writeValue(yamlFile, codeSnippets);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Crosses every single-element hierarchy with every interaction argument set. The output order
     * follows the element order, then the identifier-subset order, then assertions before actions.
     * For example, an element with two properties gives three identifier maps, and each is tried
     * against all interaction sets. Only pairs the element allows that also yield a non-null
     * snippet are kept.
     */
    private static List<CodeSnippet> getCodeSnippets(TestFramework testFramework) {
        // Built once and reused for every element, so the same InteractionArguments objects are
        // shared by many generation argument objects and must not be changed by the provider.
        List<InteractionArguments> interactionArgumentsCombinations = getInteractionArgumentsCombinations();
        List<CodeSnippet> codeSnippets = new ArrayList<>();
        getGherkinElements().forEach(gherkinElement -> {
            interactionArgumentsCombinations.forEach(interactionArguments -> {
                // Index 0 is safe because getGherkinElements wraps every GherkinElement in a list
                // of exactly one.
                FlowComponentElement element = gherkinElement.get(0).getFlowComponentElement();
                if (!isInteractionValidForElement(element, interactionArguments.getInteraction())) return;
                CodeSnippetGenerationArguments codeSnippetGenerationArguments = new CodeSnippetGenerationArguments();
                codeSnippetGenerationArguments.setElementsInHierarchicalOrder(gherkinElement);
                codeSnippetGenerationArguments.setInteractionArguments(interactionArguments);
                codeSnippetGenerationArguments.setTestFramework(testFramework);
                CodeSnippet codeSnippet = CodeSnippetProvider.getCodeSnippet(codeSnippetGenerationArguments);
                // A null from the provider means it has no snippet for this element, identifier
                // and interaction mix, so the combination is skipped.
                if (codeSnippet == null) return;
                codeSnippets.add(codeSnippet);
            });
        });
        return codeSnippets;
    }

    /**
     * Checks membership in the element's allowed actions or allowed assertions, depending on the
     * runtime type. An Interaction that is neither an Action nor an Assertion is always rejected.
     */
    private static boolean isInteractionValidForElement(FlowComponentElement element, Interaction interaction) {
        if (interaction instanceof Action action) {
            return element.getAllowedActions().contains(action);
        } else if (interaction instanceof Assertion assertion) {
            return element.getAllowedAssertions().contains(assertion);
        }
        return false;
    }

    /**
     * Makes one GherkinElement per element and identifier map, each wrapped in a one-element list,
     * because the generation arguments take elements in hierarchical order and these samples have
     * no parent elements. An element with no properties yields no entries and so no snippets.
     */
    private static List<List<GherkinElement>> getGherkinElements() {
        List<List<GherkinElement>> gherkinElements = new ArrayList<>();
        getElements().forEach(element -> {
            getIdentifiersCombinations(element).forEach(identifiers -> {
                GherkinElement gherkinElement = new GherkinElement();
                gherkinElement.setFlowComponentElement(element);
                gherkinElement.setIdentifiers(identifiers);
                gherkinElements.add(List.of(gherkinElement));
            });
        });
        return gherkinElements;
    }

    /**
     * Fixes both which 26 elements are sampled and the order they appear in the YAML. An element
     * added here also needs a case in getTagName and getRole, or it falls back to their default
     * values.
     */
    private static List<FlowComponentElement> getElements() {
        return List.of(
                FlowComponentElement.BUTTON,
                FlowComponentElement.CHECKBOX,
                FlowComponentElement.CHECKBOX_GROUP,
                FlowComponentElement.COMBO_BOX,
                FlowComponentElement.CONFIRM_DIALOG,
                FlowComponentElement.DATE_PICKER,
                FlowComponentElement.DATE_TIME_PICKER,
                FlowComponentElement.DIALOG,
                FlowComponentElement.EMAIL_FIELD,
                FlowComponentElement.GRID,
                FlowComponentElement.INTEGER_FIELD,
                FlowComponentElement.LIST_BOX,
                FlowComponentElement.MENU_BAR,
                FlowComponentElement.MULTI_SELECT_COMBO_BOX,
                FlowComponentElement.MULTI_SELECT_LIST_BOX,
                FlowComponentElement.NOTIFICATION,
                FlowComponentElement.NUMBER_FIELD,
                FlowComponentElement.PASSWORD_FIELD,
                FlowComponentElement.RADIO_BUTTON_GROUP,
                FlowComponentElement.SELECT,
                FlowComponentElement.SIDE_NAV,
                FlowComponentElement.TABS,
                FlowComponentElement.TEXT_AREA,
                FlowComponentElement.TEXT_FIELD,
                FlowComponentElement.TIME_PICKER,
                FlowComponentElement.VIRTUAL_LIST
        );
    }

    /**
     * Builds a power set of the element's properties, minus the empty set, so n properties give
     * 2^n − 1 sets. Each set is then turned into a map from property to sample value.
     */
    private static List<Map<ElementProperty, String>> getIdentifiersCombinations(FlowComponentElement element) {
        // Builds every non-empty combination of the element's properties
        List<Set<ElementProperty>> propertyCombinations = new ArrayList<>();
        element.getElementProperties().forEach(elementProperty -> {
            // The size is taken before the loop so that sets added during this pass are not
            // extended again by the same property. Trace for properties [A, B]: A adds {A}. B then
            // copies only {A} into {A, B} and appends {B}, giving [{A}, {A, B}, {B}].
            int currentSize = propertyCombinations.size();
            for (int i = 0; i < currentSize; i++) {
                Set<ElementProperty> newSet = new HashSet<>(propertyCombinations.get(i));
                newSet.add(elementProperty);
                propertyCombinations.add(newSet);
            }
            Set<ElementProperty> newSet = new HashSet<>();
            newSet.add(elementProperty);
            propertyCombinations.add(newSet);
        });
        // Each set becomes its own HashMap, so entries never share maps. A property that
        // getSamplePropertyValue maps to null is still stored, as a key with a null value.
        return propertyCombinations.stream()
                .map(propertySet -> {
                    Map<ElementProperty, String> identifiers = new HashMap<>();
                    propertySet.forEach(elementProperty ->
                            identifiers.put(
                                    elementProperty,
                                    getSamplePropertyValue(elementProperty, element)
                            )
                    );
                    return identifiers;
                }).toList();
    }

    /**
     * Uses fixed sample strings for the text-like properties. ROLE depends on the element, and
     * TAG_NAME, CSS and XPATH all reuse the element's tag name. Any other property maps to null.
     */
    private static String getSamplePropertyValue(ElementProperty elementProperty, FlowComponentElement element) {
        return switch (elementProperty) {
            case ROLE -> getRole(element);
            case LABEL -> "Sample label";
            case PLACEHOLDER -> "Sample placeholder";
            case TEXT -> "Sample text";
            case NOT_TEXT -> "Sample not text";
            case ALT_TEXT -> "Sample alt text";
            case TITLE -> "Sample title";
            case TAG_NAME, CSS, XPATH -> getTagName(element);
            default -> null;
        };
    }

    /**
     * Maps each element to the FlowComponent constant of the same name and returns that
     * component's tag. The default value is used only for elements that have no case here.
     */
    private static String getTagName(FlowComponentElement element) {
        return switch (element) {
            case BUTTON -> FlowComponent.BUTTON.getComponentTag();
            case CHECKBOX -> FlowComponent.CHECKBOX.getComponentTag();
            case CHECKBOX_GROUP -> FlowComponent.CHECKBOX_GROUP.getComponentTag();
            case COMBO_BOX -> FlowComponent.COMBO_BOX.getComponentTag();
            case CONFIRM_DIALOG -> FlowComponent.CONFIRM_DIALOG.getComponentTag();
            case DATE_PICKER -> FlowComponent.DATE_PICKER.getComponentTag();
            case DATE_TIME_PICKER -> FlowComponent.DATE_TIME_PICKER.getComponentTag();
            case DIALOG -> FlowComponent.DIALOG.getComponentTag();
            case EMAIL_FIELD -> FlowComponent.EMAIL_FIELD.getComponentTag();
            case GRID -> FlowComponent.GRID.getComponentTag();
            case INTEGER_FIELD -> FlowComponent.INTEGER_FIELD.getComponentTag();
            case LIST_BOX -> FlowComponent.LIST_BOX.getComponentTag();
            case MENU_BAR -> FlowComponent.MENU_BAR.getComponentTag();
            case MULTI_SELECT_COMBO_BOX -> FlowComponent.MULTI_SELECT_COMBO_BOX.getComponentTag();
            case MULTI_SELECT_LIST_BOX -> FlowComponent.MULTI_SELECT_LIST_BOX.getComponentTag();
            case NOTIFICATION -> FlowComponent.NOTIFICATION.getComponentTag();
            case NUMBER_FIELD -> FlowComponent.NUMBER_FIELD.getComponentTag();
            case PASSWORD_FIELD -> FlowComponent.PASSWORD_FIELD.getComponentTag();
            case RADIO_BUTTON_GROUP -> FlowComponent.RADIO_BUTTON_GROUP.getComponentTag();
            case SELECT -> FlowComponent.SELECT.getComponentTag();
            case SIDE_NAV -> FlowComponent.SIDE_NAV.getComponentTag();
            case TABS -> FlowComponent.TABS.getComponentTag();
            case TEXT_AREA -> FlowComponent.TEXT_AREA.getComponentTag();
            case TEXT_FIELD -> FlowComponent.TEXT_FIELD.getComponentTag();
            case TIME_PICKER -> FlowComponent.TIME_PICKER.getComponentTag();
            case VIRTUAL_LIST -> FlowComponent.VIRTUAL_LIST.getComponentTag();
            default -> "custom-tag-name";
        };
    }

    /**
     * AriaRole.name() returns the enum constant name in upper case, such as TEXTBOX, not a
     * lowercase ARIA token. Several elements share a role; for example, COMBO_BOX,
     * MULTI_SELECT_COMBO_BOX, SELECT and TIME_PICKER all give COMBOBOX. Elements not listed get
     * GENERIC.
     */
    private static String getRole(FlowComponentElement element) {
        return switch (element) {
            case BUTTON -> AriaRole.BUTTON.name();
            case CHECKBOX -> AriaRole.CHECKBOX.name();
            case CHECKBOX_GROUP, DATE_TIME_PICKER -> AriaRole.GROUP.name();
            case COMBO_BOX, MULTI_SELECT_COMBO_BOX, SELECT, TIME_PICKER -> AriaRole.COMBOBOX.name();
            case CONFIRM_DIALOG, DIALOG -> AriaRole.DIALOG.name();
            case DATE_PICKER, EMAIL_FIELD, INTEGER_FIELD, NUMBER_FIELD, PASSWORD_FIELD, TEXT_AREA, TEXT_FIELD ->
                    AriaRole.TEXTBOX.name();
            case GRID -> AriaRole.GRID.name();
            case LIST_BOX, MULTI_SELECT_LIST_BOX, VIRTUAL_LIST -> AriaRole.LISTBOX.name();
            case MENU_BAR -> AriaRole.MENUBAR.name();
            case NOTIFICATION -> AriaRole.ALERT.name();
            case RADIO_BUTTON_GROUP -> AriaRole.RADIOGROUP.name();
            case SIDE_NAV -> AriaRole.NAVIGATION.name();
            case TABS -> AriaRole.TABLIST.name();
            default -> "GENERIC";
        };
    }

    /**
     * Assertions are added before actions, which puts assertion snippets ahead of action snippets
     * for each identifier map in the output.
     */
    private static List<InteractionArguments> getInteractionArgumentsCombinations() {
        List<InteractionArguments> interactionArgumentsCombinations = new ArrayList<>();
        interactionArgumentsCombinations.addAll(getAssertionArgumentsCombinations());
        interactionArgumentsCombinations.addAll(getActionArgumentsCombinations());
        return interactionArgumentsCombinations;
    }

    /**
     * Yields 28 entries: 9 assertions without arguments and 5 with fixed sample arguments, each in
     * a positive and a negative form.
     */
    private static List<InteractionArguments> getAssertionArgumentsCombinations() {
        List<InteractionArguments> assertionArgumentsCombinations = new ArrayList<>();
        List<Assertion> assertionsWithoutArgs = List.of(
                Assertion.IS_VISIBLE,
                Assertion.IS_EDITABLE,
                Assertion.IS_DISABLED,
                Assertion.IS_EMPTY,
                Assertion.IS_IN_VIEWPORT,
                Assertion.IS_HIDDEN,
                Assertion.IS_ENABLED,
                Assertion.IS_CHECKED,
                Assertion.IS_FOCUSED
        );
        // The positive and negative forms are separate objects that differ only in the negative
        // flag, which is set on the second one alone.
        assertionsWithoutArgs.forEach(assertion -> {
            InteractionArguments interactionArguments = new InteractionArguments();
            interactionArguments.setInteraction(assertion);
            assertionArgumentsCombinations.add(interactionArguments);
            InteractionArguments interactionArgumentsNegative = new InteractionArguments();
            interactionArgumentsNegative.setInteraction(assertion);
            interactionArgumentsNegative.setNegative(true);
            assertionArgumentsCombinations.add(interactionArgumentsNegative);
        });
        // Each argument-taking assertion gets one fixed sample argument, except HAS_VALUES, which
        // gets two values to exercise the multi-value form. HAS_COUNT takes its count as the
        // string "3".
        InteractionArguments containsText = new InteractionArguments();
        containsText.setInteraction(Assertion.CONTAINS_TEXT);
        containsText.setArgs(new String[]{"Some text"});
        assertionArgumentsCombinations.add(containsText);
        InteractionArguments containsTextNegative = new InteractionArguments();
        containsTextNegative.setInteraction(Assertion.CONTAINS_TEXT);
        containsTextNegative.setArgs(new String[]{"Some text"});
        containsTextNegative.setNegative(true);
        assertionArgumentsCombinations.add(containsTextNegative);
        InteractionArguments hasText = new InteractionArguments();
        hasText.setInteraction(Assertion.HAS_TEXT);
        hasText.setArgs(new String[]{"Some text"});
        assertionArgumentsCombinations.add(hasText);
        InteractionArguments hasTextNegative = new InteractionArguments();
        hasTextNegative.setInteraction(Assertion.HAS_TEXT);
        hasTextNegative.setArgs(new String[]{"Some text"});
        hasTextNegative.setNegative(true);
        assertionArgumentsCombinations.add(hasTextNegative);
        InteractionArguments hasValue = new InteractionArguments();
        hasValue.setInteraction(Assertion.HAS_VALUE);
        hasValue.setArgs(new String[]{"Some value"});
        assertionArgumentsCombinations.add(hasValue);
        InteractionArguments hasValueNegative = new InteractionArguments();
        hasValueNegative.setInteraction(Assertion.HAS_VALUE);
        hasValueNegative.setArgs(new String[]{"Some value"});
        hasValueNegative.setNegative(true);
        assertionArgumentsCombinations.add(hasValueNegative);
        InteractionArguments hasCount = new InteractionArguments();
        hasCount.setInteraction(Assertion.HAS_COUNT);
        hasCount.setArgs(new String[]{"3"});
        assertionArgumentsCombinations.add(hasCount);
        InteractionArguments hasCountNegative = new InteractionArguments();
        hasCountNegative.setInteraction(Assertion.HAS_COUNT);
        hasCountNegative.setArgs(new String[]{"3"});
        hasCountNegative.setNegative(true);
        assertionArgumentsCombinations.add(hasCountNegative);
        InteractionArguments hasValues = new InteractionArguments();
        hasValues.setInteraction(Assertion.HAS_VALUES);
        hasValues.setArgs(new String[]{"Value 1", "Value 2"});
        assertionArgumentsCombinations.add(hasValues);
        InteractionArguments hasValuesNegative = new InteractionArguments();
        hasValuesNegative.setInteraction(Assertion.HAS_VALUES);
        hasValuesNegative.setArgs(new String[]{"Value 1", "Value 2"});
        hasValuesNegative.setNegative(true);
        assertionArgumentsCombinations.add(hasValuesNegative);
        return assertionArgumentsCombinations;
    }

    /**
     * Yields 10 entries with no negative variants: 5 actions without arguments, then FILL,
     * SELECT_OPTION twice, PRESS and PRESS_SEQUENTIALLY with sample arguments.
     */
    private static List<InteractionArguments> getActionArgumentsCombinations() {
        List<InteractionArguments> actionArgumentsCombinations = new ArrayList<>();
        List<Action> actionsWithoutArgs = List.of(
                Action.CHECK,
                Action.CLICK,
                Action.SELECT_TEXT,
                Action.UNCHECK,
                Action.DOUBLE_CLICK
        );
        actionsWithoutArgs.forEach(action -> {
            InteractionArguments interactionArguments = new InteractionArguments();
            interactionArguments.setInteraction(action);
            actionArgumentsCombinations.add(interactionArguments);
        });
        InteractionArguments fill = new InteractionArguments();
        fill.setInteraction(Action.FILL);
        fill.setArgs(new String[]{"Some text"});
        actionArgumentsCombinations.add(fill);
        // SELECT_OPTION is added twice, with one option and then with two, so that both the
        // single-option and multi-option forms reach the provider.
        InteractionArguments selectOption = new InteractionArguments();
        selectOption.setInteraction(Action.SELECT_OPTION);
        selectOption.setArgs(new String[]{"Option 1"});
        actionArgumentsCombinations.add(selectOption);
        InteractionArguments selectOptions = new InteractionArguments();
        selectOptions.setInteraction(Action.SELECT_OPTION);
        selectOptions.setArgs(new String[]{"Option 1", "Option 2"});
        actionArgumentsCombinations.add(selectOptions);
        InteractionArguments press = new InteractionArguments();
        press.setInteraction(Action.PRESS);
        press.setArgs(new String[]{"Some text"});
        actionArgumentsCombinations.add(press);
        InteractionArguments pressSequentially = new InteractionArguments();
        pressSequentially.setInteraction(Action.PRESS_SEQUENTIALLY);
        pressSequentially.setArgs(new String[]{"Some text"});
        actionArgumentsCombinations.add(pressSequentially);
        return actionArgumentsCombinations;
    }
}
