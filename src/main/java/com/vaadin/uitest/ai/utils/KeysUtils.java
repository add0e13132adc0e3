package com.vaadin.uitest.ai.utils;

import com.vaadin.uitest.ai.services.AiServiceConstants;

/**
 * Keys and endpoint settings: each is read from the system property of its name, else from the
 * environment variable of that name.
 */
public class KeysUtils {

    public static final String OPENAI_TOKEN = "OPENAI_TOKEN";
    public static final String OPENAI_API_URL = "OPENAI_API_URL";
    public static final String MISTRAL_API_KEY = "MISTRAL_API_KEY";
    public static final String MISTRAL_API_URL = "MISTRAL_API_URL";
    public static final String PINECONE_API_KEY = "PINECONE_API_KEY";
    public static final String PINECONE_API_URL = "PINECONE_API_URL";

    public static String getOpenAiKey() {
        return get(OPENAI_TOKEN);
    }

    /**
     * A null or blank configured URL falls back to {@link AiServiceConstants#OPENAI_API_URL}.
     */
    public static String getOpenAiApiUrl() {
        String configured = get(OPENAI_API_URL);
        if (configured == null || configured.isBlank()) {
            return AiServiceConstants.OPENAI_API_URL;
        }
        return configured;
    }

    public static String getMistralKey() {
        return get(MISTRAL_API_KEY);
    }

    public static String getMistralApiUrl() {
        return get(MISTRAL_API_URL);
    }

    public static String getPineconeKey() {
        return get(PINECONE_API_KEY);
    }

    public static String getPineconeUrl() {
        return get(PINECONE_API_URL);
    }

    private static String get(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
