/*
 * Turns parsed Gherkin step data into Playwright JavaScript source lines and wraps each in a
 * CodeSnippet. getLocatorCodeSnippet declares a `let` variable for an element, relative to a
 * parent variable. getActionCodeSnippet and getAssertionCodeSnippet then refer to that element
 * only through its variable name, so the locator snippet has to appear in the generated test
 * before any action or assertion that uses it. Every caller-supplied string goes through escape
 * before being placed between single quotes. Assertion snippets also carry the `expect` import
 * that their code needs.
 */
package com.vaadin.uitest.codesnippetgeneration;

import com.vaadin.uitest.model.codesnippetgeneration.Action;
import com.vaadin.uitest.model.codesnippetgeneration.Assertion;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippetGenerator;
import com.vaadin.uitest.model.codesnippetgeneration.ElementProperty;
import com.vaadin.uitest.model.codesnippetgeneration.GherkinElement;
import com.vaadin.uitest.model.codesnippetgeneration.LocatedGherkinElement;
import com.vaadin.uitest.model.flow.FlowComponentElement;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PlaywrightNodeCodeSnippetGenerator implements
        CodeSnippetGenerator {

    @Override
    public CodeSnippet getLocatorCodeSnippet(GherkinElement gherkinElement,
            String elementVarName, String parentVarName) {
        // Stays empty until a branch below writes a base locator; the text and not-text steps
        // further down test this emptiness to decide whether to declare a new locator or narrow an
        // existing one.
        String locatorCode = "";
        // Exactly one base locator is chosen, in this priority: ROLE, LABEL, PLACEHOLDER,
        // ALT_TEXT, TITLE, TAG_NAME, CSS, XPATH. Once a higher entry is present, the lower ones
        // are ignored even if they are set.
        Map<ElementProperty, String> identifiers = gherkinElement
                .getIdentifiers();

        // Role
        if (identifiers.containsKey(ElementProperty.ROLE)) {
            // Role plus label becomes a role query with an accessible-name option. For example,
            // ROLE "textbox" and LABEL "Name" with variables f and page give `let f =
            // page.getByRole('textbox', { name: 'Name' });`.
            if (identifiers.containsKey(ElementProperty.LABEL)) {
                locatorCode = String.format(
                        "let %s = %s.getByRole('%s', { name: '%s' });",
                        elementVarName, parentVarName,
                        escape(identifiers.get(ElementProperty.ROLE)),
                        escape(identifiers.get(ElementProperty.LABEL)));
            } else {
                // With a role but no label, any element of that role under the parent matches.
                locatorCode = String.format("let %s = %s.getByRole('%s');",
                        elementVarName, parentVarName,
                        escape(identifiers.get(ElementProperty.ROLE)));
            }
        } else {
            // Label
            if (identifiers.containsKey(ElementProperty.LABEL)) {
                // The component kind only matters on this path; a button's label is not used with
                // getByLabel.
                if (FlowComponentElement.BUTTON
                        .equals(gherkinElement.getFlowComponentElement())) {
                    // Default handling for button label: putting it as name
                    locatorCode = String.format(
                            "let %s = %s.getByRole('button', { name: '%s' });",
                            elementVarName, parentVarName,
                            escape(identifiers.get(ElementProperty.LABEL)));
                } else {
                    // Every other component kind is located through the label text associated with
                    // it.
                    locatorCode = String.format(
                            "let %s = %s.getByLabel('%s');", elementVarName,
                            parentVarName,
                            escape(identifiers.get(ElementProperty.LABEL)));
                }
            } else {
                // PlaceHolder
                if (identifiers.containsKey(ElementProperty.PLACEHOLDER)) {
                    locatorCode = String.format(
                            "let %s = %s.getByPlaceholder('%s');",
                            elementVarName, parentVarName,
                            escape(identifiers.get(ElementProperty.PLACEHOLDER)));
                } else {
                    // Alt text
                    if (identifiers.containsKey(ElementProperty.ALT_TEXT)) {
                        locatorCode = String.format(
                                "let %s = %s.getByAltText('%s');",
                                elementVarName, parentVarName,
                                escape(identifiers.get(ElementProperty.ALT_TEXT)));
                    } else {
                        // Title
                        if (identifiers.containsKey(ElementProperty.TITLE)) {
                            locatorCode = String.format(
                                    "let %s = %s.getByTitle('%s');",
                                    elementVarName, parentVarName,
                                    escape(identifiers.get(ElementProperty.TITLE)));
                        } else {
                            // Tag name
                            if (identifiers
                                    .containsKey(ElementProperty.TAG_NAME)) {
                                // A bare tag name is itself a valid CSS selector, so TAG_NAME and
                                // CSS produce the same locator() call and differ only in priority.
                                locatorCode = String.format(
                                        "let %s = %s.locator('%s');",
                                        elementVarName, parentVarName,
                                        escape(identifiers.get(
                                                ElementProperty.TAG_NAME)));
                            } else {
                                // CSS Selector
                                if (identifiers
                                        .containsKey(ElementProperty.CSS)) {
                                    locatorCode = String.format(
                                            "let %s = %s.locator('%s');",
                                            elementVarName, parentVarName,
                                            escape(identifiers.get(
                                                    ElementProperty.CSS)));
                                } else {
                                    // XPath selector
                                    if (identifiers.containsKey(
                                            ElementProperty.XPATH)) {
                                        // The stored value is written after a leading "//". For
                                        // example, "div/span" becomes `locator('//div/span')`. If
                                        // none of the keys up to here is present, locatorCode is
                                        // still empty at this point.
                                        locatorCode = String.format(
                                                "let %s = %s.locator('//%s');",
                                                elementVarName, parentVarName,
                                                escape(identifiers.get(
                                                        ElementProperty.XPATH)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Text
        if (identifiers.containsKey(ElementProperty.TEXT)) {
            // TEXT either becomes the whole locator or narrows the existing one on a second line.
            // For example, LABEL "Name" plus TEXT "Bob" gives `let f = p.getByLabel('Name');`
            // followed by `f = f.filter({ hasText: 'Bob' });`. The reassignment works because the
            // variable was declared with let.
            if (locatorCode.isEmpty()) {
                // No previous locator
                locatorCode = String.format("let %s = %s.getByText('%s');",
                        elementVarName, parentVarName,
                        escape(identifiers.get(ElementProperty.TEXT)));
            } else {
                // Previous locator exists, adding filtering clause to text
                locatorCode += String.format("\n%s = %s.filter({ hasText: '%s' });",
                        elementVarName, elementVarName,
                        escape(identifiers.get(ElementProperty.TEXT)));
            }
        }

        // Not text
        if (!locatorCode.isEmpty() && identifiers
                .containsKey(ElementProperty.NOT_TEXT)) {
            // Previous locator exists, adding filtering clause to text
            locatorCode += String.format(
                    "\n%s = %s.filter({ hasNotText: '%s' });", elementVarName,
                    elementVarName, escape(identifiers.get(ElementProperty.NOT_TEXT)));
        }

        // When no recognised identifier is present, the code is the empty string, not null.
        // NOT_TEXT on its own adds nothing, because it can only narrow an existing locator.
        CodeSnippet locatorCodeSnippet = new CodeSnippet();
        locatorCodeSnippet.setCode(locatorCode);
        return locatorCodeSnippet;
    }

    @Override
    public CodeSnippet getActionCodeSnippet(LocatedGherkinElement element,
            Action action, String... args) {
        // Every Action constant has a case below. The only path that leaves this null is
        // SELECT_TEXT, and it returns before a snippet is built.
        String actionCode = null;
        switch (action) {
        case CHECK:
            actionCode = String.format("await %s.check();",
                    element.getVariableName());
            break;
        case CLICK:
            actionCode = String.format("await %s.click();",
                    element.getVariableName());
            break;
        case DOUBLE_CLICK:
            actionCode = String.format("await %s.dblclick();",
                    element.getVariableName());
            break;
        case FILL:
            // FILL, PRESS_SEQUENTIALLY and PRESS read args[0], so calling them with no argument
            // throws ArrayIndexOutOfBoundsException.
            actionCode = String.format("await %s.fill('%s');",
                    element.getVariableName(), escape(args[0]));
            break;
        case SELECT_OPTION:
            String optionsStr;
            // One argument becomes a single quoted string, e.g. "Red" gives `selectOption('Red')`.
            // Any other count becomes an array: "Red", "Blue" gives `selectOption(['Red',
            // 'Blue'])`, and zero arguments give `selectOption([])`.
            if (args.length == 1) {
                optionsStr = "'" + escape(args[0]) + "'";
            } else {
                optionsStr = getArray(args);
            }
            actionCode = String.format("await %s.selectOption(%s);",
                    element.getVariableName(), optionsStr);
            break;
        // Unlike all the other cases, this one returns null instead of a CodeSnippet, so callers
        // must check for null.
        case SELECT_TEXT:
            // No code generation necessary
            return null;
        case UNCHECK:
            actionCode = String.format("await %s.uncheck();",
                    element.getVariableName());
            break;
        case PRESS_SEQUENTIALLY:
            actionCode = String.format("await %s.pressSequentially('%s');",
                    element.getVariableName(), escape(args[0]));
            break;
        case PRESS:
            actionCode = String.format("await %s.press('%s');",
                    element.getVariableName(), escape(args[0]));
            break;
        }

        CodeSnippet codeSnippet = new CodeSnippet();
        codeSnippet.setCode(actionCode);
        return codeSnippet;
    }

    @Override
    public CodeSnippet getAssertionCodeSnippet(
            LocatedGherkinElement element, Assertion assertion,
            boolean negative, String... args) {
        String code = null;

        String elementVariableName = element.getVariableName();
        // The negation sits between expect(...) and the matcher. For example, a negative
        // IS_VISIBLE on variable btn gives `await expect(btn).not.toBeVisible();`.
        String negativeSection = negative ? ".not" : "";
        switch (assertion) {
        case CONTAINS_TEXT:
            // CONTAINS_TEXT, HAS_TEXT and HAS_VALUES always pass an array, even for one argument:
            // "Hi" gives `toContainText(['Hi'])`.
            code = String.format("await expect(%s)%s.toContainText(%s);",
                    elementVariableName, negativeSection, getArray(args));
            break;
        case HAS_COUNT:
            // The count is inserted unquoted and unescaped, so it lands as a bare JavaScript
            // expression. For example, "3" gives `toHaveCount(3)`.
            code = String.format("await expect(%s)%s.toHaveCount(%s);",
                    elementVariableName, negativeSection, args[0]);
            break;
        case HAS_TEXT:
            code = String.format("await expect(%s)%s.toHaveText(%s);",
                    elementVariableName, negativeSection, getArray(args));
            break;
        case HAS_VALUE:
            // Unlike HAS_VALUES, only the first argument is used, and it is written as a single
            // quoted string.
            code = String.format("await expect(%s)%s.toHaveValue('%s');",
                    elementVariableName, negativeSection, escape(args[0]));
            break;
        case HAS_VALUES:
            code = String.format("await expect(%s)%s.toHaveValues(%s);",
                    elementVariableName, negativeSection, getArray(args));
            break;
        case IS_CHECKED:
            code = String.format("await expect(%s)%s.toBeChecked();",
                    elementVariableName, negativeSection);
            break;
        case IS_DISABLED:
            code = String.format("await expect(%s)%s.toBeDisabled();",
                    elementVariableName, negativeSection);
            break;
        case IS_EDITABLE:
            code = String.format("await expect(%s)%s.toBeEditable();",
                    elementVariableName, negativeSection);
            break;
        case IS_EMPTY:
            code = String.format("await expect(%s)%s.toBeEmpty();",
                    elementVariableName, negativeSection);
            break;
        case IS_ENABLED:
            code = String.format("await expect(%s)%s.toBeEnabled();",
                    elementVariableName, negativeSection);
            break;
        case IS_FOCUSED:
            code = String.format("await expect(%s)%s.toBeFocused();",
                    elementVariableName, negativeSection);
            break;
        case IS_HIDDEN:
            code = String.format("await expect(%s)%s.toBeHidden();",
                    elementVariableName, negativeSection);
            break;
        case IS_IN_VIEWPORT:
            code = String.format("await expect(%s)%s.toBeInViewport();",
                    elementVariableName, negativeSection);
            break;
        case IS_VISIBLE:
            code = String.format("await expect(%s)%s.toBeVisible();",
                    elementVariableName, negativeSection);
            break;
        }

        CodeSnippet codeSnippet = new CodeSnippet();
        // Attached to every assertion, so code that assembles the test file can collect the import
        // alongside the snippet.
        codeSnippet.setImports(Set.of(PlaywrightNodeImports.EXPECT));
        codeSnippet.setCode(code);
        return codeSnippet;
    }

    /**
     * Escapes and quotes each argument, joins them with ", " and wraps the result in brackets. For
     * example, a and it's give `['a', 'it\'s']`, and an empty array gives `[]`.
     */
    private static String getArray(String[] args) {
        String delimitedArgs = Arrays.stream(args)
                .map(arg -> String.format("'%s'", escape(arg)))
                .collect(Collectors.joining(", "));
        return String.format("[%s]", delimitedArgs);
    }

    // Escapes a value for a single-quoted JavaScript string literal
    private static String escape(String value) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a\b becomes a\\b and it's becomes it\'s. A null value throws
        // NullPointerException.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
