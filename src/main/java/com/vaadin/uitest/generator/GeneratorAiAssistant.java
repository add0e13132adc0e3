/*
 * Supplies an LLM service by calling LLMService.ServiceLocator.createService for
 * AiAssistantGeneratorService each time getService is invoked.
 */
package com.vaadin.uitest.generator;

import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.AiAssistantGeneratorService;

public class GeneratorAiAssistant implements Generator {

    @Override
    public LLMService getService() {
        return LLMService.ServiceLocator
                .createService(AiAssistantGeneratorService.class);
    }
}
