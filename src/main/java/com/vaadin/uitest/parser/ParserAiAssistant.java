/*
 * Runs the inherited scenario generation using the AiAssistantParserService obtained from
 * LLMService.ServiceLocator.
 */
package com.vaadin.uitest.parser;

import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.AiAssistantParserService;

public class ParserAiAssistant extends ParserLLM<AiAssistantParserService> {

    /**
     * With no base URL, the inherited browser steps do nothing: getViewHtml renders no HTML and
     * updateTestScenarios returns the route unchanged.
     */
    public ParserAiAssistant() {
    }

    public ParserAiAssistant(String baseUrl) {
        super(baseUrl);
    }

    @Override
    AiAssistantParserService getService() {
        return LLMService.ServiceLocator.createService(AiAssistantParserService.class);
    }
}
