/*
 * Contract for producing framework-specific test source for a parsed Gherkin element: a locator
 * declaration, then actions and assertions that refer to the located element's variable.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

public interface CodeSnippetGenerator {
    CodeSnippet getLocatorCodeSnippet(GherkinElement element,
            String elementVarName, String parentVarName);

    CodeSnippet getActionCodeSnippet(LocatedGherkinElement element,
            Action action, String... args);

    CodeSnippet getAssertionCodeSnippet(LocatedGherkinElement element,
            Assertion assertion, boolean negative, String... args);
}
