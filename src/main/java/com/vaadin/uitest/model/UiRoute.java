package com.vaadin.uitest.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.io.File;

/**
 * A view of the application: where its source is, how it is reached, its rendered HTML, the
 * Gherkin scenarios written for it and the test file generated from them.
 */
public class UiRoute {

    private String file;
    private String className;
    private String simpleName;
    private String route;
    private String framework;
    private String baseUrl;
    private String source;
    private String html;
    private String gherkin;
    private TestScenarios testScenarios;
    private String testfile;
    private TestFramework testFramework;

    /**
     * Sets the test file of this view in the given folder: for {@code PLAYWRIGHT_NODE}
     * {@code <SimpleName>.spec.ts}, otherwise {@code <SimpleName>IT.java} in the folders of the
     * view's package. The test framework is recorded too.
     */
    public void computeTestName(File testFolder, TestFramework testFramework) {
        this.testFramework = testFramework;
        File test;
        if (testFramework == TestFramework.PLAYWRIGHT_NODE) {
            test = new File(testFolder, getSimpleName() + ".spec.ts");
        } else {
            String packageFolder = getPackageName().replace('.', File.separatorChar);
            test = new File(new File(testFolder, packageFolder), getSimpleName() + "IT.java");
        }
        testfile = test.getPath();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The simple name given in the views file, else the last part of the class name.
     */
    public String getSimpleName() {
        if (simpleName == null && className != null) {
            return className.substring(className.lastIndexOf('.') + 1);
        }
        return simpleName;
    }

    /**
     * The package of the class name, empty when it has none.
     */
    @JsonIgnore
    public String getPackageName() {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getFramework() {
        return framework;
    }

    public void setFramework(String framework) {
        this.framework = framework;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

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

    public String getGherkin() {
        return gherkin;
    }

    public void setGherkin(String gherkin) {
        this.gherkin = gherkin;
    }

    public TestScenarios getTestScenarios() {
        return testScenarios;
    }

    public void setTestScenarios(TestScenarios testScenarios) {
        this.testScenarios = testScenarios;
    }

    public String getTestfile() {
        return testfile;
    }

    public void setTestfile(String testfile) {
        this.testfile = testfile;
    }

    public TestFramework getTestFramework() {
        return testFramework;
    }

    public void setTestFramework(TestFramework testFramework) {
        this.testFramework = testFramework;
    }
}
