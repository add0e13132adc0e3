/*
 * Drives the AI-backed parser and generator against an external sample app's views.yml. Each test
 * loads the model and picks the route whose class name contains VIEW. It then captures HTML,
 * generates Gherkin scenarios, generates and writes a Playwright test, or adds test dependencies
 * to the sample project. The parser runs write the updated model back into views.yml as JSON, so
 * later runs read the enriched model. Tests that need the real service or a running app are
 * skipped through Assume unless those are available.
 */
package com.vaadin.uitest;

import com.vaadin.uitest.base.AbstractTest;
import com.vaadin.uitest.generator.Generator;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.parser.Parser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Ignore;
import org.junit.Test;

public class PromptTesterTest extends AbstractTest {

    /**
     * Resolved against the working directory; views.yml is read from here, and each route's source
     * file is read relative to it.
     */
    String PROJECT = "../../sample-flow-app/";

    /**
     * Matched as a substring of each route's class name, and the first match in model order is
     * used.
     */
    String VIEW = "AddressFormView";

    File viewsFile = new File(PROJECT, "views.yml");

    @Test
    @Ignore
    public void readAllSrcAndHtml_SampleFlowApp() throws Exception {
        Assume.assumeTrue(isBrowserRunning());

        UiModel model = loadModel(viewsFile.getAbsolutePath());
        // With forceVisit false, routes that already hold non-blank HTML are not fetched again.
        visitHtmlViews(model,
                TestCodeGenerator.getParserImplementation("AiAssistant",
                        "http://localhost:8080"),
                false);

        // Overwrites views.yml with the JSON form of the model, including any HTML captured above.
        Files.writeString(viewsFile.toPath(), Parser.toJson(model),
                StandardCharsets.UTF_8);
    }

    @Test
    public void testParser() throws Exception {

        Assume.assumeTrue(isRealCallsEnabled());
        Assume.assumeTrue(isTokenSet());

        UiModel model = loadModel(viewsFile.getAbsolutePath());
        // Returns null when no class name contains VIEW, and the next call then throws.
        UiRoute route = getRouteFromModel(model, VIEW);

        // Generates Gherkin scenarios
        Parser parser = TestCodeGenerator.getParserImplementation("AiAssistant",
                "http://localhost:8080");
        // Stores the generated scenarios on the route, which is part of the model saved below.
        parser.generateTestScenarios(route);

        // Store result
        Files.writeString(viewsFile.toPath(), Parser.toJson(model),
                StandardCharsets.UTF_8);
    }

    @Test
    @Ignore
    public void testGenerator() throws Exception {

        Assume.assumeTrue(isRealCallsEnabled());
        Assume.assumeTrue(isTokenSet());

        UiModel model = loadModel(viewsFile.getAbsolutePath());
        UiRoute route = getRouteFromModel(model, VIEW);

        final File project = new File(PROJECT).getAbsoluteFile();
        final File testDir = new File(project,
                getTestPath(getTestFramework(route)));

        // mkdirs also creates any missing parent folders.
        if (!testDir.exists()) {
            testDir.mkdirs();
        }

        Generator generator = TestCodeGenerator
                .getGeneratorImplementation("AiAssistant");

        // Sets the route's test name from the target directory and framework before the test is
        // generated and written.
        route.computeTestName(testDir, getTestFramework(route));
        String test = generator.generateTest(route, null,
                getTestFramework(route));

        generator.writeTestFile(route, test);
    }

    @Test
    @Ignore
    public void testAddDependencies() throws Exception {
        UiModel model = loadModel(viewsFile.getAbsolutePath());
        UiRoute route = getRouteFromModel(model, VIEW);

        // Here the test name is computed against this module's own src/test/java, while
        // dependencies go to the sample project.
        route.computeTestName(new File("src/test/java").getAbsoluteFile(),
                getTestFramework(route));

        final File project = new File(PROJECT).getAbsoluteFile();
        final File testDir = new File(project,
                getTestPath(getTestFramework(route)));

        TestCodeGenerator.addTestDependencies(route, project.getAbsolutePath(),
                testDir.getAbsolutePath());
    }

    private TestFramework getTestFramework(UiRoute route) {
        // Only routes whose framework is "flow" get Java Playwright tests; any other value,
        // including null, gets Node Playwright.
        return "flow".equals(route.getFramework()) ? TestFramework.PLAYWRIGHT_JAVA
                : TestFramework.PLAYWRIGHT_NODE;
    }

    /**
     * Node tests live under src/test and Java tests under src/test/java, both relative to the
     * project root.
     */
    private String getTestPath(TestFramework testFramework) {
        if (TestFramework.PLAYWRIGHT_NODE.equals(testFramework)) {
            return "src/test";
        }
        return "src/test/java";
    }
}
