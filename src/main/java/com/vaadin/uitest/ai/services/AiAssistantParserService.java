/*
 * The parser service of ParserAiAssistant: the prompt and messages of AiMistralParserService, sent
 * to the OpenAI chat-completions endpoint.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.services.mistral.MistralService;
import com.vaadin.uitest.ai.utils.KeysUtils;

public class AiAssistantParserService extends AiMistralParserService {

    @Override
    public String requestAI(AiArguments aiArguments) {
        return MistralService.getCompletionString(
                KeysUtils.getOpenAiApiUrl() + AiServiceConstants.OPENAI_API_COMPLETIONS,
                KeysUtils.getOpenAiKey(), getModel(), AiServiceConstants.TEMPERATURE,
                getChatHistory(aiArguments));
    }

    @Override
    public String getModel() {
        return AiServiceConstants.MODEL;
    }
}
