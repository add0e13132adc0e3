package com.vaadin.uitest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a views file: the views of an application and, when the application needs one,
 * its login.
 */
public class UiModel {

    private List<UiRoute> views = new ArrayList<>();
    private UiLogin login;

    public List<UiRoute> getViews() {
        return views;
    }

    public void setViews(List<UiRoute> views) {
        this.views = views;
    }

    public UiLogin getLogin() {
        return login;
    }

    public void setLogin(UiLogin login) {
        this.login = login;
    }
}
