/*
 * Parses the free-text description of one Gherkin scenario step into the structured inputs for
 * snippet generation: a single GherkinElement holding a component kind and identifiers, and an
 * InteractionArguments holding an action or assertion, its negation and a quoted argument.
 * fromGherkinStep is the entry point. Keywords are found by substring search in a lowercase copy
 * of the description, while quoted values are cut from the original text so their case is kept.
 * Each parser walks a fixed, ordered candidate list and takes the first hit, so list order decides
 * which keyword wins when one phrase contains another.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.flow.FlowComponentElement;
import com.vaadin.uitest.model.scenario.TestScenarioStep;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CodeSnippetGenerationArguments {
    /**
     * fromGherkinStep fills this with exactly one element, in an immutable list.
     */
    private List<GherkinElement> elementsInHierarchicalOrder;
    private InteractionArguments interactionArguments;
    /**
     * The step description exactly as written, before any lowercasing.
     */
    private String originalGherkinStep;
    private TestFramework testFramework;

    public List<GherkinElement> getElementsInHierarchicalOrder() {
        return elementsInHierarchicalOrder;
    }

    public void setElementsInHierarchicalOrder(
            List<GherkinElement> elementsInHierarchicalOrder) {
        this.elementsInHierarchicalOrder = elementsInHierarchicalOrder;
    }

    public InteractionArguments getInteractionArguments() {
        return interactionArguments;
    }

    public void setInteractionArguments(
            InteractionArguments interactionArguments) {
        this.interactionArguments = interactionArguments;
    }

    public String getOriginalGherkinStep() {
        return originalGherkinStep;
    }

    public void setOriginalGherkinStep(String originalGherkinStep) {
        this.originalGherkinStep = originalGherkinStep;
    }

    public TestFramework getTestFramework() {
        return testFramework;
    }

    public void setTestFramework(TestFramework testFramework) {
        this.testFramework = testFramework;
    }

    /**
     * A null step gives null. Otherwise the description must be non-null, because every parser
     * below calls toLowerCase on it. testFramework is not set here and stays null.
     */
    public static CodeSnippetGenerationArguments fromGherkinStep(
            TestScenarioStep scenarioStep) {
        if (scenarioStep == null) {
            return null;
        }
        CodeSnippetGenerationArguments codeSnippetGenerationArguments = new CodeSnippetGenerationArguments();
        codeSnippetGenerationArguments
                .setOriginalGherkinStep(scenarioStep.getDescription());
        codeSnippetGenerationArguments
                .setInteractionArguments(getInteractionArguments(scenarioStep));
        codeSnippetGenerationArguments.setElementsInHierarchicalOrder(
                List.of(getGherkinElement(scenarioStep.getDescription())));
        return codeSnippetGenerationArguments;
    }

    /**
     * The component kind and the identifiers are both read from the same whole description, so
     * words meant for one can affect the other.
     */
    private static GherkinElement getGherkinElement(String description) {
        GherkinElement gherkinElement = new GherkinElement();
        gherkinElement
                .setFlowComponentElement(getFlowComponentElement(description));
        gherkinElement.setIdentifiers(getElementIdentifiers(description));
        return gherkinElement;
    }

    /**
     * For each property, searches for "with <name>" or "and <name>" and takes the first quoted
     * value after the match. For example, "the field with label 'Name' and placeholder 'Your
     * name'" gives LABEL=Name and PLACEHOLDER=Your name. If a phrase has no quoted value of its
     * own, the next quoted value further along is taken.
     */
    @SuppressWarnings("unchecked")
    private static Map<ElementProperty, String> getElementIdentifiers(
            String description) {
        Map<ElementProperty, Set<String>> properties = new LinkedHashMap<>();
        properties.put(ElementProperty.ROLE, Set.of("role"));
        properties.put(ElementProperty.LABEL, Set.of("label"));
        properties.put(ElementProperty.TITLE, Set.of("title", "header"));
        properties.put(ElementProperty.ALT_TEXT, Set.of("alt text", "alttext"));
        properties.put(ElementProperty.TEXT, Set.of("text"));
        properties.put(ElementProperty.PLACEHOLDER, Set.of("placeholder"));
        properties.put(ElementProperty.TAG_NAME, Set.of("tag name", "tagname"));
        properties.put(ElementProperty.CSS, Set.of("css"));

        // Positions found in this lowercase copy are reused on the original description, so
        // extracted values keep their case.
        String descriptionLowerCase = description.toLowerCase();

        // Only properties that have both a matching phrase and a closing quote get an entry. XPATH
        // and NOT_TEXT are not in the table, so this parser never produces them.
        Map<ElementProperty, String> identifiers = new HashMap<>();
        // Set.of iteration order is unspecified. When several phrases for one property appear,
        // such as "with title" and "with header", which match is used is not fixed.
        properties.forEach((key, probablePropertyNames) -> probablePropertyNames
                .stream()
                .map(name -> Set.of("with " + name, "and " + name))
                .flatMap(Collection::stream)
                .map(descriptionLowerCase::indexOf)
                .filter(index -> index != -1).findFirst().ifPresent(index -> {

                    String arg = getArg(description, index);
                    if (arg != null) {
                        identifiers.put(key, arg);
                    }
                }));

        return identifiers;
    }

    /**
     * Returns the first component whose enum name, with underscores turned into spaces, appears in
     * the lowercase description, or ELEMENT if none does. Longer names come before the names they
     * contain, so "radio button group" gives RADIO_BUTTON_GROUP and not RADIO_BUTTON or BUTTON,
     * and "date time picker" is tested before "time picker".
     */
    private static FlowComponentElement getFlowComponentElement(
            String description) {
        List<FlowComponentElement> elements = List.of(
                FlowComponentElement.VIRTUAL_LIST_ITEM,
                FlowComponentElement.VIRTUAL_LIST,
                FlowComponentElement.RADIO_BUTTON_GROUP,
                FlowComponentElement.RADIO_BUTTON,
                FlowComponentElement.SIDE_NAV_ITEM,
                FlowComponentElement.SIDE_NAV,
                FlowComponentElement.MULTI_SELECT_LIST_BOX_ITEM,
                FlowComponentElement.MULTI_SELECT_LIST_BOX,
                FlowComponentElement.LIST_BOX_ITEM,
                FlowComponentElement.LIST_BOX,
                FlowComponentElement.MULTI_SELECT_COMBO_BOX_ITEM,
                FlowComponentElement.MULTI_SELECT_COMBO_BOX,
                FlowComponentElement.COMBO_BOX_ITEM,
                FlowComponentElement.COMBO_BOX,
                FlowComponentElement.CHECKBOX_GROUP_ITEM,
                FlowComponentElement.CHECKBOX_GROUP,
                FlowComponentElement.CHECKBOX, FlowComponentElement.GRID_CELL,
                FlowComponentElement.GRID_ITEM,
                FlowComponentElement.GRID_COLUMN, FlowComponentElement.GRID,
                FlowComponentElement.CONFIRM_DIALOG,
                FlowComponentElement.DIALOG,
                FlowComponentElement.MENU_BAR_ITEM,
                FlowComponentElement.MENU_BAR,
                FlowComponentElement.DATE_TIME_PICKER,
                FlowComponentElement.TIME_PICKER,
                FlowComponentElement.DATE_PICKER, FlowComponentElement.BUTTON,
                FlowComponentElement.EMAIL_FIELD,
                FlowComponentElement.INTEGER_FIELD,
                FlowComponentElement.NOTIFICATION,
                FlowComponentElement.NUMBER_FIELD,
                FlowComponentElement.PASSWORD_FIELD,
                FlowComponentElement.TEXT_AREA,
                FlowComponentElement.TEXT_FIELD,
                FlowComponentElement.SELECT_ITEM, FlowComponentElement.SELECT,
                FlowComponentElement.TABS, FlowComponentElement.TAB);

        String descriptionLowerCase = description.toLowerCase();
        return elements
                .stream().filter(e -> descriptionLowerCase
                        .contains(e.name().replace("_", " ").toLowerCase()))
                .findFirst().orElse(FlowComponentElement.ELEMENT);
    }

    /**
     * Step types other than ACTION and ASSERTION get no interaction arguments.
     */
    private static InteractionArguments getInteractionArguments(
            TestScenarioStep scenarioStep) {
        // Get step type
        switch (scenarioStep.getType()) {
        case ACTION:
            return getActionInteractionArguments(scenarioStep.getDescription());
        case ASSERTION:
            return getAssertionInteractionArguments(
                    scenarioStep.getDescription());
        default:
            return null;
        }
    }

    private static InteractionArguments getActionInteractionArguments(
            String description) {
        // Order matters because tags are matched as substrings. "unchecks" contains "checks",
        // "double clicks" contains "clicks" and "selects the text" contains "selects", so each
        // longer form is listed before the shorter one. PRESS is absent, so this parser never
        // yields it.
        List<Action> actions = List.of(Action.UNCHECK, Action.CHECK,
                Action.DOUBLE_CLICK, Action.CLICK, Action.FILL,
                Action.PRESS_SEQUENTIALLY, Action.SELECT_TEXT,
                Action.SELECT_OPTION);
        String descriptionLowerCase = description.toLowerCase();
        for (Action action : actions) {
            Set<String> tags = getActionTags(action);

            // Holds the position of the matched keyword; the argument search starts from there.
            Optional<Integer> index = getIndex(tags, descriptionLowerCase);

            // Check if action found
            if (index.isEmpty()) {
                continue;
            }

            InteractionArguments interactionArguments = new InteractionArguments();
            interactionArguments.setInteraction(action);
            // Get args
            if (hasArgument(action)) {
                // For example, "the user fills 'John' into the field with label 'Name'" gives FILL
                // with argument John, the first quoted value after "fills". Without a closing
                // quote, no argument is set.
                String arg = getArg(description, index.get());
                if (arg != null) {
                    interactionArguments.setArgs(arg);
                }
            }

            return interactionArguments;
        }

        return null;
    }

    private static InteractionArguments getAssertionInteractionArguments(
            String description) {

        // HAS_VALUES is tested before HAS_VALUE because "has values" contains "has value".
        // HAS_COUNT is absent, so this parser never yields it.
        List<Assertion> assertions = List.of(Assertion.HAS_VALUES,
                Assertion.HAS_VALUE, Assertion.CONTAINS_TEXT,
                Assertion.HAS_TEXT, Assertion.IS_CHECKED, Assertion.IS_DISABLED,
                Assertion.IS_EDITABLE, Assertion.IS_ENABLED,
                Assertion.IS_FOCUSED, Assertion.IS_HIDDEN,
                Assertion.IS_IN_VIEWPORT, Assertion.IS_EMPTY,
                Assertion.IS_VISIBLE);

        String descriptionLowerCase = description.toLowerCase();
        for (Assertion assertion : assertions) {
            // Negated phrases are tried first because each one contains a positive phrase: "is not
            // disabled" contains "disabled" and would otherwise be read as a positive IS_DISABLED.
            boolean isNegative = true;
            Set<String> tags = getAssertionTags(assertion, isNegative);

            Optional<Integer> index = getIndex(tags, descriptionLowerCase);

            if (index.isEmpty()) {
                isNegative = false;
                tags = getAssertionTags(assertion, isNegative);
                index = getIndex(tags, descriptionLowerCase);
            }

            // Check if assertion found
            if (index.isEmpty()) {
                continue;
            }

            InteractionArguments interactionArguments = new InteractionArguments();
            interactionArguments.setInteraction(assertion);
            // True only when a negated tag matched; the fallback search above resets it to false.
            interactionArguments.setNegative(isNegative);

            if (hasArgument(assertion)) {
                String arg = getArg(description, index.get());
                if (arg != null) {
                    interactionArguments.setArgs(arg);
                }
            }

            return interactionArguments;
        }

        return null;
    }

    /**
     * A null tag set counts as no match. Otherwise the result is the position of the first
     * occurrence of whichever contained tag the set yields first. With several tags present, that
     * choice follows Set.of iteration order, which is unspecified.
     */
    private static Optional<Integer> getIndex(Set<String> tags,
            String descriptionLowerCase) {
        Optional<Integer> index;
        if (tags == null) {
            index = Optional.empty();
        } else {
            index = tags.stream().filter(descriptionLowerCase::contains)
                    .map(descriptionLowerCase::indexOf).findFirst();
        }
        return index;
    }

    /**
     * For example, with "fills 'Bob' in" and index 0 this returns Bob, and a pair of adjacent
     * quotes returns an empty string. It returns null when there is no opening quote at or after
     * index, or no closing quote after it.
     */
    private static String getArg(String description, int index) {
        // Retrieve the first single-quoted value after the given index
        int startIndexOfValue = description.indexOf("'", index);
        if (startIndexOfValue != -1) {
            int endIndexOfValue = description.indexOf("'",
                    startIndexOfValue + 1);
            if (endIndexOfValue != -1) {
                return description.substring(startIndexOfValue + 1,
                        endIndexOfValue);
            }
        }
        return null;
    }

    /**
     * These actions take their quoted value from the step text. SELECT_TEXT is included even
     * though the Playwright generator emits no code for it.
     */
    private static boolean hasArgument(Action action) {
        return Set.of(Action.FILL, Action.SELECT_OPTION,
                Action.PRESS_SEQUENTIALLY, Action.SELECT_TEXT).contains(action);
    }

    /**
     * HAS_COUNT is listed here but never reaches this check, since the assertion parser does not
     * search for it.
     */
    private static boolean hasArgument(Assertion assertion) {
        return Set.of(Assertion.HAS_VALUE, Assertion.HAS_VALUES,
                Assertion.HAS_TEXT, Assertion.HAS_COUNT,
                Assertion.CONTAINS_TEXT).contains(assertion);
    }

    /**
     * Actions without a case, here only PRESS, get null, which getIndex treats as no match.
     */
    private static Set<String> getActionTags(Action action) {
        switch (action) {
        case FILL:
            return Set.of("fills", "filling", "filled", "enters", "entering",
                    "entered");
        case CHECK:
            return Set.of("checks", "checking", "checked");
        case UNCHECK:
            return Set.of("unchecks", "unchecking", "unchecked");
        case SELECT_OPTION:
            return Set.of("selects", "selecting", "selected");
        case CLICK:
            return Set.of("clicks", "clicking", "clicked", "taps", "tapping",
                    "tapped");
        case DOUBLE_CLICK:
            return Set.of("double clicks", "double clicking", "double clicked");
        case PRESS_SEQUENTIALLY:
            return Set.of("presses", "pressing", "pressed", "types", "typing",
                    "typed");
        case SELECT_TEXT:
            return Set.of("selects the text", "selecting the text",
                    "selected the text", "highlights", "highlighting",
                    "highlighted");
        }
        return null;
    }

    /**
     * HAS_COUNT has no case and falls through to null. Phrases are matched as substrings, so "is
     * not in the viewport" matches IS_IN_VIEWPORT through "not in the viewport".
     */
    @SuppressWarnings("incomplete-switch")
    private static Set<String> getAssertionTags(Assertion assertion,
            boolean isNegative) {
        switch (assertion) {
        case CONTAINS_TEXT:
            return isNegative ? Set.of("not contain text")
                    : Set.of("contains text");
        case HAS_TEXT:
            return isNegative ? Set.of("not have text") : Set.of("has text");
        case HAS_VALUE:
            return isNegative ? Set.of("not have value") : Set.of("has value");
        case HAS_VALUES:
            return isNegative ? Set.of("not have values")
                    : Set.of("has values");
        case IS_CHECKED:
            return isNegative ? Set.of("not checked", "unchecked")
                    : Set.of("checked");
        case IS_DISABLED:
            return isNegative ? Set.of("not disabled") : Set.of("disabled");
        case IS_EDITABLE:
            return isNegative ? Set.of("not editable") : Set.of("editable");
        case IS_EMPTY:
            return isNegative ? Set.of("not empty") : Set.of("empty");
        case IS_ENABLED:
            return isNegative ? Set.of("not enabled") : Set.of("enabled");
        case IS_FOCUSED:
            return isNegative ? Set.of("not focused") : Set.of("focused");
        case IS_HIDDEN:
            return isNegative ? Set.of("not hidden") : Set.of("hidden");
        case IS_IN_VIEWPORT:
            return isNegative ? Set.of("not in the viewport", "not in viewport")
                    : Set.of("in the viewport", "in viewport");
        case IS_VISIBLE:
            // The leading space in " see" means a word such as "foresee" does not count as a
            // visibility check, while "sees" still does.
            return isNegative ? Set.of("not visible", "not see")
                    : Set.of("visible", " see");
        }
        return null;
    }

}
