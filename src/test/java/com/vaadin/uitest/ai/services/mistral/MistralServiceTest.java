/*
 * Tests the chat-completion clients against a local HTTP server that records the request path,
 * Authorization header and JSON body, then answers with one choice for the key good-key and a 401
 * error otherwise. Endpoints and keys are supplied as system properties, set by each test and
 * cleared after it. One test checks the request built by AiAssistantGeneratorService, the other
 * that MistralService turns a refused key into an exception naming the status.
 */
package com.vaadin.uitest.ai.services.mistral;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.services.AiAssistantGeneratorService;
import com.vaadin.uitest.ai.services.AiServiceConstants;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.chat.ChatCompletionMessage;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MistralServiceTest {

    private HttpServer server;
    private String path;
    private String authorization;
    private JsonNode body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default, so url() must
        // read the bound port after creation.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            body = new ObjectMapper().readTree(exchange.getRequestBody());
            // Only the exact header Bearer good-key gets the 200 answer.
            boolean known = "Bearer good-key".equals(authorization);
            byte[] answer = (known ? "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"Scenario: x\"}}]}"
                    : "{\"error\":\"bad key\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // System properties are global to the JVM, so clearing them keeps one test's URL or key
        // from reaching the next.
        List.of("OPENAI_API_URL", "OPENAI_TOKEN", "MISTRAL_API_URL", "MISTRAL_API_KEY").forEach(System::clearProperty);
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void openAiRequest_carriesKeyModelAndMessages() {
        System.setProperty("OPENAI_API_URL", url());
        System.setProperty("OPENAI_TOKEN", "good-key");
        AiArguments arguments = new AiArguments();
        arguments.setFramework(Framework.FLOW);
        arguments.setPrompt("Write the test");

        String content = new AiAssistantGeneratorService().requestAI(arguments);

        Assert.assertEquals("Scenario: x", content);
        // The client appends this path to the configured base URL.
        Assert.assertEquals("/v1/chat/completions", path);
        Assert.assertEquals(AiServiceConstants.MODEL, body.get("model").asText());
        Assert.assertEquals("system", body.at("/messages/0/role").asText());
        // The system message carries the framework value, flow for Framework.FLOW.
        Assert.assertTrue(body.at("/messages/0/content").asText().contains("flow"));
        Assert.assertEquals("user", body.at("/messages/1/role").asText());
        Assert.assertEquals("Write the test", body.at("/messages/1/content").asText());
    }

    @Test
    public void mistralRequest_refusedKey_throwsWithStatus() {
        System.setProperty("MISTRAL_API_URL", url());
        System.setProperty("MISTRAL_API_KEY", "wrong-key");
        List<ChatCompletionMessage> messages = List.of(
                new ChatCompletionMessage(ChatCompletionMessage.Role.USER, "Hi"));

        IllegalStateException e = Assert.assertThrows(IllegalStateException.class,
                () -> new MistralService().getCompletionString(messages));

        // The exception message is also the failure text, so a failing run shows what was thrown.
        Assert.assertTrue(e.getMessage(), e.getMessage().contains("401"));
        Assert.assertEquals("Bearer wrong-key", authorization);
        Assert.assertEquals("/v1/chat/completions", path);
    }
}
