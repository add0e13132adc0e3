package com.vaadin.uitest.ai.utils;

import com.vaadin.uitest.model.Framework;

/**
 * Shrinks what goes into a prompt to what the model needs.
 */
public class PromptUtils {

    /**
     * Drops script, style and svg blocks and comments, and turns each run of white space into one
     * space.
     */
    public static String cleanHtml(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)<(script|style|svg)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?s)<!--.*?-->", "")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Drops comments, the package and import lines of Java ({@code FLOW}) or the import
     * statements of TypeScript ({@code HILLA}), and blank lines.
     */
    public static String cleanSourceCode(String source, Framework framework) {
        if (source == null) {
            return null;
        }
        String code = source.replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("(?m)(^|\\s+)//.*$", "");
        if (framework == Framework.FLOW) {
            code = code.replaceAll("(?m)^\\s*(package|import)\\s[^;]*;", "");
        } else if (framework == Framework.HILLA) {
            code = code.replaceAll("(?m)^\\s*import\\b[^;'\"]*['\"][^'\"]*['\"];?", "");
        }
        return code.replaceAll("(?m)^\\s*\\R", "").trim();
    }
}
