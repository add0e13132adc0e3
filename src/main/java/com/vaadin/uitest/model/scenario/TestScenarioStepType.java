package com.vaadin.uitest.model.scenario;

/**
 * The kind of a Gherkin step: a precondition (Given), an action (When) or an assertion (Then).
 */
public enum TestScenarioStepType {
    GIVEN, ACTION, ASSERTION
}
