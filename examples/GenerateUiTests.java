/*
 * Example: writes a Playwright test for each view of a views file with a chat model.
 *
 * java -cp target/classes:<dependency classpath> examples/GenerateUiTests.java <AiAssistant|Mistral> <project folder> [views file]
 *
 * Flow views get a Playwright for Java test under <project folder>/src/test/java, Hilla views a
 * Playwright Test spec under <project folder>/src/test; the project's pom.xml or package.json gets
 * the test dependencies. The views file defaults to src/test/resources/ui-tests.yml.
 */

import com.vaadin.uitest.TestCodeGenerator;
import com.vaadin.uitest.generator.Generator;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.TestFramework;
import com.vaadin.uitest.model.UiModel;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.parser.Parser;

import java.io.File;
import java.nio.file.Files;

public class GenerateUiTests {

    public static void main(String[] args) throws Exception {
        String implementation = args[0];
        File project = new File(args[1]);
        File viewsFile = new File(args.length > 2 ? args[2] : "src/test/resources/ui-tests.yml");
        UiModel model = Generator.parseJson(viewsFile);

        for (UiRoute route : model.getViews()) {
            if (route.getSource() == null) {
                route.setSource(Files.readString(new File(viewsFile.getParentFile(), route.getFile()).toPath()));
            }
            boolean hilla = Framework.getByValue(route.getFramework()) == Framework.HILLA;
            TestFramework testFramework = hilla ? TestFramework.PLAYWRIGHT_NODE : TestFramework.PLAYWRIGHT_JAVA;
            File testFolder = new File(project, hilla ? "src/test" : "src/test/java");
            route.computeTestName(testFolder, testFramework);
            TestCodeGenerator.addTestDependencies(route, project.getPath(), testFolder.getPath());

            String baseUrl = route.getBaseUrl() == null ? null : route.getBaseUrl().replaceAll("/+$", "");
            Parser parser = TestCodeGenerator.getParserImplementation(implementation, baseUrl);
            if (route.getHtml() == null) {
                if (model.getLogin() != null) {
                    parser.doLogin(model.getLogin());
                }
                parser.getViewHtml("body", null, null, route);
            }
            parser.generateTestScenarios(route);

            Generator generator = TestCodeGenerator.getGeneratorImplementation(implementation);
            generator.writeTestFile(route, generator.generateTest(route, model.getLogin(), testFramework));
            System.out.println("Wrote " + route.getTestfile());
        }
    }
}
