package com.vaadin.uitest.browser;

import java.util.List;

/**
 * A browser that renders pages and returns their HTML.
 */
public interface Browser {

    /**
     * Opens the URL, runs the scripts in order and returns the HTML of the page's body.
     */
    String getHTMLContent(String url, List<String> jsUiActions);

    /**
     * Opens the URL and returns the HTML of the element the CSS selector finds, or of the body.
     */
    String getHTMLContent(String url, String selector);

    void close();
}
