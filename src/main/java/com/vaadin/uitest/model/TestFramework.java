package com.vaadin.uitest.model;

/**
 * The test frameworks a UI test can be written for.
 */
public enum TestFramework {
    PLAYWRIGHT_JAVA, PLAYWRIGHT_NODE, TEST_BENCH
}
