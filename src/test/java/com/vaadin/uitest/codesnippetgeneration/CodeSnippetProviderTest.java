/*
 * Checks how Gherkin steps become Playwright code for Java and Node. Each test parses a one-line
 * scenario with TestScenarios, passes the step and a framework to CodeSnippetProvider, and
 * compares the snippet's code and imports with exact strings. The Node generator's quoting is
 * checked directly on hand-built elements. The YAML catalogue that CodeSnippetSampleGenerator
 * writes is also checked, and the test removes it afterwards.
 */
package com.vaadin.uitest.codesnippetgeneration;

import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.Action;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.codesnippetgeneration.ElementProperty;
import com.vaadin.uitest.model.codesnippetgeneration.GherkinElement;
import com.vaadin.uitest.model.codesnippetgeneration.LocatedGherkinElement;
import com.vaadin.uitest.model.flow.FlowComponentElement;
import com.vaadin.uitest.model.scenario.TestScenarioStep;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class CodeSnippetProviderTest {

    /**
     * Puts a minimal "Scenario: s" header before the step so the parser accepts it, then returns
     * the first step of the first scenario; a line the parser does not read as a step would make
     * get(0) throw.
     */
    private static TestScenarioStep step(String step) {
        return TestScenarios.parse("Scenario: s\n" + step).getScenarios().get(0).getSteps().get(0);
    }

    @Test
    public void getCodeSnippet_fillStep_javaAndNode() {
        TestScenarioStep step = step("When the user enters 'Jane' in the text field with label 'City'");

        // The Java form declares a typed Locator and uses double quotes, so its imports must hold
        // the Locator class.
        CodeSnippet java = CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_JAVA);
        Assert.assertEquals("Locator textField = page.getByLabel(\"City\");\ntextField.fill(\"Jane\");",
                java.getCode());
        Assert.assertTrue(java.getImports().contains(PlaywrightJavaImports.LOCATOR));

        // The same step in Node uses let, single quotes and await, with the same variable name
        // textField.
        CodeSnippet node = CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_NODE);
        Assert.assertEquals("let textField = page.getByLabel('City');\nawait textField.fill('Jane');",
                node.getCode());
    }

    @Test
    public void getCodeSnippet_javaButtonByLabelAndComboBoxOption_importPageAndAriaRole() {
        for (String step : List.of("When the user clicks on the button with label 'Save'",
                "When the user selects 'Red' in the combo box with label 'Color'")) {
            // The step text is the assertion message, so a failure names the step; containsAll
            // allows further imports besides Page and AriaRole.
            Set<String> imports = CodeSnippetProvider.getCodeSnippet(step(step), TestFramework.PLAYWRIGHT_JAVA)
                    .getImports();
            Assert.assertTrue(step, imports.containsAll(Set.of(PlaywrightJavaImports.PAGE, PlaywrightJavaImports.ARIA_ROLE)));
        }
    }

    @Test
    public void nodeSnippets_escapeApostrophes() {
        // The element is built by hand, skipping the parser, to feed a label that holds an
        // apostrophe.
        GherkinElement element = new GherkinElement();
        element.setFlowComponentElement(FlowComponentElement.TEXT_FIELD);
        element.setIdentifiers(Map.of(ElementProperty.LABEL, "Owner's name"));
        LocatedGherkinElement located = new LocatedGherkinElement();
        located.setVariableName("textField");
        PlaywrightNodeCodeSnippetGenerator generator = new PlaywrightNodeCodeSnippetGenerator();

        // In the output the apostrophe is preceded by a backslash, 'Owner\'s name', which keeps
        // the single-quoted JavaScript string closed in the right place.
        Assert.assertEquals("let textField = page.getByLabel('Owner\\'s name');",
                generator.getLocatorCodeSnippet(element, "textField", "page").getCode());
        // The action snippet takes its variable from the LocatedGherkinElement, not from the
        // element's label.
        Assert.assertEquals("await textField.fill('O\\'Brien');",
                generator.getActionCodeSnippet(located, Action.FILL, "O'Brien").getCode());
    }

    @Test
    public void getCodeSnippet_selectTextInNode_givesNoSnippet() {
        TestScenarioStep step = step("When the user highlights the text in the text field with label 'City'");

        // Selecting text has no Node snippet: the provider returns null rather than an empty
        // snippet, while Java still gets selectText().
        Assert.assertNull(CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_NODE));
        Assert.assertEquals("Locator textField = page.getByLabel(\"City\");\ntextField.selectText();",
                CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_JAVA).getCode());
    }

    @Test
    public void generateCodeSnippets_writesTheCatalogue() throws Exception {
        // The relative path resolves against the working directory the tests run in.
        File folder = new File("src/test/resources/actioncodegeneration");
        File yaml = new File(folder, "code-snippets.yaml");
        try {
            new CodeSnippetSampleGenerator().generateCodeSnippets(TestFramework.PLAYWRIGHT_NODE);

            String catalogue = Files.readString(yaml.toPath());
            Assert.assertTrue(catalogue.contains("await expect(button).toBeVisible();"));
            Assert.assertTrue(catalogue.contains("let radioButtonGroup = page.locator('vaadin-radio-group');"));
            Assert.assertTrue(catalogue.contains("await textField.fill('Some text');"));
            Assert.assertTrue(catalogue.contains(".selectOption(['Option 1', 'Option 2']);"));
            // Only actions that fit a component are listed, so the catalogue holds no fill call on
            // a button.
            Assert.assertFalse(catalogue.contains("await button.fill("));
        } finally {
            // The file goes first because a directory must be empty for Files.deleteIfExists to
            // remove it; otherwise it throws DirectoryNotEmptyException.
            Files.deleteIfExists(yaml.toPath());
            Files.deleteIfExists(folder.toPath());
        }
    }
}
