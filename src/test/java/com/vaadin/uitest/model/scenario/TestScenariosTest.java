/*
 * Tests TestScenarios.parse on Gherkin text. It covers a fenced block with a Feature line, the
 * step type given to each keyword including And and But, a doc string under a step becoming that
 * step's JavaScript snippet, and text with no Scenario line.
 */
package com.vaadin.uitest.model.scenario;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestScenariosTest {

    @Test
    public void parse_stepTypes_andAndButFollowTheStepBefore() {
        // The input sits in a ```gherkin fence under a Feature line, and the parser must skip both
        // and still find two scenarios.
        TestScenarios scenarios = TestScenarios.parse("""
                ```gherkin
                Feature: Address form
                  Scenario: Save an address
                    Given the user is on the page AddressFormView
                    And the form is empty
                    When the user enters 'Jane' in the text field with label 'City'
                    But the user clicks on the button with text 'Save'
                    Then the user should see a notification
                    And the text field with label 'City' has value 'Jane'
                  Scenario: Cancel
                    When the user clicks on the button with text 'Cancel'
                ```""");

        Assert.assertEquals(2, scenarios.getScenarios().size());
        TestScenario first = scenarios.getScenarios().get(0);
        Assert.assertEquals("Save an address", first.getDescription());
        // And and But copy the type of the step before them: Given, And gives GIVEN, GIVEN; When,
        // But gives ACTION, ACTION; Then, And gives ASSERTION, ASSERTION.
        Assert.assertEquals(List.of(TestScenarioStepType.GIVEN, TestScenarioStepType.GIVEN,
                TestScenarioStepType.ACTION, TestScenarioStepType.ACTION,
                TestScenarioStepType.ASSERTION, TestScenarioStepType.ASSERTION),
                first.getSteps().stream().map(TestScenarioStep::getType).toList());
        Assert.assertEquals("the user enters 'Jane' in the text field with label 'City'",
                first.getSteps().get(2).getDescription());
        Assert.assertEquals(1, scenarios.getScenarios().get(1).getSteps().size());
    }

    @Test
    public void parse_docStringAfterAStep_isItsJsSnippet() {
        // The escaped quotes put real triple quotes into the text; the indented lines between them
        // form a doc string under the When step.
        TestScenarios scenarios = TestScenarios.parse("""
                Scenario: Save
                  When the user clicks on the button with text 'Save'
                    \"""
                    const button = document.querySelector('vaadin-button');
                    button.click();
                    \"""
                  Then the user should see a notification
                """);

        List<TestScenarioStep> steps = scenarios.getScenarios().get(0).getSteps();
        Assert.assertEquals(2, steps.size());
        // The snippet keeps the inner lines joined by a newline, with their indentation and the
        // delimiters removed.
        Assert.assertEquals("const button = document.querySelector('vaadin-button');\nbutton.click();",
                steps.get(0).getJsSnippet());
        // A step without a doc string has a null snippet, not an empty one.
        Assert.assertNull(steps.get(1).getJsSnippet());
    }

    @Test
    public void parse_textWithoutScenario_givesNoScenarios() {
        // Without a "Scenario:" line nothing is kept, and a step outside any scenario is dropped.
        Assert.assertTrue(TestScenarios.parse("Gherkin Scenarios").getScenarios().isEmpty());
        Assert.assertTrue(TestScenarios.parse("Given a step outside any scenario").getScenarios().isEmpty());
    }
}
