/*
 * Holds one scenario that TestScenarios.parse fills by setting the description and appending steps
 * in reading order; the step list starts empty rather than null.
 */
package com.vaadin.uitest.model.scenario;

import java.util.ArrayList;
import java.util.List;

/**
 * A Gherkin scenario: its description and its steps in order.
 */
public class TestScenario {

    private String description;
    private List<TestScenarioStep> steps = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TestScenarioStep> getSteps() {
        return steps;
    }

    public void setSteps(List<TestScenarioStep> steps) {
        this.steps = steps;
    }

    /**
     * Returns the bare description, null if none was set.
     */
    @Override
    public String toString() {
        return description;
    }
}
