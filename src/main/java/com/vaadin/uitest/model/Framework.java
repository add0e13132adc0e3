package com.vaadin.uitest.model;

/**
 * The web framework a view is written with, as named by the {@code framework} value of a views
 * file.
 */
public enum Framework {
    FLOW("flow"), HILLA("hilla");

    private final String value;

    Framework(String value) {
        this.value = value;
    }

    /**
     * Returns the framework whose value matches, ignoring case, or null when none does.
     */
    public static Framework getByValue(String value) {
        for (Framework framework : values()) {
            if (framework.value.equalsIgnoreCase(value)) {
                return framework;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
