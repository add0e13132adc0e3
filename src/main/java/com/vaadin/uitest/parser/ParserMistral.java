package com.vaadin.uitest.parser;

import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.AiMistralParserService;

/**
 * Runs the inherited scenario generation using the AiMistralParserService obtained from
 * LLMService.ServiceLocator.
 */
public class ParserMistral extends ParserLLM<AiMistralParserService> {

    public ParserMistral() {
    }

    /**
     * A non-null baseUrl turns on rendering in getViewHtml, with the route appended after a slash.
     */
    public ParserMistral(String baseUrl) {
        super(baseUrl);
    }

    @Override
    AiMistralParserService getService() {
        return LLMService.ServiceLocator.createService(AiMistralParserService.class);
    }
}
