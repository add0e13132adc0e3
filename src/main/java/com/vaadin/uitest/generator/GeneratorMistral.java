/*
 * Supplies an LLM service by calling LLMService.ServiceLocator.createService for
 * AiMistralGeneratorService on every getService call.
 */
package com.vaadin.uitest.generator;

import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.AiMistralGeneratorService;

public class GeneratorMistral implements Generator {

    @Override
    public LLMService getService() {
        return LLMService.ServiceLocator
                .createService(AiMistralGeneratorService.class);
    }
}
