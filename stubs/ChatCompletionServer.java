/*
 * STAND-IN for the OpenAI and Mistral chat-completions APIs, which can't be reached from here.
 * It is not a language model: it answers POST /v1/chat/completions in the JSON shape of those APIs
 * (choices[0].message.content, the request's model echoed), refuses a request without a Bearer key
 * with 401 as they do, and computes its answer from the last user message:
 * - a parser prompt (it holds the view's HTML): Gherkin with a scenario "Initial state" that sees
 *   each labelled field, and a scenario per button that clicks it, with the JavaScript that does so;
 * - a generator prompt (it holds "Code snippet:" blocks): a test made of the prompt's imports and
 *   snippet code, in a ``` fence.
 *
 * Start (Jackson on the classpath): java -cp <classpath> stubs/ChatCompletionServer.java [port]
 * The port defaults to 8089; point OPENAI_API_URL or MISTRAL_API_URL at http://localhost:<port>.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatCompletionServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern FIELD = Pattern.compile("<vaadin-([\\w-]+)[^>]*?\\slabel=\"([^\"]*)\"");
    private static final Pattern BUTTON = Pattern.compile("<(vaadin-button|button)\\b[^>]*>(.*?)</\\1>",
            Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/chat/completions", ChatCompletionServer::handle);
        server.start();
        System.out.println("Chat-completions stand-in on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("Use POST"));
                return;
            }
            if (authorization == null || !authorization.matches("Bearer \\S+")) {
                send(exchange, 401, error("No API key given: send it as a Bearer token"));
                return;
            }
            JsonNode request = MAPPER.readTree(exchange.getRequestBody());
            String prompt = "";
            for (JsonNode message : request.path("messages")) {
                if ("user".equals(message.path("role").asText())) {
                    prompt = message.path("content").asText();
                }
            }
            String content = prompt.contains("Code snippet:") ? test(prompt) : gherkin(prompt);
            ObjectNode response = MAPPER.createObjectNode()
                    .put("id", "chatcmpl-" + System.nanoTime())
                    .put("object", "chat.completion")
                    .put("model", request.path("model").asText());
            ObjectNode choice = response.putArray("choices").addObject().put("index", 0);
            choice.putObject("message").put("role", "assistant").put("content", content);
            choice.put("finish_reason", "stop");
            send(exchange, 200, response.toString());
        }
    }

    private static String error(String message) {
        ObjectNode body = MAPPER.createObjectNode();
        body.putObject("error").put("message", message);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * Gherkin for the HTML after the prompt's last "HTML:" line.
     */
    private static String gherkin(String prompt) {
        String html = prompt.substring(Math.max(0, prompt.lastIndexOf("HTML:")));
        StringBuilder gherkin = new StringBuilder("Feature: The view\n\n  Scenario: Initial state\n"
                + "    Given the user has opened the view\n");
        String keyword = "Then";
        Matcher field = FIELD.matcher(html);
        while (field.find()) {
            gherkin.append("    ").append(keyword).append(" the user should see a ")
                    .append(field.group(1).replace('-', ' ')).append(" with label '")
                    .append(field.group(2)).append("'\n");
            keyword = "And";
        }
        Matcher button = BUTTON.matcher(html);
        while (button.find()) {
            String text = button.group(2).replaceAll("<[^>]*>", "").trim();
            gherkin.append("\n  Scenario: Click the button '").append(text).append("'\n")
                    .append("    Given the user has opened the view\n")
                    .append("    When the user clicks on the button with text '").append(text).append("'\n")
                    .append("      \"\"\"\n      [...document.querySelectorAll('vaadin-button, button')]")
                    .append(".find(b => b.textContent.trim() === '").append(text).append("').click();\n")
                    .append("      \"\"\"\n")
                    .append("    Then the user should see a button with text '").append(text).append("'\n");
        }
        return "```gherkin\n" + gherkin + "```";
    }

    /**
     * A test that runs the prompt's snippets in order, each in a block of its own, with the
     * prompt's imports.
     */
    private static String test(String prompt) {
        boolean node = "PLAYWRIGHT_NODE".equals(value(prompt, "Test framework"));
        TreeSet<String> imports = new TreeSet<>();
        List<String> steps = new ArrayList<>();
        String[] lines = prompt.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("import ")) {
                imports.add(lines[i]);
            } else if (lines[i].equals("Code snippet:")) {
                StringBuilder step = new StringBuilder("// " + lines[i - 1].replaceFirst("^Step: ", "") + "\n{\n");
                while (i + 1 < lines.length && !lines[i + 1].isBlank() && !lines[i + 1].startsWith("Step: ")) {
                    step.append("    ").append(lines[++i]).append('\n');
                }
                steps.add(step.append("}\n").toString());
            }
        }
        StringBuilder body = new StringBuilder();
        steps.forEach(step -> body.append(step.indent(node ? 4 : 12)));
        String url = value(prompt, "URL");
        if (node) {
            if (imports.stream().noneMatch(line -> line.contains("{ test"))) {
                imports.add("import { test } from '@playwright/test';");
            }
            return "```typescript\n" + String.join("\n", imports) + "\n\ntest('" + value(prompt, "Test name")
                    + "', async ({ page }) => {\n    await page.goto('" + url + "');\n" + body + "});\n```";
        }
        imports.addAll(List.of("import com.microsoft.playwright.Page;",
                "import com.microsoft.playwright.Playwright;", "import org.junit.jupiter.api.Test;"));
        String packageName = value(prompt, "Package");
        return "```java\n" + (packageName.isEmpty() ? "" : "package " + packageName + ";\n\n")
                + String.join("\n", imports) + "\n\npublic class " + value(prompt, "Test name") + " {\n\n"
                + "    @Test\n    public void test() {\n"
                + "        try (Playwright playwright = Playwright.create()) {\n"
                + "            Page page = playwright.chromium().launch().newPage();\n"
                + "            page.navigate(\"" + url + "\");\n" + body + "        }\n    }\n}\n```";
    }

    private static String value(String prompt, String key) {
        Matcher matcher = Pattern.compile("(?m)^" + key + ":(.*)$").matcher(prompt);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
