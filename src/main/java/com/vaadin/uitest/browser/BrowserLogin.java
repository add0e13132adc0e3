package com.vaadin.uitest.browser;

import java.io.IOException;

/**
 * Logs into an application in a browser, so that browsers started later share the session.
 */
public interface BrowserLogin {

    BrowserLogin setParameters(String url, String loginSelector, String passwordSelector,
            String buttonSelector, String login, String password);

    /**
     * Logs in and returns the HTML of the login page.
     */
    String doLogin() throws InterruptedException, IOException;

    void quit();
}
