/*
 * OpenAI endpoint settings; MODEL is read once, at class load, from the ai.model system property,
 * with a fixed default.
 */
package com.vaadin.uitest.ai.services;

public class AiServiceConstants {

    public static final String OPENAI_API_URL = "https://api.openai.com";
    public static final String OPENAI_API_COMPLETIONS = "/v1/chat/completions";
    public static final Double TEMPERATURE = 0.1;

    public static String MODEL = System.getProperty("ai.model", "gpt-4o-2024-05-13");
}
