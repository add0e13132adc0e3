/*
 * Checks that PromptUtils strips prompt input of parts a model does not need: markup noise from
 * HTML, and package, import and comment lines from Java and TypeScript.
 */
package com.vaadin.uitest.ai.utils;

import com.vaadin.uitest.model.Framework;

import org.junit.Assert;
import org.junit.Test;

public class PromptUtilsTest {

    @Test
    public void cleanHtml_dropsScriptsStylesSvgAndComments() {
        String html = "<div>\n  <script type=\"module\">go();</script><STYLE>p {}</STYLE>"
                + "<svg><path d=\"M0\"/></svg><!-- note -->\n\n  <p>Hi   there</p>\n</div>";

        // Script, style (in any case), svg and comments go, and each whitespace run, newlines
        // included, becomes one space.
        Assert.assertEquals("<div> <p>Hi there</p> </div>", PromptUtils.cleanHtml(html));
    }

    @Test
    public void cleanSourceCode_dropsPackageImportsAndComments() {
        String java = """
                package com.example;

                import java.util.List;
                /** A view. */
                public class View { // the view
                    String url = "http://localhost";
                }
                """;
        // Indentation and the // inside the string survive while the trailing comment and the
        // space before it go.
        Assert.assertEquals("public class View {\n    String url = \"http://localhost\";\n}",
                PromptUtils.cleanSourceCode(java, Framework.FLOW));

        String typeScript = """
                import {
                  Button,
                  TextField,
                } from '@vaadin/react-components';
                import './styles.css';
                // The view
                export default function View() {}
                """;
        Assert.assertEquals("export default function View() {}",
                PromptUtils.cleanSourceCode(typeScript, Framework.HILLA));
    }
}
