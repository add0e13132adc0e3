package com.vaadin.uitest.ai.services.mistral;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vaadin.uitest.ai.services.MistralServiceConstants;
import com.vaadin.uitest.ai.utils.KeysUtils;
import com.vaadin.uitest.model.chat.ChatCompletionMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Locale;

/**
 * Sends chats to a chat-completions endpoint. Mistral's and OpenAI's speak the same format, so
 * {@link #getCompletionString(String, String, String, Double, List)} serves both.
 */
public class MistralService {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Sends the messages to Mistral, with the endpoint, key and model of the settings.
     */
    public String getCompletionString(List<ChatCompletionMessage> messages) {
        return getCompletionString(
                MistralServiceConstants.apiUrl() + MistralServiceConstants.MISTRAL_API_COMPLETIONS,
                KeysUtils.getMistralKey(), MistralServiceConstants.MODEL,
                MistralServiceConstants.TEMPERATURE, messages);
    }

    /**
     * Posts the model, temperature and messages to the URL with the key, when there is one, as a
     * Bearer token and returns the content of the first choice. An answer that is not 2xx throws with its status
     * and body.
     */
    public static String getCompletionString(String url, String key, String model, Double temperature,
            List<ChatCompletionMessage> messages) {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("model", model);
        body.put("temperature", temperature);
        ArrayNode array = body.putArray("messages");
        messages.forEach(message -> array.addObject()
                .put("role", message.getRole().name().toLowerCase(Locale.ROOT))
                .put("content", message.getContent()));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (key != null) {
            request.header("Authorization", "Bearer " + key);
        }
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("Chat completion failed with status "
                        + response.statusCode() + ": " + response.body());
            }
            JsonNode answer = MAPPER.readTree(response.body());
            return answer.path("choices").path(0).path("message").path("content").asText();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
