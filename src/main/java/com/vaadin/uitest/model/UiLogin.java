/*
 * Carries the login entry of a views file as six plain strings with no checks; Parser.doLogin
 * hands them to BrowserLogin.setParameters in the order url, login selector, password selector,
 * button selector, login, password.
 */
package com.vaadin.uitest.model;

/**
 * The login entry of a views file: the login page, the CSS selectors of its fields and button, and
 * the credentials to type in.
 */
public class UiLogin {

    /**
     * Each field stays null until its setter runs, and doLogin passes such nulls on unchanged.
     */
    private String url;
    private String loginSelector;
    private String passwordSelector;
    private String buttonSelector;
    /**
     * The credentials go to the browser login together with the selectors; this class neither
     * hides nor checks them.
     */
    private String login;
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoginSelector() {
        return loginSelector;
    }

    public void setLoginSelector(String loginSelector) {
        this.loginSelector = loginSelector;
    }

    public String getPasswordSelector() {
        return passwordSelector;
    }

    public void setPasswordSelector(String passwordSelector) {
        this.passwordSelector = passwordSelector;
    }

    public String getButtonSelector() {
        return buttonSelector;
    }

    public void setButtonSelector(String buttonSelector) {
        this.buttonSelector = buttonSelector;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
