/*
 * Mistral endpoint settings; the model is taken from the mistral.model system property at class
 * load.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.utils.KeysUtils;

public class MistralServiceConstants {

    public static final String DEFAULT_MISTRAL_API_URL = "https://api.mistral.ai";

    /**
     * A null or blank configured URL, including one of spaces only, falls back to the default
     * endpoint.
     */
    public static String apiUrl() {
        String configured = KeysUtils.getMistralApiUrl();
        if (configured == null || configured.isBlank()) {
            return DEFAULT_MISTRAL_API_URL;
        }
        return configured;
    }
    public static final String MISTRAL_API_COMPLETIONS = "/v1/chat/completions";
    public static final Double TEMPERATURE = 0.1;

    public static String MODEL = System.getProperty("mistral.model", "mistral-large-latest");
}
