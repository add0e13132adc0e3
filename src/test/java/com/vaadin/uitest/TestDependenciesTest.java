/*
 * Checks that TestCodeGenerator.addTestDependencies adds the Playwright dependencies for a Node
 * and a Java test to a copied project, and that running it again leaves package.json and pom.xml
 * unchanged; also checks that unknown service names are refused.
 */
package com.vaadin.uitest;

import com.vaadin.uitest.base.AbstractTest;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiRoute;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Assert;
import org.junit.Test;

public class TestDependenciesTest extends AbstractTest {

    @Test
    public void addTestDependencies_nodeAndJava_secondCallChangesNothing() throws Exception {
        // Works on copies in a temporary folder so the shared test project is never modified.
        Path project = Files.createTempDirectory("project");
        for (String file : new String[] { "pom.xml", "package.json" }) {
            Files.copy(Path.of(TEST_PROJECT_FOLDER, file), project.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        UiRoute node = getRouteJson("ui-tests.yml", "AboutView");
        // The Node test goes straight into src/test as AboutView.spec.ts, while the Java test
        // lands in the package folders under src/test/java; the parent of each test file is passed
        // as the test folder.
        node.computeTestName(project.resolve("src/test").toFile(), TestFramework.PLAYWRIGHT_NODE);
        UiRoute java = getRouteJson("ui-tests.yml", "HelloWorldView");
        java.computeTestName(project.resolve("src/test/java").toFile(), TestFramework.PLAYWRIGHT_JAVA);

        for (UiRoute route : new UiRoute[] { node, java }) {
            TestCodeGenerator.addTestDependencies(route, project.toString(), new File(route.getTestfile()).getParent());
        }
        String packageJson = Files.readString(project.resolve("package.json"));
        String pom = Files.readString(project.resolve("pom.xml"));
        Assert.assertTrue(packageJson.matches("(?s).*\"devDependencies\" : \\{[^}]*\"@playwright/test\" : \"\\^1\\.64\\.0\".*"));
        Assert.assertTrue(pom.contains("<artifactId>playwright</artifactId>"));
        Assert.assertTrue(pom.contains("<id>it</id>"));
        Assert.assertFalse(pom.contains("spring-boot-maven-plugin"));

        // A second round over the same routes must find everything already present and write
        // identical files.
        for (UiRoute route : new UiRoute[] { node, java }) {
            TestCodeGenerator.addTestDependencies(route, project.toString(), new File(route.getTestfile()).getParent());
        }
        Assert.assertEquals(packageJson, Files.readString(project.resolve("package.json")));
        Assert.assertEquals(pom, Files.readString(project.resolve("pom.xml")));
    }

    @Test
    public void unknownImplementation_isRefused() {
        // Refused whatever the second argument, here null.
        Assert.assertThrows(IllegalArgumentException.class,
                () -> TestCodeGenerator.getParserImplementation("Gemini", null));
        Assert.assertThrows(IllegalArgumentException.class,
                () -> TestCodeGenerator.getGeneratorImplementation("Gemini"));
    }
}
