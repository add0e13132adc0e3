package com.vaadin.uitest.generator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiLogin;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the test of a view from its Gherkin scenarios with a chat model.
 */
public interface Generator {

    LLMService getService();

    /**
     * Asks the model for the source of the view's test in the test framework. The route's test
     * file must have been computed. A login, when given, is passed before the steps.
     */
    default String generateTest(UiRoute route, UiLogin login, TestFramework testFramework) {
        final AiArguments aiArguments = new AiArguments();
        aiArguments.setGherkin(route.getGherkin());
        aiArguments.setFramework(Framework.getByValue(route.getFramework()));
        aiArguments.setSource(route.getSource());
        aiArguments.setHtml(route.getHtml());
        aiArguments.setTestFramework(testFramework);
        aiArguments.setModel(getService().getModel());
        aiArguments.setTestName(new File(route.getTestfile()).getName().replaceFirst("\\.java$", ""));
        aiArguments.setPackageName(testFramework == TestFramework.PLAYWRIGHT_NODE ? "" : route.getPackageName());
        aiArguments.setUrl(route.getBaseUrl() == null ? route.getRoute() : route.getBaseUrl() + route.getRoute());
        aiArguments.setLogin(login);
        aiArguments.setPrompt(getService().getPromptTemplate(aiArguments));
        return getService().getGeneratedResponse(aiArguments);
    }

    /**
     * Writes the source to the route's test file, creating its folders.
     */
    default void writeTestFile(UiRoute route, String source) {
        Path test = Path.of(route.getTestfile());
        try {
            Files.createDirectories(test.getParent());
            Files.writeString(test, source, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads a views file, YAML or JSON.
     */
    static UiModel parseJson(File file) {
        try {
            return new ObjectMapper(new YAMLFactory())
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(file, UiModel.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
