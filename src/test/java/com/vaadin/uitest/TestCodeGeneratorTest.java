/*
 * Exercises TestCodeGenerator end to end against a fixture project under target/test-classes. One
 * test adds Maven test dependencies to a pom. The others generate and write a UI test for a Flow
 * route (Java Playwright) or a Hilla route (Node Playwright). Each generation test computes the
 * route's test file name, deletes any stale file, and after writeUiTest checks that the file
 * exists. The No_Mock variants call the real services and are skipped through Assume unless real
 * calls, the OpenAI token and the Pinecone key and URL are all configured. The Mock variants
 * install spied services that return canned strings.
 */
package com.vaadin.uitest;

import com.vaadin.uitest.ai.services.AiAssistantGeneratorService;
import com.vaadin.uitest.ai.services.AiAssistantParserService;
import com.vaadin.uitest.ai.utils.KeysUtils;
import com.vaadin.uitest.base.AbstractTest;
import com.vaadin.uitest.generator.utils.MvnUtils;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiRoute;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

public class TestCodeGeneratorTest extends AbstractTest {

    @Test
    public void testTestAddJavaDependencies() throws Exception {
        // Loads ui-tests.yml from the classpath, or the working directory if absent, and takes the
        // first route whose class name contains HelloWorldView.
        UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");

        final TestFramework testFramework = TestFramework.PLAYWRIGHT_JAVA;
        // Uses the mvn-test subfolder, which has its own pom.xml; the generation tests below use
        // the fixture root instead.
        File projectRoot = new File("target/test-classes/project-to-test/",
                "mvn-test");
        File testFolder = new File(projectRoot, getTestPath(testFramework));
        // Gives the route its test name under src/test/java before the route is handed to
        // addTestDependencies.
        route.computeTestName(testFolder, testFramework);

        File pom = new File(projectRoot, "pom.xml");

        // Guards the fixture: its pom must be recognised as a Spring Boot project before
        // dependencies are added.
        Assert.assertTrue(MvnUtils.isSpringBootProject(pom.getAbsolutePath()));

        TestCodeGenerator.addTestDependencies(route, projectRoot.getPath(),
                testFolder.getPath());

        // The pom is edited in place, so its text afterwards shows what was added: an element with
        // id it, the failsafe plugin and the Spring Boot plugin.
        String pomContent = Files.readString(pom.toPath());
        Assert.assertTrue(pomContent.contains("<id>it</id>"));
        Assert.assertTrue(pomContent
                .contains("<artifactId>maven-failsafe-plugin</artifactId>"));
        Assert.assertTrue(pomContent
                .contains("<artifactId>spring-boot-maven-plugin</artifactId>"));
    }

    @Test
    public void testTestCodeGenerator_Flow_No_Mock() throws Exception {
        Assume.assumeTrue(isRealCallsEnabled());
        Assume.assumeTrue(isTokenSet());
        Assume.assumeTrue(isPineconeKeySet());

        UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");
        final TestFramework testFramework = TestFramework.PLAYWRIGHT_JAVA;
        File projectRoot = new File("target/test-classes/project-to-test/");
        File testFolder = new File(projectRoot, getTestPath(testFramework));
        route.computeTestName(testFolder, testFramework);

        // getTestfile reflects the name computed just above, so this is the path writeUiTest will
        // produce.
        File test = new File(route.getTestfile());
        // Removes output from an earlier run, so the final exists check proves this run wrote the
        // file.
        Files.deleteIfExists(test.toPath());

        TestCodeGenerator.addTestDependencies(route, projectRoot.getPath(),
                testFolder.getPath());
        // Hands the OpenAI and Pinecone credentials to the generator before generateTests runs.
        TestCodeGenerator.configureKeys(KeysUtils.getOpenAiKey(),
                KeysUtils.getPineconeKey(), KeysUtils.getPineconeUrl());
        // generateTests returns the test source as a string, and writeUiTest then writes it to the
        // route's test file.
        String testSource = TestCodeGenerator.generateTests(route);
        TestCodeGenerator.writeUiTest(route, testSource);

        Assert.assertTrue(test.exists());
    }

