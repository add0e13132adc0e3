/*
 * Emits Playwright for Java source lines for one Gherkin step: a locator declaration per element,
 * then an action call or an assertion on the final locator variable. Each method returns a
 * CodeSnippet holding the code and the import lines it needs, which the provider joins and merges.
 * Text placed inside double quotes goes through escape first, so the emitted string literals stay
 * well formed.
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PlaywrightJavaCodeSnippetGenerator
		implements CodeSnippetGenerator {

	@Override
	public CodeSnippet getLocatorCodeSnippet(GherkinElement gherkinElement,
			String elementVarName, String parentVarName) {
		Set<String> imports = new HashSet<>();
		// Every locator line declares a Locator variable, so this import is always included.
		imports.add(PlaywrightJavaImports.LOCATOR);

		String locatorCode = "";
		Map<ElementProperty, String> identifiers = gherkinElement
				.getIdentifiers();

		// The first identifier found in this chain wins: ROLE, LABEL, PLACEHOLDER, ALT_TEXT,
		// TITLE, TAG_NAME, CSS, then XPATH. Lower identifiers are ignored when a higher one
		// exists.
		if (identifiers.containsKey(ElementProperty.ROLE)) {
			imports.add(PlaywrightJavaImports.ARIA_ROLE);
			// The role text becomes an AriaRole constant name, and a name option is added when a
			// LABEL is also present. For example, ROLE button with LABEL Save yields
			// page.getByRole(AriaRole.BUTTON, new Page.GetByRoleOptions().setName("Save")).
			String ariaRole = getAriaRole(identifiers.get(ElementProperty.ROLE));
			String ariaRoleStr = "AriaRole." + ariaRole;
			if (identifiers.containsKey(ElementProperty.LABEL)) {
				imports.add(PlaywrightJavaImports.PAGE);
				locatorCode = String.format(
						"Locator %s = %s.getByRole(%s, new Page.GetByRoleOptions().setName(\"%s\"));",
						elementVarName, parentVarName, ariaRoleStr,
						escape(identifiers.get(ElementProperty.LABEL)));
			} else {
				locatorCode = String.format(
						"Locator %s = %s.getByRole(%s);",
						elementVarName, parentVarName, ariaRoleStr);
			}

		} else if (identifiers.containsKey(ElementProperty.LABEL)) {
			// A labelled button is located by its role and accessible name rather than by
			// getByLabel, which adds the AriaRole and Page imports.
			if (FlowComponentElement.BUTTON
					.equals(gherkinElement.getFlowComponentElement())) {
				imports.add(PlaywrightJavaImports.ARIA_ROLE);
				imports.add(PlaywrightJavaImports.PAGE);
				locatorCode = String.format(
						"Locator %s = %s.getByRole(AriaRole.BUTTON, new Page.GetByRoleOptions().setName(\"%s\"));",
						elementVarName, parentVarName,
						escape(identifiers.get(ElementProperty.LABEL)));
			} else {
				locatorCode = String.format(
						"Locator %s = %s.getByLabel(\"%s\");", elementVarName,
						parentVarName, escape(identifiers.get(ElementProperty.LABEL)));
			}
		} else if (identifiers.containsKey(ElementProperty.PLACEHOLDER)) {
			locatorCode = String.format(
					"Locator %s = %s.getByPlaceholder(\"%s\");", elementVarName,
					parentVarName,
					escape(identifiers.get(ElementProperty.PLACEHOLDER)));
		} else if (identifiers.containsKey(ElementProperty.ALT_TEXT)) {
			locatorCode = String.format("Locator %s = %s.getByAltText(\"%s\");",
					elementVarName, parentVarName,
					escape(identifiers.get(ElementProperty.ALT_TEXT)));
		} else if (identifiers.containsKey(ElementProperty.TITLE)) {
			locatorCode = String.format("Locator %s = %s.getByTitle(\"%s\");",
					elementVarName, parentVarName,
					escape(identifiers.get(ElementProperty.TITLE)));
		} else if (identifiers.containsKey(ElementProperty.TAG_NAME)) {
			locatorCode = String.format("Locator %s = %s.locator(\"%s\");",
					elementVarName, parentVarName,
					escape(identifiers.get(ElementProperty.TAG_NAME)));
		} else if (identifiers.containsKey(ElementProperty.CSS)) {
			locatorCode = String.format("Locator %s = %s.locator(\"%s\");",
					elementVarName, parentVarName,
					escape(identifiers.get(ElementProperty.CSS)));
		} else if (identifiers.containsKey(ElementProperty.XPATH)) {
			// The // prefix is written into the emitted string, so the XPATH value is expected
			// without it. For example, div[@id='x'] becomes locator("//div[@id='x']").
			locatorCode = String.format("Locator %s = %s.locator(\"//%s\");",
					elementVarName, parentVarName,
					escape(identifiers.get(ElementProperty.XPATH)));
		}

		// TEXT either locates on its own when nothing else matched, or narrows the existing
		// locator with a second line that reassigns the same variable. For example, LABEL Name
		// plus TEXT Ada gives a getByLabel line followed by x = x.filter(new
		// Locator.FilterOptions().setHasText("Ada")).
		if (identifiers.containsKey(ElementProperty.TEXT)) {
			if (locatorCode.isEmpty()) {
				locatorCode = String.format(
						"Locator %s = %s.getByText(\"%s\");", elementVarName,
						parentVarName, escape(identifiers.get(ElementProperty.TEXT)));
			} else {
				locatorCode += String.format(
						"\n%s = %s.filter(new Locator.FilterOptions().setHasText(\"%s\"));",
						elementVarName, elementVarName,
						escape(identifiers.get(ElementProperty.TEXT)));
			}
		}
		// NOT_TEXT can only narrow and never locate. With no other identifier the code stays
		// empty, and the provider drops the step.
		if (!locatorCode.isEmpty()
				&& identifiers.containsKey(ElementProperty.NOT_TEXT)) {
			locatorCode += String.format(
					"\n%s = %s.filter(new Locator.FilterOptions().setHasNotText(\"%s\"));",
					elementVarName, elementVarName,
					escape(identifiers.get(ElementProperty.NOT_TEXT)));
		}

		CodeSnippet locatorCodeSnippet = new CodeSnippet();
		locatorCodeSnippet.setCode(locatorCode);
		locatorCodeSnippet.setImports(imports);

		return locatorCodeSnippet;
	}

	@Override
	public CodeSnippet getActionCodeSnippet(LocatedGherkinElement element,
			Action action, String... args) {
		// Most actions need no imports beyond those the locators already brought in; only the
		// combo box option lookup adds any.
		Set<String> imports = new HashSet<>();
		String actionCode = null;
		switch (action) {
		// Actions that insert args[0] require at least one argument; an empty array throws
		// ArrayIndexOutOfBoundsException.
		case FILL:
			actionCode = String.format("%s.fill(\"%s\");",
					element.getVariableName(), escape(args[0]));
			break;
		case CHECK:
			actionCode = String.format("%s.check();", element.getVariableName());
			break;
		case UNCHECK:
			actionCode = String.format("%s.uncheck();",
					element.getVariableName());
			break;
		case SELECT_OPTION:
			// Combo boxes are handled by clicking the field open and then clicking the option
			// found by role and name from page, not from the element. The emitted code therefore
			// needs a page variable.
			if (FlowComponentElement.COMBO_BOX
					.equals(element.getGherkinElement()
							.getFlowComponentElement())) {
				imports.add(PlaywrightJavaImports.ARIA_ROLE);
				imports.add(PlaywrightJavaImports.PAGE);
				actionCode = String.format("%s.click();\npage.getByRole(AriaRole.OPTION, new Page.GetByRoleOptions().setName(\"%s\")).click();",
						element.getVariableName(), escape(args[0]));
			} else {
				String optionsStr;
				// One option is passed as a plain string and several as a String array. For
				// example, args a and b give selectOption(new String[] {"a", "b"}), and no args
				// give an empty array.
				if (args.length == 1) {
					optionsStr = "\"" + escape(args[0]) + "\"";
				} else {
					String delimitedOptions = Arrays.stream(args)
							.map(arg -> String.format("\"%s\"", escape(arg)))
							.collect(Collectors.joining(", "));
					optionsStr = String.format("new String[] {%s}",
							delimitedOptions);
				}
				actionCode = String.format("%s.selectOption(%s);",
						element.getVariableName(), optionsStr);
			}
			break;

		case CLICK:
			actionCode = String.format("%s.click();",
					element.getVariableName());
			break;
		case DOUBLE_CLICK:
			actionCode = String.format("%s.dblclick();",
					element.getVariableName());
			break;
		case PRESS_SEQUENTIALLY:
			actionCode = String.format("%s.pressSequentially(\"%s\");",
					element.getVariableName(), escape(args[0]));
			break;
		case PRESS:
			actionCode = String.format("%s.press(\"%s\");",
					element.getVariableName(), escape(args[0]));
			break;
		case SELECT_TEXT:
			actionCode = String.format("%s.selectText();",
					element.getVariableName());
			break;
		}

		CodeSnippet codeSnippet = new CodeSnippet();
		codeSnippet.setImports(imports);
		codeSnippet.setCode(actionCode);
		return codeSnippet;
	}

	@Override
	public CodeSnippet getAssertionCodeSnippet(LocatedGherkinElement element,
			Assertion assertion, boolean negative, String... args) {
		String code = null;
		String elementVariableName = element.getVariableName();
		// Negation inserts .not() between assertThat and the matcher, for example
		// PlaywrightAssertions.assertThat(button).not().isVisible().
		String negativeSection = negative ? ".not()" : "";

		switch (assertion) {
		case CONTAINS_TEXT:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.containsText(\"%s\");",
					elementVariableName, negativeSection, escape(args[0]));
			break;
		// The count is inserted unquoted and unescaped, so args[0] must already be the text of a
		// Java int expression such as 3.
		case HAS_COUNT:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.hasCount(%s);",
					elementVariableName, negativeSection, args[0]);
			break;
		case HAS_TEXT:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.hasText(\"%s\");",
					elementVariableName, negativeSection, escape(args[0]));
			break;
		case HAS_VALUE:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.hasValue(\"%s\");",
					elementVariableName, negativeSection, escape(args[0]));
			break;
		// Every argument becomes one array entry, so HAS_VALUES is the only assertion that reads
		// beyond args[0].
		case HAS_VALUES:
			String delimitedArgs = Arrays.stream(args)
					.map(arg -> String.format("\"%s\"", escape(arg)))
					.collect(Collectors.joining(", "));
			String valuesArray = String.format("new String[] {%s}",
					delimitedArgs);
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.hasValues(%s);",
					elementVariableName, negativeSection, valuesArray);
			break;
		case IS_CHECKED:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isChecked();",
					elementVariableName, negativeSection);
			break;
		case IS_DISABLED:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isDisabled();",
					elementVariableName, negativeSection);
			break;
		case IS_EDITABLE:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isEditable();",
					elementVariableName, negativeSection);
			break;
		case IS_EMPTY:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isEmpty();",
					elementVariableName, negativeSection);
			break;
		case IS_ENABLED:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isEnabled();",
					elementVariableName, negativeSection);
			break;
		case IS_FOCUSED:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isFocused();",
					elementVariableName, negativeSection);
			break;
		case IS_HIDDEN:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isHidden();",
					elementVariableName, negativeSection);
			break;
		case IS_IN_VIEWPORT:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isInViewport();",
					elementVariableName, negativeSection);
			break;
		case IS_VISIBLE:
			code = String.format(
					"PlaywrightAssertions.assertThat(%s)%s.isVisible();",
					elementVariableName, negativeSection);
			break;
		}

		CodeSnippet codeSnippet = new CodeSnippet();
		// Assertion snippets carry only this import; the Locator import reaches the final snippet
		// through the locator snippets.
		codeSnippet.setImports(
				Set.of(PlaywrightJavaImports.PLAYWRIGHT_ASSERTIONS));
		codeSnippet.setCode(code);
		return codeSnippet;
	}

	/**
	 * Strips underscores, hyphens and spaces, then uppercases. So list item, list-item and
	 * list_item all become LISTITEM.
	 */
	private static String getAriaRole(String role) {
		return role
				.replace("_", "")
				.replace("-", "")
				.replace(" ", "")
				.toUpperCase();
	}

	// Escapes a value for a double-quoted Java string literal
	private static String escape(String value) {
		// Backslashes are doubled before quotes are escaped, because the reverse order would
		// double the backslash just added before each quote. For example, say "hi" becomes say
		// \"hi\".
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
