/*
 * Base class for the UI test-generation tests. It supplies Assume-style guards that print why a
 * test is skipped, plus fixture loading. It also provides two fakes: a small HTTP server on a
 * background thread, and a Mockito spy that replaces an LLM service with canned responses. Loading
 * resolves a model file from the classpath first, falls back to a filesystem path, and fills in
 * each route's source from files next to the model. The fakes keep their thread, socket and spy
 * registration in instance or locator state, which closeFakeServer tears down after every test, so
 * an instance is not meant for concurrent use.
 */
package com.vaadin.uitest.base;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.utils.KeysUtils;
import com.vaadin.uitest.browser.ChromeBrowser;
import com.vaadin.uitest.generator.Generator;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.parser.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

@NotThreadSafe
public abstract class AbstractTest {
    public static final String TEST_PROJECT_FOLDER = "target/test-classes/project-to-test/";

    public static final String TEST_PROJECT_TEST_SOURCES = TEST_PROJECT_FOLDER
            + "src/test/java";

    public static final String REFERENCES_FOLDER = TEST_PROJECT_FOLDER + File.separator
            + "test-references";

    /**
     * JUnit fills this with the running test method's name, which the skip messages print.
     */
    @Rule
    public TestName name = new TestName();
    private Thread serverThread;
    /**
     * Volatile because it is assigned on the server thread and closed from the test thread in
     * closeFakeServer.
     */
    private volatile ServerSocket serverSocket;
    /**
     * Header lines of the last non-empty request the fake web server received, set from the server
     * thread.
     */
    protected String request;