    @Test
    public void testTestCodeGenerator_Hilla_No_Mock() throws Exception {
        Assume.assumeTrue(isRealCallsEnabled());
        Assume.assumeTrue(isTokenSet());
        Assume.assumeTrue(isPineconeKeySet());

        UiRoute route = getRouteJson("ui-tests.yml", "AboutView");
        final TestFramework testFramework = TestFramework.PLAYWRIGHT_NODE;
        File projectRoot = new File("target/test-classes/project-to-test/");
        File testFolder = new File(projectRoot, getTestPath(testFramework));
        route.computeTestName(testFolder, testFramework);

        File test = new File(route.getTestfile());
        Files.deleteIfExists(test.toPath());

        TestCodeGenerator.addTestDependencies(route, projectRoot.getPath(),
                testFolder.getPath());

        // In this variant no configureKeys call comes before generation.
        String testSource = TestCodeGenerator.generateTests(route);
        TestCodeGenerator.writeUiTest(route, testSource);

        Assert.assertTrue(test.exists());
    }

    @Test
    public void testTestCodeGenerator_Flow_Mock() throws Exception {
        UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");
        final TestFramework testFramework = TestFramework.PLAYWRIGHT_JAVA;

        File projectRoot = new File("target/test-classes/project-to-test/");
        File testFolder = new File(projectRoot, getTestPath(testFramework));
        route.computeTestName(testFolder, testFramework);

        File test = new File(route.getTestfile());
        Files.deleteIfExists(test.toPath());

        // Each fake answers requestAI with its listed strings in order, one per call. The parser
        // service returns the scenario text and the generator service returns the test source.
        // Because each has one response, a second call to either throws.
        startFakeOpenAI(AiAssistantParserService.class,
                "Gherkin Scenarios");
        startFakeOpenAI(AiAssistantGeneratorService.class,
                "TestSource");

        TestCodeGenerator.addTestDependencies(route, projectRoot.getPath(),
                testFolder.getPath());
        // This test has no Assume guards, so it runs whether or not any keys are set.
        TestCodeGenerator.configureKeys(KeysUtils.getOpenAiKey(),
                KeysUtils.getPineconeKey(), KeysUtils.getPineconeUrl());
        String testSource = TestCodeGenerator.generateTests(route);
        TestCodeGenerator.writeUiTest(route, testSource);

        // Only existence is checked, not the file content, which here comes from the canned
        // TestSource answer.
        Assert.assertTrue(test.exists());

    }

    @Test
    public void testTestCodeGenerator_Hilla_Mock() throws Exception {
        UiRoute route = getRouteJson("ui-tests.yml", "AboutView");
        final TestFramework testFramework = TestFramework.PLAYWRIGHT_NODE;

        File projectRoot = new File("target/test-classes/project-to-test/");
        File testFolder = new File(projectRoot, getTestPath(testFramework));
        route.computeTestName(testFolder, testFramework);

        File test = new File(route.getTestfile());
        Files.deleteIfExists(test.toPath());

        // Same canned answers as the Flow mock test; only the route and framework differ.
        startFakeOpenAI(AiAssistantParserService.class,
                "Gherkin Scenarios");
        startFakeOpenAI(AiAssistantGeneratorService.class,
                "TestSource");

        TestCodeGenerator.addTestDependencies(route, projectRoot.getPath(),
                testFolder.getPath());
        String testSource = TestCodeGenerator.generateTests(route);
        TestCodeGenerator.writeUiTest(route, testSource);

        Assert.assertTrue(test.exists());
    }

    /**
     * Node tests go under src/test and Java tests under src/test/java, relative to the project
     * root.
     */
    private String getTestPath(TestFramework testFramework) {
        if (TestFramework.PLAYWRIGHT_NODE.equals(testFramework)) {
            return "src/test";
        }
        return "src/test/java";
    }
}
