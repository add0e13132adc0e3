/*
 * Holds the Playwright test import statements that generated snippets declare; assertion snippets
 * attach EXPECT.
 */
package com.vaadin.uitest.codesnippetgeneration;

public class PlaywrightNodeImports {
    public static final String EXPECT = "import { expect } from '@playwright/test';";
    public static final String TEST = "import { test } from '@playwright/test';";
}
