package com.vaadin.uitest.parser;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.vaadin.uitest.browser.Browser;
import com.vaadin.uitest.browser.BrowserLogin;
import com.vaadin.uitest.model.UiLogin;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads the views of an application: their rendered HTML and the Gherkin scenarios a chat model
 * writes for them.
 */
public interface Parser {

    void generateTestScenarios(UiRoute view);

    void getViewHtml(String cssSelector, String loginHtml, String loginRoute, UiRoute view);

    UiRoute updateTestScenarios(UiRoute view);

    String getBaseUrl();

    Browser getBrowser();

    BrowserLogin getBrowserLogin();

    /**
     * Logs in with the login of a views file and returns the login page's HTML. Browsers started
     * afterwards share the session.
     */
    default String doLogin(UiLogin login) {
        BrowserLogin browserLogin = getBrowserLogin().setParameters(login.getUrl(),
                login.getLoginSelector(), login.getPasswordSelector(), login.getButtonSelector(),
                login.getLogin(), login.getPassword());
        try {
            String loginHtml = browserLogin.doLogin();
            browserLogin.quit();
            return loginHtml;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the model as JSON that {@code Generator.parseJson} reads back.
     */
    static String toJson(UiModel model) {
        try {
            return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
