package com.vaadin.uitest.model.scenario;

/**
 * A Gherkin step: its text without the keyword, its type, the JavaScript that performs it in the
 * browser and the HTML seen after running it.
 */
public class TestScenarioStep {

    private TestScenarioStepType type;
    private String description;
    private String jsSnippet;
    private String resultHtml;

    public TestScenarioStepType getType() {
        return type;
    }

    public void setType(TestScenarioStepType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsSnippet() {
        return jsSnippet;
    }

    public void setJsSnippet(String jsSnippet) {
        this.jsSnippet = jsSnippet;
    }

    public String getResultHtml() {
        return resultHtml;
    }

    public void setResultHtml(String resultHtml) {
        this.resultHtml = resultHtml;
    }
}
