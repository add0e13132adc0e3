/*
 * The generator service of GeneratorMistral: the prompt of AiAssistantGeneratorService, sent to
 * Mistral through MistralService.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.services.mistral.MistralService;

public class AiMistralGeneratorService extends AiAssistantGeneratorService {

    private final MistralService mistralService = new MistralService();

    @Override
    public String requestAI(AiArguments aiArguments) {
        return mistralService.getCompletionString(getChatHistory(aiArguments));
    }

    @Override
    public String getModel() {
        return MistralServiceConstants.MODEL;
    }
}
