package com.vaadin.uitest.model.scenario;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Gherkin scenarios of a view, parsed from the text a chat model returns.
 */
public class TestScenarios {

    private static final Map<String, TestScenarioStepType> KEYWORDS = Map.of(
            "Given", TestScenarioStepType.GIVEN,
            "When", TestScenarioStepType.ACTION,
            "Then", TestScenarioStepType.ASSERTION);

    private List<TestScenario> scenarios = new ArrayList<>();

    /**
     * Reads scenarios line by line. Code fences and {@code Feature:} lines are ignored,
     * {@code Scenario:} starts a scenario, Given/When/Then start a step of their type and And/But
     * one of the type of the step before. The lines between two {@code """} lines right after a
     * step are its JavaScript snippet. Lines outside a scenario are skipped, so text without one
     * gives no scenarios.
     */
    public static TestScenarios parse(String gherkin) {
        TestScenarios testScenarios = new TestScenarios();
        TestScenario scenario = null;
        TestScenarioStep step = null;
        StringBuilder docString = null;
        for (String line : gherkin.split("\\R")) {
            String text = line.trim();
            if (text.startsWith("\"\"\"")) {
                if (docString == null) {
                    docString = new StringBuilder();
                } else {
                    if (step != null) {
                        step.setJsSnippet(docString.toString().trim());
                    }
                    docString = null;
                }
                continue;
            }
            if (docString != null) {
                docString.append(text).append('\n');
                continue;
            }
            String keyword = text.split("[\\s:]", 2)[0];
            String rest = text.substring(keyword.length()).trim();
            if (keyword.equals("Scenario")) {
                scenario = new TestScenario();
                scenario.setDescription(rest.replaceFirst("^:", "").trim());
                testScenarios.scenarios.add(scenario);
                step = null;
            } else if (scenario != null && (KEYWORDS.containsKey(keyword)
                    || (keyword.equals("And") || keyword.equals("But")) && step != null)) {
                TestScenarioStepType type = KEYWORDS.containsKey(keyword) ? KEYWORDS.get(keyword) : step.getType();
                step = new TestScenarioStep();
                step.setType(type);
                step.setDescription(rest);
                scenario.getSteps().add(step);
            }
        }
        return testScenarios;
    }

    public List<TestScenario> getScenarios() {
        return scenarios;
    }

    public void setScenarios(List<TestScenario> scenarios) {
        this.scenarios = scenarios;
    }
}