    @After
    public void closeFakeServer() throws Exception {
        // Resets the service locator after every test, undoing any spy registered by
        // startFakeOpenAI.
        LLMService.ServiceLocator.reset(null);

        if (serverThread != null) {
            // Interrupt only sets a flag that the server loop checks between connections; a thread
            // blocked in accept is released by closing the socket below, which makes accept throw.
            serverThread.interrupt();
            serverThread = null;
        }
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    protected boolean isTokenSet() {
        // A null key counts as unset, so the caller's Assume skips the test instead of failing it.
        boolean hasToken = KeysUtils.getOpenAiKey() != null;
        if (!hasToken) {
            System.out.println(" !! " + this.getClass().getSimpleName() + ":"
                    + this.name.getMethodName()
                    + " test ignored because OPENAI_TOKEN is undefined. !!");
        }
        return hasToken;
    }

    protected boolean isPineconeKeySet() {
        // Both the key and the URL must be present.
        final boolean ret = KeysUtils.getPineconeKey() != null
                && KeysUtils.getPineconeUrl() != null;
        if (!ret) {
            System.out.println(" !! " + this.getClass().getSimpleName() + ":"
                    + this.name.getMethodName()
                    + " test ignored because PINECONE_API_KEY and/or PINECONE_API_URL is undefined. !!");
        }
        return ret;
    }

    protected boolean isBrowserRunning() {
        boolean browserRunning = ChromeBrowser.isServerRunning("http://localhost:8080");
        if (!browserRunning) {
            System.out.println(" !! " + this.getClass().getSimpleName() + ":"
                    + this.name.getMethodName()
                    + " test ignored because APP is not running in port 8080 !!");
        }
        return browserRunning;
    }

    protected boolean isRealCallsEnabled() {
        // Presence is enough: any value of the environment variable or the system property enables
        // real calls, even an empty one.
        boolean realCalls = System.getenv().containsKey("enableRealCalls")
                || System.getProperty("enableRealCalls") != null;
        if (!realCalls) {
            System.out.println(" !! " + this.getClass().getSimpleName() + ":"
                    + this.name.getMethodName()
                    + " test ignored because enableRealCalls is not set !!");
        }
        return realCalls;
    }

    protected Thread startFakeWebserver(String loginHtml, String viewHtml, int port, boolean debug)
            throws Exception {
        // The socket is bound on the new thread, so it may not be listening yet when this method
        // returns.
        serverThread = new Thread(() -> {
            try {
                serverSocket = new ServerSocket(port);
                // With loginHtml given, the first served connection gets the login page and every
                // later one gets the view page.
                if (loginHtml != null) {
                    accept(serverSocket, loginHtml, debug);
                }
                // The loop ends only when the interrupt flag is seen between connections or when
                // accept throws after the socket is closed; any exception is rethrown unchecked on
                // this thread.
                while (!Thread.currentThread().isInterrupted()) {
                    accept(serverSocket, viewHtml, debug);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        serverThread.start();

        return serverThread;
    }

    /**
     * Serves one connection: it reads the request headers, answers with the page or with a 404 for
     * the favicon, then closes the client socket.
     */
    private void accept(ServerSocket socket, String htmlContent, boolean debug)
            throws IOException {
        final Socket clientSocket = socket.accept();

        final OutputStream output = clientSocket.getOutputStream();

        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(clientSocket.getInputStream()));

        String request = "";
        String line;
        // Reads only up to the blank line that ends the headers, so any request body is ignored.
        while ((line = reader.readLine()) != null && !line.isBlank()) {
            request += line + "\n";
        }
        // A connection that sends no header lines, for example one closed at once, is closed
        // without a response and leaves this.request unchanged.
        if (request.isBlank()) {
            if (debug) {
                System.out.println("\n !>> REQUEST EMPTY !\n");
            }
            clientSocket.close();
            return;
        } else {
            this.request = request;
            if (debug) {
                System.out.println("\n +>> REQUEST:\n"
                        + request);
            }
        }

        final String response;
        // Browsers ask for the favicon on their own, and the 404 stops that request from getting
        // the HTML page.
        if (request.contains("/favicon.ico")) {
            response = "HTTP/1.1 404 Not Found\r\n\r\n";
        } else {
            // Content-Length counts UTF-8 bytes, not chars: "é" is one char but two bytes, so a
            // char count would cut the body short.
            response = "HTTP/1.1 200 OK\r\n"
                    + "Content-Type: text/html\r\n"
                    + "Connection: close \r\n"
                    + "Content-Length: " + htmlContent.getBytes(StandardCharsets.UTF_8).length + "\r\n"
                    + "\r\n" + htmlContent;
        }

        if (debug) {
            System.out.println(" ->> RESPONSE:\n" + response);
        }

        output.write(response.getBytes(StandardCharsets.UTF_8));
        output.flush();

        clientSocket.close();

        // After a favicon request, another connection is served at once with the same page. This
        // way, when loginHtml is set, the favicon does not use up the login response.
        if (request.contains("favicon")) {
            accept(socket, htmlContent, debug);
        }
    }

    protected void startFakeOpenAI(final Class<? extends LLMService> clazz,
            String... responses) throws Exception {
        // Clears this class in the locator before a fresh instance is created and replaced by the
        // spy.
        LLMService.ServiceLocator.reset(clazz);

        final LLMService service = LLMService.ServiceLocator.createService(clazz);
        final LLMService spy = Mockito.spy(service);

        // Code that gets the service through the locator now receives the stubbed spy.
        LLMService.ServiceLocator.setService(clazz, spy);
        // Returns the configured responses in order, one for each call to the service
        Mockito.doAnswer(new Answer<String>() {
            // One counter per startFakeOpenAI call, shared by every requestAI call on this spy.
            int c = 0;

            @Override
            public String answer(InvocationOnMock invocation) throws Throwable {
                // Example: with responses {"A"}, the first call returns A and the second throws,
                // reporting request #2 and 1 configured response.
                if (c >= responses.length) {
                    throw new IllegalArgumentException(
                            "FakeOpenAI received request #" + (c + 1)
                                    + ", but it was only configured for "
                                    + responses.length);
                }

                return responses[c++];
            }
        }).when(spy).requestAI(Mockito.any(AiArguments.class));
    }

    protected UiModel loadModel(final String fileName) throws Exception {
        URL res = this.getClass().getClassLoader().getResource(fileName);
        // A classpath hit lets tests pass a resource name such as ui-tests.yml; otherwise the name
        // is used as a filesystem path, such as the absolute views.yml path.
        File jsonFile = res == null ? new File(fileName) : new File(res.toURI());
        File project = jsonFile.getParentFile();
        UiModel model = Generator.parseJson(jsonFile);

        for (UiRoute route : model.getViews()) {
            // Routes that already have source keep it; the others read, as UTF-8, the file named
            // by getFile relative to the model file's folder.
            if (route.getSource() == null) {
                File srcFile = new File(project, route.getFile());
                route.setSource(
                        Files.readString(srcFile.toPath(), StandardCharsets.UTF_8));
            }
        }

        return model;
    }

    protected UiRoute getRouteJson(String fileName, String className)
            throws Exception {
        final UiModel model = loadModel(fileName);

        return getRouteFromModel(model, className);
    }

    protected void visitHtmlViews(UiModel model, Parser parser,
            boolean forceVisit) {
        // Logs in once, before any view is fetched.
        if (model.getLogin() != null) {
            parser.doLogin(model.getLogin());
        }
        for (UiRoute route : model.getViews()) {
            // Unless forceVisit is set, routes whose HTML is already non-blank are skipped; null
            // or blank HTML means the route is visited.
            if (!forceVisit && route.getHtml() != null
                    && !route.getHtml().isBlank()) {
                continue;
            }

            parser.getViewHtml("body", null, null, route);
        }
    }

    protected UiRoute getRouteFromModel(UiModel model, String className)
            throws Exception {
        for (UiRoute route : model.getViews()) {
            // Substring match: HelloWorldView also matches any class name that contains it, and
            // the first such route in model order wins; null is returned when none matches.
            if (route.getClassName().contains(className)) {
                return route;
            }
        }

        return null;
    }

    protected String readTestFileContent(String filePath) throws IOException {
        // The path is relative to the fixture project folder, not the working directory.
        return Files.readString(new File(TEST_PROJECT_FOLDER, filePath).toPath(),
                StandardCharsets.UTF_8);
    }

}
