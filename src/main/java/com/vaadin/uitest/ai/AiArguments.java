/*
 * Mutable holder for the values a prompt is built from. Generator.generateTest fills it from a
 * route and the service's model, then calls the service's getPromptTemplate, which reads the other
 * fields, and stores the result as the prompt. getChatHistory then sends that prompt together with
 * a system message that names the framework.
 */
package com.vaadin.uitest.ai;

import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiLogin;

/**
 * What a prompt is made of: the view's source, HTML and Gherkin, and for a test the test framework,
 * its name and package, the view's URL and the login to pass first.
 */
public class AiArguments {

    private String source;
    private String html;
    /**
     * Also read by getChatHistory to fill the system message.
     */
    private Framework framework;
    private String model;
    /**
     * Set last, because getPromptTemplate builds it from the fields above it.
     */
    private String prompt;
    private String gherkin;
    private TestFramework testFramework;
    /**
     * The test file's name with a trailing .java removed, so a Playwright Test spec keeps its full
     * file name.
     */
    private String testName;
    /**
     * Empty for PLAYWRIGHT_NODE tests.
     */
    private String packageName;
    /**
     * The base URL followed directly by the route, with no separator added, or the route alone
     * when there is no base URL.
     */
    private String url;
    /**
     * When null, the generator prompt gets an empty login step.
     */
    private UiLogin login;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Framework getFramework() {
        return framework;
    }

    public void setFramework(Framework framework) {
        this.framework = framework;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getGherkin() {
        return gherkin;
    }

    public void setGherkin(String gherkin) {
        this.gherkin = gherkin;
    }

    public TestFramework getTestFramework() {
        return testFramework;
    }

    public void setTestFramework(TestFramework testFramework) {
        this.testFramework = testFramework;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UiLogin getLogin() {
        return login;
    }

    public void setLogin(UiLogin login) {
        this.login = login;
    }
}
