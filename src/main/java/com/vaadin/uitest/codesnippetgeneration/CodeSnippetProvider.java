/*
 * Turns one parsed Gherkin step into a test snippet for a chosen framework, Playwright Java by
 * default. The step's elements are located one after another: the first relative to page, and each
 * later one relative to the previous element's variable. The last located element then receives
 * the action or assertion. The locator lines and the interaction line are joined in that order,
 * and their imports are merged. A step that cannot be located or interpreted yields null rather
 * than a partial snippet.
 */
package com.vaadin.uitest.codesnippetgeneration;

import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.Action;
import com.vaadin.uitest.model.codesnippetgeneration.Assertion;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippetGenerationArguments;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippetGenerator;
import com.vaadin.uitest.model.codesnippetgeneration.GherkinElement;
import com.vaadin.uitest.model.codesnippetgeneration.InteractionArguments;
import com.vaadin.uitest.model.codesnippetgeneration.LocatedGherkinElement;
import com.vaadin.uitest.model.scenario.TestScenarioStep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class CodeSnippetProvider {

	private static final TestFramework DEFAULT_TEST_FRAMEWORK = TestFramework.PLAYWRIGHT_JAVA;

	/**
	 * Shortcut that uses the default framework; the same null rules apply as in the argument-based
	 * overload.
	 */
	public static CodeSnippet getCodeSnippet(TestScenarioStep gherkinStep) {
		return getCodeSnippet(gherkinStep, DEFAULT_TEST_FRAMEWORK);
	}

	public static CodeSnippet getCodeSnippet(TestScenarioStep gherkinStep,
			TestFramework testFramework) {

		CodeSnippetGenerationArguments codeSnippetGenerationArguments = CodeSnippetGenerationArguments
				.fromGherkinStep(gherkinStep);
		// The framework is set after conversion, so the caller's choice is what selects the
		// generator below.
		codeSnippetGenerationArguments.setTestFramework(testFramework);

		return getCodeSnippet(codeSnippetGenerationArguments);

	}

	public static CodeSnippet getCodeSnippet(
			CodeSnippetGenerationArguments codeSnippetGenerationArguments) {

		// Without at least one element there is nothing to interact with, and without interaction
		// arguments no final line can be built. Both cases return null before any generator is
		// created.
		if (codeSnippetGenerationArguments == null
				|| codeSnippetGenerationArguments
						.getElementsInHierarchicalOrder() == null
				|| codeSnippetGenerationArguments
						.getElementsInHierarchicalOrder().isEmpty()
				|| codeSnippetGenerationArguments
						.getInteractionArguments() == null) {
			return null;
		}

		CodeSnippetGenerator codeSnippetGenerator = getCodeSnippetGenerator(
				codeSnippetGenerationArguments.getTestFramework());

		List<LocatedGherkinElement> locatedGherkinElements = locateGherkinElements(
				codeSnippetGenerator,
				codeSnippetGenerationArguments
						.getElementsInHierarchicalOrder());

		if (locatedGherkinElements == null) {
			return null;
		}

		// The hierarchy runs from outermost to innermost, so the last entry is the target. For
		// example, [grid, button] acts on the button located relative to the grid variable.
		LocatedGherkinElement elementToInteractWith = locatedGherkinElements
				.get(locatedGherkinElements.size() - 1);

		CodeSnippet interactionCodeSnippet = getInteractionCodeSnippet(
				codeSnippetGenerator, elementToInteractWith, codeSnippetGenerationArguments.getInteractionArguments());
		// Null arises when the interaction is neither an Action nor an Assertion, or when the
		// generator gives no snippet.
		if (interactionCodeSnippet == null) {
			return null;
		}

		CodeSnippet finalCodeSnippet = new CodeSnippet();
		// The original step text becomes the description, so the snippet can be traced back to its
		// Gherkin line.
		finalCodeSnippet.setDescription(codeSnippetGenerationArguments.getOriginalGherkinStep());
		finalCodeSnippet.setCode(
				getFinalCodeSnippet(locatedGherkinElements, interactionCodeSnippet));
		finalCodeSnippet.setImports(
				getFinalImports(locatedGherkinElements, interactionCodeSnippet));

		return finalCodeSnippet;

	}

	private static Set<String> getFinalImports(
			List<LocatedGherkinElement> locatedGherkinElements,
			CodeSnippet interactionCodeSnippet) {
		// A set collapses imports repeated across snippets, such as the Locator import each
		// Playwright Java locator adds, but it keeps no order.
		Set<String> imports = new HashSet<>();
		locatedGherkinElements.stream()
				.map(LocatedGherkinElement::getLocatorCodeSnippet)
				.map(CodeSnippet::getImports).filter(Objects::nonNull)
				.forEach(imports::addAll);
		if (interactionCodeSnippet.getImports() != null) {
			imports.addAll(interactionCodeSnippet.getImports());
		}

		return imports;
	}

	private static String getFinalCodeSnippet(
			List<LocatedGherkinElement> locatedGherkinElements,
			CodeSnippet interactionCodeSnippet) {
		// Order matters here. Each locator line refers to its parent's variable, which must be
		// declared on an earlier line, and the interaction line uses the last variable.
		List<CodeSnippet> codeSnippets = new ArrayList<>();
		locatedGherkinElements.stream()
				.map(LocatedGherkinElement::getLocatorCodeSnippet)
				.forEach(codeSnippets::add);
		codeSnippets.add(interactionCodeSnippet);

		return codeSnippets.stream().map(CodeSnippet::getCode)
				.collect(Collectors.joining("\n"));

	}

	private static CodeSnippet getInteractionCodeSnippet(
			CodeSnippetGenerator codeSnippetGenerator,
			LocatedGherkinElement element,
			InteractionArguments interactionArguments) {

		CodeSnippet interactionCode = null;
		// Pattern matching picks the generator method by the interaction's type. Only assertions
		// take the negative flag, and any other type leaves the result null.
		if (interactionArguments
				.getInteraction() instanceof Action action) {
			interactionCode = codeSnippetGenerator
					.getActionCodeSnippet(element, action, interactionArguments
							.getArgs());
		} else if (interactionArguments
				.getInteraction() instanceof Assertion assertion) {
			interactionCode = codeSnippetGenerator
					.getAssertionCodeSnippet(element, assertion,
							interactionArguments.isNegative(), interactionArguments
									.getArgs());
		}
		return interactionCode;
	}

	private static List<LocatedGherkinElement> locateGherkinElements(
			CodeSnippetGenerator codeSnippetGenerator,
			List<GherkinElement> elementsInHierarchicalOrder) {
		// The outermost element is located from a variable named page, which the emitted code
		// expects to exist.
		String baseElementName = "page";
		List<LocatedGherkinElement> locatedGherkinElements = new ArrayList<>();
		for (int i = 0; i < elementsInHierarchicalOrder.size(); i++) {
			GherkinElement gherkinElement = elementsInHierarchicalOrder.get(i);
			String elementVarName = enumToCamelcase(gherkinElement
					.getFlowComponentElement().name());
			LocatedGherkinElement locatedGherkinElement;
			if (i == 0) {
				locatedGherkinElement = locateGherkinElement(
						codeSnippetGenerator, gherkinElement, elementVarName,
						baseElementName);
			} else {
				// Counts earlier elements of the same component kind so that repeated kinds get
				// distinct variable names. For example, [BUTTON, GRID, BUTTON] gives button, grid,
				// button2, and a further BUTTON would become button3.
				long numberOfSameElements = locatedGherkinElements.stream()
						.map(LocatedGherkinElement::getGherkinElement)
						.map(GherkinElement::getFlowComponentElement).filter(
								gherkinElement.getFlowComponentElement()::equals)
						.count();
				if (numberOfSameElements > 0) {
					elementVarName += numberOfSameElements + 1;
				}
				// Later elements are chained to the immediately preceding element's variable, not
				// to the outermost one.
				locatedGherkinElement = locateGherkinElement(
						codeSnippetGenerator, gherkinElement, elementVarName,
						locatedGherkinElements.get(i - 1).getVariableName());
			}
			// One unlocatable element aborts the whole chain, since later locators would refer to
			// a variable that was never declared.
			if (locatedGherkinElement == null) {
				return null;
			}
			locatedGherkinElements.add(locatedGherkinElement);
		}
		return locatedGherkinElements;
	}

	private static LocatedGherkinElement locateGherkinElement(
			CodeSnippetGenerator codeSnippetGenerator,
			GherkinElement gherkinElement, String elementVarName,
			String parentVarName) {

		CodeSnippet locatorCodeSnippet = codeSnippetGenerator
				.getLocatorCodeSnippet(gherkinElement, elementVarName,
						parentVarName);
		// Generators signal that no identifier applies by returning empty code; this turns that
		// into null so the caller stops.
		if (locatorCodeSnippet.getCode().isEmpty()) {
			return null;
		}

		LocatedGherkinElement locatedGherkinElement = new LocatedGherkinElement();
		locatedGherkinElement.setGherkinElement(gherkinElement);
		locatedGherkinElement.setLocatorCodeSnippet(locatorCodeSnippet);
		locatedGherkinElement.setVariableName(elementVarName);

		return locatedGherkinElement;
	}

	private static CodeSnippetGenerator getCodeSnippetGenerator(
			TestFramework testFramework) {
		// Only the two Playwright frameworks have generators; any other value yields null.
		switch (testFramework) {
		case PLAYWRIGHT_JAVA:
			return new PlaywrightJavaCodeSnippetGenerator();
		case PLAYWRIGHT_NODE:
			return new PlaywrightNodeCodeSnippetGenerator();
		default:
			return null;
		}

	}

	// Converts an enum constant name such as COMBO_BOX to camel case (comboBox)
	public static String enumToCamelcase(String name) {
		String[] parts = name.toLowerCase().split("_");
		StringBuilder sb = new StringBuilder();

		// Only the first character of each later part is uppercased, so DATE_TIME_PICKER becomes
		// date + Time + Picker = dateTimePicker.
		for (int i = 0; i < parts.length; i++) {
			String s = parts[i];
			if (i == 0) {
				sb.append(s);
			} else {
				// Empty parts come from doubled or trailing underscores and are skipped, so they
				// add nothing to the name.
				if (!s.isEmpty()) {
					String c = s.substring(0, 1);
					sb.append(s.replaceFirst(c, c.toUpperCase()));
				}
			}
		}
		return new String(sb);
	}

}
