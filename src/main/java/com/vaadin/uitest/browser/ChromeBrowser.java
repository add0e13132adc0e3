/*
 * Drives a local Chrome through Selenium to fetch the rendered HTML of Vaadin pages. If
 * DATA_FOLDER exists, each instance copies it into its own numbered profile directory. It then
 * opens pages, waits until Vaadin reports no active client, and returns body markup. close quits
 * the driver and deletes that copy.
 */
package com.vaadin.uitest.browser;

import com.vaadin.uitest.generator.utils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeBrowser implements Browser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeBrowser.class);
    /**
     * Runs headless unless a jdwp debugger agent is on the JVM command line, headless is set to
     * anything but true, or headed is empty or true. For example, -Dheaded=false still runs
     * headless.
     */
    private static final boolean headless =
            !ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp")
                    && (System.getProperty("headless") == null || Boolean.getBoolean("headless"))
                    && (System.getProperty("headed") == null || !System.getProperty("headed").isEmpty()
                    && !Boolean.parseBoolean(System.getProperty("headed")));
    /**
     * Returns false while any Flow client is active or the dev server is not yet loaded, and true
     * otherwise, including on non-Vaadin pages. Waits keep polling until it returns true.
     */
    static String WAIT_FOR_VAADIN_SCRIPT =
            "if (window.Vaadin && window.Vaadin.Flow && window.Vaadin.Flow.clients) {"
                    + "  var clients = window.Vaadin.Flow.clients;"
                    + "  for (var client in clients) {"
                    + "    if (clients[client].isActive()) { "
                    + "      return false;"
                    + "    }"
                    + "  }"
                    + "  return true;"
                    + "} else if (window.Vaadin && window.Vaadin.Flow && window.Vaadin.Flow.devServerIsNotLoaded) {"
                    + "  return false;"
                    + "} else {"
                    + "  return true;"
                    + "}";

    public static File DATA_FOLDER =
            new File(new File(System.getProperty("java.io.tmpdir")), "ui-test-generator-data-folder");

    /**
     * Shared by all instances; the synchronized increment gives each browser a distinct suffix.
     */
    private static int count = 0;

    private static synchronized int increaseCounter() {
        return count++;
    }

    private final ChromeDriver driver;
    private final File data;

    public ChromeBrowser() {
        final ChromeOptions options = new ChromeOptions();

        options.addArguments("--no-sandbox", "--test-mode", "--disable-search-engine-choice-screen");

        if (headless) {
            options.addArguments("--headless");
        }

        if (DATA_FOLDER.exists()) {
            // The suffix is appended to the folder name, which gives a sibling directory such as
            // ui-test-generator-data-folder0 rather than a subfolder. A stale directory of that
            // name is removed before the fresh copy. Copy errors are only logged.
            data = new File(DATA_FOLDER.getAbsolutePath() + increaseCounter());
            try {
                options.addArguments("user-data-dir=" + data.getPath());
                if (data.exists()) {
                    CopyUtils.deleteDirectory(data.toPath());
                }
                copyDirectory(DATA_FOLDER.toPath(), data.toPath());
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        } else {
            data = null;
        }
        // Timeouts are short: 5 s for page load, 2 s for scripts and for element lookups.
        driver = new ChromeDriver(options);
        driver.manage().window().setSize(new Dimension(1024, 800));
        driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(5));
        driver.manage().timeouts().scriptTimeout(Duration.ofSeconds(2));
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(2));
    }

    public String getHTMLContent(final String url) {
        return getHTMLContent(url, Collections.emptyList());
    }

    @Override
    public String getHTMLContent(String url, List<String> jsUiActions) {

        goToUrl(url);

        // The scripts run in list order once the page is ready, and the HTML is read after all of
        // them have returned.
        jsUiActions.forEach(driver::executeScript);
        return (String) driver.executeScript("return document.body.innerHTML");
    }

    @Override
    public String getHTMLContent(String url, String selector) {
        goToUrl(url);
        // The selector is passed as a script argument, not concatenated into the script
        return (String) driver.executeScript("return document.body" +
                ((selector != null && !"body".equals(selector)) ? ".querySelector(arguments[0])" : "")
                + ".outerHTML", selector);
    }

    /**
     * Waits up to 60 s for WAIT_FOR_VAADIN_SCRIPT to return true, then pauses half a second. An
     * interrupt during the pause is swallowed.
     */
    private void goToUrl(String url) {
        driver.get(url);

        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(60));
        wait.until(ExpectedConditions.jsReturnsValue(WAIT_FOR_VAADIN_SCRIPT));

        try {
            // Short extra pause once the page reports ready
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // no-op
        }
    }

    @Override
    public void close() {
        driver.quit();
        // The driver is quit before the profile copy is deleted, so Chrome is no longer using
        // those files.
        if (data != null && data.exists()) {
            try {
                CopyUtils.deleteDirectory(data.toPath());
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Walks the tree, creating each directory under target at the same relative path and
     * overwriting files that already exist.
     */
    private static void copyDirectory(Path source, Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(target.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Starts a full browser just for the check. The result is true only if the body has content,
     * any exception counts as not running, and the browser is always closed.
     */
    public static Boolean isServerRunning(String url) {
        ChromeBrowser browser =  new ChromeBrowser();
        try{
            String resp = browser.getHTMLContent(url);
            return resp != null && !resp.isEmpty();
        }
        catch (Exception e)
        {
            return false;
        }
        finally {
            browser.close();
        }
    }


}
