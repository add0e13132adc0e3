/*
 * Holds two JUnit 4 tests marked @Ignore, so they run only when started by hand. The first writes
 * the full combination YAML through CodeSnippetSampleGenerator. The second parses the sample
 * Gherkin text into scenarios and prints each step's description together with the snippet
 * CodeSnippetProvider returns for it.
 */
package com.vaadin.uitest.codesnippetgeneration;

import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.scenario.TestScenarioStep;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.util.List;

import org.junit.Ignore;
import org.junit.Test;

public class CodeSnippetGeneratorTest {

    /**
     * Shared by both tests, so changing it switches the framework for both the YAML generation and
     * the printed snippets.
     */
    private static final TestFramework TEST_FRAMEWORK = TestFramework.PLAYWRIGHT_JAVA;

    @Test
    @Ignore("Use to generate a massive combination of snippets")
    public void generateCodeSnippets() {
        CodeSnippetSampleGenerator codeSnippetSampleGenerator = new CodeSnippetSampleGenerator();
        codeSnippetSampleGenerator.generateCodeSnippets(TEST_FRAMEWORK);
    }

    @Test
    @Ignore("Use to generate snippets from raw Gherkin scenarios")
    public void generateCodeSnippetsFromScenarios() {
        List<String> sampleRawGherkins = CodeSnippetSampleGenerator.getSampleRawGherkins();
        sampleRawGherkins.forEach(gherkinRaw -> {
            // A single raw string can hold several scenarios, and parse returns all of them, which
            // are then walked step by step.
            TestScenarios testScenarios = TestScenarios.parse(gherkinRaw);
            System.out.println("GENERATE CODE SNIPPETS");
            System.out.println("----------------------------");
            testScenarios.getScenarios().forEach(scenario -> {
                System.out.println("Scenario Description: " + scenario.getDescription());
                List<TestScenarioStep> steps = scenario.getSteps();
                steps.forEach(step -> {
                    System.out.println("Step Description: " + step.getDescription());
                    // A null result means the provider matched nothing for this step's text. The
                    // return only leaves this lambda, so printing goes on with the next step.
                    CodeSnippet codeSnippet = CodeSnippetProvider.getCodeSnippet(step, TEST_FRAMEWORK);
                    if (codeSnippet == null) {
                        System.out.println("Code Snippet is null");
                        System.out.println("----------------------------");
                        return;
                    }
                    System.out.println("Code Snippet Description: " + codeSnippet.getDescription());
                    System.out.println("Code Snippet:");
                    System.out.println(codeSnippet.getCode());
                    System.out.println("Code Snippet Imports:");
                    System.out.println(codeSnippet.getImports());
                    System.out.println("----------------------------");
                });
                System.out.println("----------------------------");
            });
            System.out.println();
        });
    }

}
