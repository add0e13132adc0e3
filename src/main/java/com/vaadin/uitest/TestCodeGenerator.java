package com.vaadin.uitest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vaadin.uitest.ai.utils.KeysUtils;
import com.vaadin.uitest.generator.Generator;
import com.vaadin.uitest.generator.GeneratorAiAssistant;
import com.vaadin.uitest.generator.GeneratorMistral;
import com.vaadin.uitest.generator.utils.MvnUtils;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.parser.Parser;
import com.vaadin.uitest.parser.ParserAiAssistant;
import com.vaadin.uitest.parser.ParserMistral;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the UI test of a view: the Gherkin scenarios of its HTML and source, then the test
 * source from the code snippets of their steps.
 */
public class TestCodeGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestCodeGenerator.class);

    private static final String PLAYWRIGHT_NODE_PACKAGE = "@playwright/test";
    private static final String PLAYWRIGHT_NODE_VERSION = "^1.64.0";

    /**
     * The parser of the implementation: {@code AiAssistant} or {@code Mistral}.
     */
    public static Parser getParserImplementation(String name, String baseUrl) {
        switch (name) {
        case "AiAssistant":
            return new ParserAiAssistant(baseUrl);
        case "Mistral":
            return new ParserMistral(baseUrl);
        default:
            throw new IllegalArgumentException("Unknown parser implementation: " + name);
        }
    }

    /**
     * The generator of the implementation: {@code AiAssistant} or {@code Mistral}.
     */
    public static Generator getGeneratorImplementation(String name) {
        switch (name) {
        case "AiAssistant":
            return new GeneratorAiAssistant();
        case "Mistral":
            return new GeneratorMistral();
        default:
            throw new IllegalArgumentException("Unknown generator implementation: " + name);
        }
    }

    /**
     * Sets the keys that are given where {@link KeysUtils} reads them.
     */
    public static void configureKeys(String openAiKey, String pineconeKey, String pineconeUrl) {
        setProperty(KeysUtils.OPENAI_TOKEN, openAiKey);
        setProperty(KeysUtils.PINECONE_API_KEY, pineconeKey);
        setProperty(KeysUtils.PINECONE_API_URL, pineconeUrl);
    }

    private static void setProperty(String name, String value) {
        if (value != null) {
            System.setProperty(name, value);
        }
    }

    /**
     * Adds what the route's test needs to the project: for {@code PLAYWRIGHT_JAVA} Playwright and
     * the {@code it} profile in the pom.xml, for {@code PLAYWRIGHT_NODE} Playwright Test in the
     * devDependencies of the package.json. The test framework is the one that
     * {@link UiRoute#computeTestName} recorded.
     */
    public static void addTestDependencies(UiRoute route, String projectRoot, String testFolder) {
        LOGGER.info("Adding the {} test dependencies for the tests in {}", route.getTestFramework(), testFolder);
        if (route.getTestFramework() == TestFramework.PLAYWRIGHT_JAVA) {
            MvnUtils.addTestDependencies(new File(projectRoot, "pom.xml").getPath());
        } else if (route.getTestFramework() == TestFramework.PLAYWRIGHT_NODE) {
            addNodeTestDependencies(new File(projectRoot, "package.json"));
        }
    }

    private static void addNodeTestDependencies(File packageJson) {
        try {
            ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
            ObjectNode content = (ObjectNode) mapper.readTree(packageJson);
            ObjectNode devDependencies = content.has("devDependencies")
                    ? (ObjectNode) content.get("devDependencies") : content.putObject("devDependencies");
            if (!devDependencies.has(PLAYWRIGHT_NODE_PACKAGE)) {
                devDependencies.put(PLAYWRIGHT_NODE_PACKAGE, PLAYWRIGHT_NODE_VERSION);
                mapper.writeValue(packageJson, content);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Generates the route's test with the {@code AiAssistant} implementation: fetches the view's
     * HTML when the route has a base URL and no HTML, writes its Gherkin scenarios, replays them
     * and asks for the test in the test framework {@link UiRoute#computeTestName} recorded.
     */
    public static String generateTests(UiRoute route) {
        String baseUrl = route.getBaseUrl() == null ? null : route.getBaseUrl().replaceAll("/+$", "");
        Parser parser = getParserImplementation("AiAssistant", baseUrl);
        if (baseUrl != null && (route.getHtml() == null || route.getHtml().isBlank())) {
            parser.getViewHtml("body", null, null, route);
        }
        parser.generateTestScenarios(route);
        parser.updateTestScenarios(route);
        return getGeneratorImplementation("AiAssistant").generateTest(route, null, route.getTestFramework());
    }

    /**
     * Writes the test source to the route's test file.
     */
    public static void writeUiTest(UiRoute route, String testSource) {
        getGeneratorImplementation("AiAssistant").writeTestFile(route, testSource);
    }
}
