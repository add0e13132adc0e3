/*
 * The parser service of ParserAiAssistant: the prompt and messages of AiMistralParserService, sent
 * to the OpenAI chat-completions endpoint.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.AiArguments;

public class AiAssistantParserService extends AiMistralParserService {

    @Override
    public String requestAI(AiArguments aiArguments) {
        return requestOpenAI(aiArguments);
    }

    @Override
    public String getModel() {
        return AiServiceConstants.MODEL;
    }
}
