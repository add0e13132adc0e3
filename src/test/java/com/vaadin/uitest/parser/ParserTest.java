/*
 * Tests Parser classes in two ways. One way answers scenario requests from a fake AI service. The
 * other serves login and view pages from a fake web server on a free local port, with the parser
 * pointed at localhost on that port. getViewHtml stores the view's HTML and base URL on the route.
 * doLogin returns the login page's HTML. With the "recursive" property set, updateTestScenarios
 * stores the HTML seen after each action.
 */
package com.vaadin.uitest.parser;

import com.vaadin.uitest.ai.services.AiAssistantParserService;
import com.vaadin.uitest.ai.services.AiMistralParserService;
import com.vaadin.uitest.base.AbstractTest;
import com.vaadin.uitest.model.UiLogin;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.model.scenario.TestScenarioStep;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ParserTest extends AbstractTest {

    /**
     * The doc string under the When step, step index 1, is that step's JavaScript, and it clicks
     * the button in VIEW_HTML.
     */
    private static final String GHERKIN = """
            Scenario: Greet
              Given the user is on the page HelloWorldView
              When the user clicks on the button with text 'Greet'
                \"""
                document.querySelector('button').click();
                \"""
              Then the user should see a paragraph with text 'Hello'""";

    /**
     * The button's onclick appends a paragraph reading Hello, which the recursive test looks for;
     * the script element is expected to be absent from the stored HTML.
     */
    private static final String VIEW_HTML = "<html><body><button onclick=\"document.body"
            + ".appendChild(document.createElement('p')).textContent = 'Hello'\">Greet</button>"
            + "<script>var ignored = 1;</script></body></html>";

    /**
     * Binding port 0 lets the OS choose a free port, which is released on close; another process
     * could take it before the fake server binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void generateTestScenarios_setsGherkinAndScenarios() throws Exception {
        List<Parser> parsers = List.of(new ParserAiAssistant(), new ParserMistral());
        // One reply is fenced and the other is plain, yet both parsers must store exactly GHERKIN,
        // so the fence is removed.
        startFakeOpenAI(AiAssistantParserService.class, "```gherkin\n" + GHERKIN + "\n```");
        startFakeOpenAI(AiMistralParserService.class, GHERKIN);
        for (Parser parser : parsers) {
            UiRoute route = getRouteJson("ui-tests.yml", "HelloWorldView");

            parser.generateTestScenarios(route);

            Assert.assertEquals(GHERKIN, route.getGherkin());
            List<TestScenarioStep> steps = route.getTestScenarios().getScenarios().get(0).getSteps();
            Assert.assertEquals("document.querySelector('button').click();", steps.get(1).getJsSnippet());
        }
    }

    @Test
    public void getViewHtml_rendersTheViewInChrome() throws Exception {
        int port = freePort();
        Thread server = startFakeWebserver(null, VIEW_HTML, port, false);
        UiRoute route = new UiRoute();
        route.setRoute("hello");

        new ParserAiAssistant("http://localhost:" + port).getViewHtml("body", null, null, route);

        // The stored HTML begins at the body element and lacks the script element from VIEW_HTML.
        Assert.assertEquals("<body><button onclick=\"document.body.appendChild(document.createElement('p'))"
                + ".textContent = 'Hello'\">Greet</button></body>", route.getHtml());
        // The base URL ends with a slash after the port.
        Assert.assertEquals("http://localhost:" + port + "/", route.getBaseUrl());
        // The server thread is stopped and joined for up to five seconds; binding the port again
        // throws BindException if the port is still held.
        closeFakeServer();
        server.join(5000);
        new ServerSocket(port).close();
    }

    @Test
    public void doLogin_thenTheViewHtml() throws Exception {
        int port = freePort();
        String loginHtml = "<html><body><form action=\"/done\"><input id=\"user\" name=\"user\">"
                + "<input id=\"pass\" name=\"pass\" type=\"password\"><button id=\"go\">Log in</button></form></body></html>";
        startFakeWebserver(loginHtml, VIEW_HTML, port, false);
        UiLogin login = new UiLogin();
        login.setUrl("http://localhost:" + port + "/login");
        login.setLoginSelector("#user");
        login.setPasswordSelector("#pass");
        login.setButtonSelector("#go");
        login.setLogin("admin");
        login.setPassword("secret");
        Parser parser = new ParserAiAssistant("http://localhost:" + port);

        // The returned HTML is the login page, checked by its user input field.
        String html = parser.doLogin(login);

        Assert.assertTrue(html.contains("<input id=\"user\" name=\"user\">"));
        UiRoute route = new UiRoute();
        route.setRoute("hello");
        // The same parser instance then reaches the view after logging in.
        parser.getViewHtml("body", null, null, route);
        Assert.assertTrue(route.getHtml().contains(">Greet</button>"));
    }

    @Test
    public void updateTestScenarios_recursive_storesTheHtmlAfterTheAction() throws Exception {
        int port = freePort();
        startFakeWebserver(null, VIEW_HTML, port, false);
        Parser parser = new ParserAiAssistant("http://localhost:" + port);
        UiRoute route = new UiRoute();
        route.setRoute("hello");
        parser.getViewHtml("body", null, null, route);
        route.setTestScenarios(TestScenarios.parse(GHERKIN));
        // The property is cleared in finally so later tests in the same JVM do not run in
        // recursive mode.
        System.setProperty("recursive", "true");
        try {
            parser.updateTestScenarios(route);
        } finally {
            System.clearProperty("recursive");
        }

        TestScenarioStep action = route.getTestScenarios().getScenarios().get(0).getSteps().get(1);
        // The stored HTML ends with the paragraph the onclick adds, so the step's JavaScript ran
        // before the HTML was read; the HTML is the failure message.
        Assert.assertTrue(action.getResultHtml(), action.getResultHtml().endsWith("<p>Hello</p>"));
    }
}
