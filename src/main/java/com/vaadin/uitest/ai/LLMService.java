package com.vaadin.uitest.ai;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.vaadin.uitest.ai.services.AiServiceConstants;
import com.vaadin.uitest.ai.services.mistral.MistralService;
import com.vaadin.uitest.ai.utils.KeysUtils;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.chat.ChatCompletionMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chat model service: it builds the prompt of a request and sends it to the model.
 */
public interface LLMService {

    String PROMPTS_RESOURCE = "/ai/prompts.yml";

    /**
     * The prompt templates, read once from {@link #PROMPTS_RESOURCE}.
     */
    Map<String, String> PROMPTS = readPrompts();

    Pattern FENCE = Pattern.compile("```[\\w-]*\\R(.*?)\\R?```", Pattern.DOTALL);

    String getModel();

    String getPromptTemplate(AiArguments aiArguments);

    /**
     * Sends the prompt of the arguments to the model and returns its answer. It is the one call
     * that reaches the model.
     */
    String requestAI(AiArguments aiArguments);

    /**
     * The model's answer, without the ``` fence around it when the model added one.
     */
    default String getGeneratedResponse(AiArguments aiArguments) {
        String response = requestAI(aiArguments);
        Matcher matcher = FENCE.matcher(response.trim());
        return matcher.matches() ? matcher.group(1) : response;
    }

    default Map<String, String> prompts() {
        return PROMPTS;
    }

    default String getChatAssistantSystemMessage(String name, Framework framework) {
        return String.format(prompts().get("SYSTEM_MESSAGE"), name, framework);
    }

    /**
     * The system message and then the prompt, the history the services send.
     */
    default List<ChatCompletionMessage> getChatHistory(AiArguments aiArguments) {
        return List.of(
                new ChatCompletionMessage(ChatCompletionMessage.Role.SYSTEM,
                        getChatAssistantSystemMessage("Bart", aiArguments.getFramework())),
                new ChatCompletionMessage(ChatCompletionMessage.Role.USER, aiArguments.getPrompt()));
    }

    /**
     * Sends the chat history of the arguments to the OpenAI chat-completions endpoint.
     */
    default String requestOpenAI(AiArguments aiArguments) {
        return MistralService.getCompletionString(
                KeysUtils.getOpenAiApiUrl() + AiServiceConstants.OPENAI_API_COMPLETIONS,
                KeysUtils.getOpenAiKey(), getModel(), AiServiceConstants.TEMPERATURE,
                getChatHistory(aiArguments));
    }

    private static Map<String, String> readPrompts() {
        try (InputStream in = LLMService.class.getResourceAsStream(PROMPTS_RESOURCE)) {
            return new ObjectMapper(new YAMLFactory()).readValue(in, new TypeReference<>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps one instance of each service class, so that a registered instance, such as a test's
     * spy, is the one every caller gets.
     */
    class ServiceLocator {

        private static final Map<Class<?>, LLMService> SERVICES = new HashMap<>();

        /**
         * Returns the instance registered for the class, else creates one with its no-argument
         * constructor and registers it.
         */
        public static synchronized <T extends LLMService> T createService(Class<T> clazz) {
            LLMService service = SERVICES.get(clazz);
            if (service == null) {
                try {
                    service = clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(clazz, service);
            }
            return clazz.cast(service);
        }

        public static synchronized void setService(Class<? extends LLMService> clazz, LLMService service) {
            SERVICES.put(clazz, service);
        }

        /**
         * Forgets the instance of the class, or of all classes when it is null.
         */
        public static synchronized void reset(Class<? extends LLMService> clazz) {
            if (clazz == null) {
                SERVICES.clear();
            } else {
                SERVICES.remove(clazz);
            }
        }
    }
}
