/*
 * Edits a Maven pom in place so that generated Playwright for Java tests can build and run.
 * addTestDependencies parses the pom into a DOM and adds the Playwright dependency and an it
 * profile when they are missing. The it profile also starts and stops the application when the pom
 * mentions Spring Boot's group. Each snippet is a text constant that is parsed and imported into
 * the pom's document. The file is written back only when something was added.
 */
package com.vaadin.uitest.generator.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and edits the pom.xml of the project the tests are written for.
 */
public class MvnUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(MvnUtils.class);

    /**
     * Parsed on its own by append, so it must stay one well-formed root element.
     */
    private static final String PLAYWRIGHT_DEPENDENCY = """
            <dependency>
                <groupId>com.microsoft.playwright</groupId>
                <artifactId>playwright</artifactId>
                <version>1.64.0</version>
                <scope>test</scope>
            </dependency>""";

    /**
     * Put into IT_PROFILE's %s by formatted; an empty string there leaves failsafe as the
     * profile's only plugin.
     */
    private static final String SPRING_BOOT_PLUGIN = """
            <plugin>
                <groupId>org.springframework.boot</groupId>
                <artifactId>spring-boot-maven-plugin</artifactId>
                <executions>
                    <execution>
                        <id>start-app</id>
                        <goals><goal>start</goal></goals>
                    </execution>
                    <execution>
                        <id>stop-app</id>
                        <goals><goal>stop</goal></goals>
                    </execution>
                </executions>
            </plugin>""";

    /**
     * The %s must stay the only format specifier; a literal percent sign in this text would have
     * to be written as %%.
     */
    private static final String IT_PROFILE = """
            <profile>
                <id>it</id>
                <build>
                    <plugins>
                        %s
                        <plugin>
                            <groupId>org.apache.maven.plugins</groupId>
                            <artifactId>maven-failsafe-plugin</artifactId>
                            <version>3.5.4</version>
                            <executions>
                                <execution>
                                    <goals>
                                        <goal>integration-test</goal>
                                        <goal>verify</goal>
                                    </goals>
                                </execution>
                            </executions>
                        </plugin>
                    </plugins>
                </build>
            </profile>""";

    /**
     * A project is a Spring Boot one when its pom names Spring Boot's group.
     */
    public static boolean isSpringBootProject(String pomPath) {
        try {
            // A plain substring test on the raw text, so the group counts wherever it appears:
            // parent, dependency, plugin or comment.
            return Files.readString(Path.of(pomPath)).contains("<groupId>org.springframework.boot</groupId>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adds the Playwright test dependency and a profile {@code it} that runs the integration tests
     * with maven-failsafe-plugin; in a Spring Boot project the profile starts the application
     * before them and stops it after. What is already there is left as it is, and a pom that
     * needs nothing is not written.
     */
    public static void addTestDependencies(String pomPath) {
        File pom = new File(pomPath);
        try {
            // The default factory is not namespace-aware, and getOrAddChild matches getNodeName,
            // which is the tag as written.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom);
            Element project = doc.getDocumentElement();
            boolean changed = false;
            // Only direct children of project are looked at, so a dependencies element inside
            // dependencyManagement or a profile is not reused; a missing one is appended at the
            // end of project.
            Element dependencies = getOrAddChild(project, "dependencies");
            // hasChild searches all descendants, so an artifactId of playwright anywhere below
            // dependencies, even inside an exclusion, counts as present.
            if (!hasChild(dependencies, "artifactId", "playwright")) {
                append(dependencies, PLAYWRIGHT_DEPENDENCY);
                changed = true;
            }
            Element profiles = getOrAddChild(project, "profiles");
            // Any id element below profiles counts, so an execution id of it inside some other
            // profile also blocks the add.
            if (!hasChild(profiles, "id", "it")) {
                append(profiles, IT_PROFILE.formatted(isSpringBootProject(pomPath) ? SPRING_BOOT_PLUGIN : ""));
                changed = true;
            }
            // An unchanged pom is left untouched on disk.
            if (changed) {
                // The default transformer writes the whole DOM back over the same file.
                TransformerFactory.newInstance().newTransformer()
                        .transform(new DOMSource(doc), new StreamResult(pom));
                LOGGER.info("Added the test dependencies to {}", pomPath);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot edit " + pomPath, e);
        }
    }

    private static Element getOrAddChild(Element parent, String name) {
        // Walks only the direct children, including text and comment nodes; their names start with
        // #, so they never match.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        Element child = parent.getOwnerDocument().createElement(name);
        // A new element goes after all existing content of the parent.
        parent.appendChild(child);
        return child;
    }

    private static boolean hasChild(Element parent, String tag, String text) {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // The text is trimmed, so surrounding whitespace is ignored; the comparison is
            // case-sensitive.
            if (text.equals(nodes.item(i).getTextContent().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh builder parses the snippet into its own document. importNode then deep-copies it,
     * because DOM refuses to append a node that belongs to another document.
     */
    private static void append(Element parent, String xml) throws Exception {
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        parent.appendChild(parent.getOwnerDocument().importNode(element, true));
    }
}
