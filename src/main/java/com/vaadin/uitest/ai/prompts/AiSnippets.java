/*
 * Turns the Gherkin in the AI arguments into code snippets for each step in the chosen test
 * framework, then renders them as prompt text. It produces two strings: a list of step
 * descriptions with their code, and a sorted, deduplicated import block. getCodeSnippets builds
 * the list that both string builders take as input.
 */
package com.vaadin.uitest.ai.prompts;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.codesnippetgeneration.CodeSnippetProvider;
import com.vaadin.uitest.codesnippetgeneration.PlaywrightNodeImports;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.scenario.TestScenario;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AiSnippets {

    /**
     * Snippets keep scenario order and then step order. A step for which the provider returns null
     * is dropped, and a repeated step yields a repeated snippet.
     */
    public static List<CodeSnippet> getCodeSnippets(AiArguments aiArguments) {
        TestScenarios testScenarios = TestScenarios.parse(aiArguments.getGherkin());
        return testScenarios.getScenarios().stream().map(TestScenario::getSteps).flatMap(Collection::stream)
                .map(testScenarioStep -> CodeSnippetProvider.getCodeSnippet(testScenarioStep, aiArguments
                        .getTestFramework())).filter(Objects::nonNull).toList();
    }

    /**
     * Each formatted block already ends in a newline, so joining with another newline leaves a
     * blank line between steps. An empty list gives an empty string.
     */
    public static String getCodeSnippetsArg(List<CodeSnippet> codeSnippets) {
        return codeSnippets.stream()
                .map(AiSnippets::getFormattedCodeSnippet)
                .collect(Collectors.joining("\n"));
    }

    private static String getFormattedCodeSnippet(CodeSnippet codeSnippet) {
        return """
                Step: %s
                Code snippet:
                %s
                """.formatted(codeSnippet.getDescription(), codeSnippet.getCode());
    }

    /**
     * Picks how imports are merged by framework; only the Node variant rewrites Playwright import
     * lines.
     */
    public static String getImportsArg(TestFramework testFramework, List<CodeSnippet> codeSnippets) {
        switch (testFramework) {
            case PLAYWRIGHT_JAVA:
                return getJavaImportsArg(codeSnippets);
            case PLAYWRIGHT_NODE:
                return getNodeImportsArg(codeSnippets);
            case TEST_BENCH:
                throw new RuntimeException();
            default:
                return null;
        }
    }

    /**
     * The set collapses duplicate lines. When the separate expect import is present, it and any
     * separate test import are replaced by one combined line; a lone test import stays as it is.
     * Sorting gives stable output because HashSet order is unspecified.
     */
    private static String getNodeImportsArg(List<CodeSnippet> codeSnippets) {
        final Set<String> imports = codeSnippets.stream()
                .map(CodeSnippet::getImports)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(HashSet::new));

        if (imports.contains(PlaywrightNodeImports.EXPECT)) {
            imports.remove(PlaywrightNodeImports.EXPECT);
            imports.remove(PlaywrightNodeImports.TEST);
            imports.add("import { test, expect } from '@playwright/test';");
        }

        return imports.stream().sorted().collect(Collectors.joining("\n"));
    }

    /**
     * The same set-and-sort step as the Node variant, with no rewriting of lines.
     */
    private static String getJavaImportsArg(List<CodeSnippet> codeSnippets) {
        final Set<String> imports = codeSnippets.stream()
                .map(CodeSnippet::getImports)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(HashSet::new));
        return imports.stream().sorted().collect(Collectors.joining("\n"));
    }
}
