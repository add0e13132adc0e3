/*
 * Builds the parser-assistant prompt from the framework, source and HTML, and sends a two-message
 * chat to Mistral through MistralService. The model name comes from MistralServiceConstants and is
 * logged when the service is created.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.services.mistral.MistralService;
import com.vaadin.uitest.ai.utils.PromptUtils;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.chat.ChatCompletionMessage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AiMistralParserService implements LLMService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AiMistralParserService.class);

    private final MistralService mistralService;

    public AiMistralParserService() {
        LOGGER.info("Using the {} model", getModel());
        this.mistralService = new MistralService();
    }

    /**
     * The positional arguments must be a Framework, the source String and the HTML String, in that
     * order. The framework fills the first two template slots and also steers source cleaning. A
     * wrong type or fewer than three arguments fails at the cast or the index.
     */
    public String getJavaHtmlTemplate(Object... args) {
        return String.format(
                prompts().get("PARSER_ASSISTANT_QUESTION"),
                args[0], args[0],
                PromptUtils.cleanSourceCode((String) args[1], (Framework) args[0]),
                PromptUtils.cleanHtml((String) args[2]));
    }

    @Override
    public String getPromptTemplate(AiArguments aiArguments) {
        return getJavaHtmlTemplate(
                aiArguments.getFramework(),
                aiArguments.getSource(),
                aiArguments.getHtml()
        );
    }

    /**
     * A new history is built on every call, system message first and then the user prompt, so no
     * context carries over between requests.
     */
    public String requestAI(AiArguments aiArguments) {
        List<ChatCompletionMessage> history = new ArrayList<>();
        history.add(new ChatCompletionMessage(
                ChatCompletionMessage.Role.SYSTEM,
                getChatAssistantSystemMessage("Bart", aiArguments.getFramework())
        ));
        history.add(new ChatCompletionMessage(ChatCompletionMessage.Role.USER, aiArguments.getPrompt()));
        return mistralService.getCompletionString(history);
    }

    @Override
    public String getModel() {
        return MistralServiceConstants.MODEL;
    }
}
