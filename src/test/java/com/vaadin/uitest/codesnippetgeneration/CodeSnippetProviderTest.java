package com.vaadin.uitest.codesnippetgeneration;

import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;
import com.vaadin.uitest.model.scenario.TestScenarioStep;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class CodeSnippetProviderTest {

    private static TestScenarioStep step(String step) {
        return TestScenarios.parse("Scenario: s\n" + step).getScenarios().get(0).getSteps().get(0);
    }

    @Test
    public void getCodeSnippet_fillStep_javaAndNode() {
        TestScenarioStep step = step("When the user enters 'Jane' in the text field with label 'City'");

        CodeSnippet java = CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_JAVA);
        Assert.assertEquals("Locator textField = page.getByLabel(\"City\");\ntextField.fill(\"Jane\");",
                java.getCode());
        Assert.assertTrue(java.getImports().contains(PlaywrightJavaImports.LOCATOR));

        CodeSnippet node = CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_NODE);
        Assert.assertEquals("let textField = page.getByLabel('City');\nawait textField.fill('Jane');",
                node.getCode());
    }

    @Test
    public void getCodeSnippet_selectTextInNode_givesNoSnippet() {
        TestScenarioStep step = step("When the user highlights the text in the text field with label 'City'");

        Assert.assertNull(CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_NODE));
        Assert.assertEquals("Locator textField = page.getByLabel(\"City\");\ntextField.selectText();",
                CodeSnippetProvider.getCodeSnippet(step, TestFramework.PLAYWRIGHT_JAVA).getCode());
    }

    @Test
    public void generateCodeSnippets_writesTheCatalogue() throws Exception {
        File folder = new File("src/test/resources/actioncodegeneration");
        File yaml = new File(folder, "code-snippets.yaml");
        try {
            new CodeSnippetSampleGenerator().generateCodeSnippets(TestFramework.PLAYWRIGHT_NODE);

            String catalogue = Files.readString(yaml.toPath());
            Assert.assertTrue(catalogue.contains("await expect(button).toBeVisible();"));
            Assert.assertTrue(catalogue.contains("let radioButtonGroup = page.locator('vaadin-radio-group');"));
            Assert.assertTrue(catalogue.contains("await textField.fill('Some text');"));
            Assert.assertFalse(catalogue.contains("await button.fill("));
        } finally {
            Files.deleteIfExists(yaml.toPath());
            Files.deleteIfExists(folder.toPath());
        }
    }
}
