/*
 * Tests the Generator classes against a fake chat service started through AbstractTest. One test
 * round-trips a UiModel through JSON. The others read the prompt each generator sent by capturing
 * the AiArguments passed to its service and checking the snippets, imports, test name, package,
 * URL and login text in it. The route's test name is computed before generateTest or
 * writeTestFile, because the prompt and the output path are built from it.
 */
package com.vaadin.uitest.generator;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.AiAssistantGeneratorService;
import com.vaadin.uitest.ai.services.AiMistralGeneratorService;
import com.vaadin.uitest.base.AbstractTest;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiLogin;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.model.scenario.TestScenarios;
import com.vaadin.uitest.parser.Parser;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

public class GeneratorTest extends AbstractTest {

    /**
     * Mockito.verify needs getService() to return a Mockito mock or spy, and by default it also
     * requires requestAI to have been called exactly once, or the test fails.
     */
    private static String promptSentBy(Generator generator) {
        ArgumentCaptor<AiArguments> arguments = ArgumentCaptor.forClass(AiArguments.class);
        Mockito.verify(generator.getService()).requestAI(arguments.capture());
        return arguments.getValue().getPrompt();
    }

    @Test
    public void viewsFile_roundTrip() throws Exception {
        // The first view is changed before writing, so the reload shows that edited HTML and
        // scenarios survive, not just the fixture values.
        UiModel model = loadModel("ui-tests.yml");
        model.getViews().get(0).setHtml("<vaadin-button>Changed</vaadin-button>");
        model.getViews().get(0).setTestScenarios(TestScenarios.parse("Scenario: s\n  When the user clicks"));

        File json = File.createTempFile("views", ".json");
        // Parser.toJson writes the model and Generator.parseJson reads it back from the temporary
        // file, which is removed when the JVM exits.
        json.deleteOnExit();
        Files.writeString(json.toPath(), Parser.toJson(model));
        UiModel reloaded = Generator.parseJson(json);

        Assert.assertEquals(2, reloaded.getViews().size());
        UiRoute view = reloaded.getViews().get(0);
        Assert.assertEquals("<vaadin-button>Changed</vaadin-button>", view.getHtml());
        Assert.assertEquals("com.example.application.views.helloworld.HelloWorldView", view.getClassName());
        Assert.assertEquals("HelloWorldView", view.getSimpleName());
        // The stored description excludes the "When " keyword.
        Assert.assertEquals("the user clicks",
                view.getTestScenarios().getScenarios().get(0).getSteps().get(0).getDescription());
        Assert.assertEquals("hilla", reloaded.getViews().get(1).getFramework());
        Assert.assertNotNull(reloaded.getViews().get(1).getSource());
    }

    @Test
    public void generateTest_promptHoldsSnippetsAndImports() throws Exception {
        // Map.of gives no iteration order, so each pass reloads the route and restarts the fake
        // service to keep passes independent.
        Map<Class<? extends LLMService>, Generator> generators = Map.of(
                AiAssistantGeneratorService.class, new GeneratorAiAssistant(),
                AiMistralGeneratorService.class, new GeneratorMistral());
        for (var entry : generators.entrySet()) {
            UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");
            route.setGherkin("Scenario: Greet\n  When the user enters 'Jane' in the text field with label 'City'");
            // The prompt's "Test name" and "Package" lines come from this call: HelloWorldViewIT
            // and the view's package for Java.
            route.computeTestName(new File("target/generated-tests"), TestFramework.PLAYWRIGHT_JAVA);
            // The fake reply is wrapped in a ```java fence; the assertion below expects
            // generateTest to return only the code inside it.
            startFakeOpenAI(entry.getKey(), "```java\nclass HelloWorldViewIT {}\n```");

            String test = entry.getValue().generateTest(route, null, TestFramework.PLAYWRIGHT_JAVA);

            Assert.assertEquals("class HelloWorldViewIT {}", test);
            String prompt = promptSentBy(entry.getValue());
            Assert.assertTrue(prompt.contains("Locator textField = page.getByLabel(\"City\");\ntextField.fill(\"Jane\");"));
            Assert.assertTrue(prompt.contains("import com.microsoft.playwright.Locator;"));
            Assert.assertTrue(prompt.contains("Test name: HelloWorldViewIT\nPackage: com.example.application.views.helloworld"));
            Assert.assertTrue(prompt.contains("URL: http://localhost:8080/hello"));
            // With a null login the prompt must hold no login instructions.
            Assert.assertFalse(prompt.contains("log in"));
        }
    }

    @Test
    public void generateTest_withLogin_asksToLogInFirst() throws Exception {
        UiRoute route = getRouteJson("ui-tests.yml", "AboutView");
        route.setGherkin("Scenario: Send\n  When the user clicks on the button with text 'Send'");
        // For Node the test name is the file name AboutView.spec.ts, and the package line is
        // empty, as checked at the end.
        route.computeTestName(new File("target/generated-tests"), TestFramework.PLAYWRIGHT_NODE);
        UiLogin login = new UiLogin();
        login.setUrl("http://localhost:8080/login");
        login.setLogin("admin");
        login.setLoginSelector("#username");
        startFakeOpenAI(AiAssistantGeneratorService.class, "test");

        new GeneratorAiAssistant().generateTest(route, login, TestFramework.PLAYWRIGHT_NODE);

        // A fresh instance is passed here, so verify sees the call made above only if this
        // instance's getService() returns the same mock.
        String prompt = promptSentBy(new GeneratorAiAssistant());
        // No password is set, and the login text names only the URL, the login value and its
        // selector.
        Assert.assertTrue(prompt.contains("log in: open http://localhost:8080/login, fill 'admin' into '#username'"));
        Assert.assertTrue(prompt.contains("await button.click();"));
        Assert.assertTrue(prompt.contains("Test name: AboutView.spec.ts\nPackage: \n"));
    }

    @Test
    public void writeTestFile_createsFolders() throws Exception {
        UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");
        // A temporary base folder is used; the package becomes subfolders under it, which
        // writeTestFile must create.
        File folder = Files.createTempDirectory("tests").toFile();
        route.computeTestName(folder, TestFramework.PLAYWRIGHT_JAVA);

        new GeneratorAiAssistant().writeTestFile(route, "class HelloWorldViewIT {}");

        File test = new File(folder, "com/example/application/views/helloworld/HelloWorldViewIT.java");
        // writeTestFile records the written file's path on the route.
        Assert.assertEquals(test.getPath(), route.getTestfile());
        Assert.assertEquals("class HelloWorldViewIT {}", Files.readString(test.toPath()));
    }
}
