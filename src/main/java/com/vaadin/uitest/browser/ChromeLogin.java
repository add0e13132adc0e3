/*
 * Logs into an application once in Chrome and keeps the resulting session in
 * ChromeBrowser.DATA_FOLDER, which later ChromeBrowser instances copy as their profile. Call
 * setParameters first, then doLogin. quit ends the browser and clean removes the folder; a
 * shutdown hook also deletes it at JVM exit.
 */
package com.vaadin.uitest.browser;

import com.vaadin.uitest.generator.utils.CopyUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeLogin implements BrowserLogin {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeLogin.class);

    private String url;
    private String loginSelector;
    private String passwordSelector;
    private String buttonSelector;
    private String login;
    private String password;
    private ChromeDriver driver;

    /**
     * Returns this for chaining. A null login or password skips typing into that field and forces
     * a visible browser.
     */
    public BrowserLogin setParameters(String url, String loginSelector, String passwordSelector, String buttonSelector,
                                 String login, String password) {

        this.url = url;
        this.loginSelector = loginSelector;
        this.passwordSelector = passwordSelector;
        this.buttonSelector = buttonSelector;
        this.login = login;
        this.password = password;
        return this;
    }

    public String doLogin() throws InterruptedException, IOException {
        final ChromeOptions options = new ChromeOptions();
        options.addArguments("--no-sandbox", "--test-mode", "--disable-search-engine-choice-screen");

        // Starts from an empty profile each time, so no earlier session carries into this login.
        if (ChromeBrowser.DATA_FOLDER.exists()) {
            CopyUtils.deleteDirectory(ChromeBrowser.DATA_FOLDER.toPath());
        }

        ChromeBrowser.DATA_FOLDER.mkdirs();

        // Every call registers another hook; an error while deleting at exit is ignored.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                CopyUtils.deleteDirectory(ChromeBrowser.DATA_FOLDER.toPath());
            } catch (IOException e) {
            }
        }));

        options.addArguments("user-data-dir=" + ChromeBrowser.DATA_FOLDER.getPath());

        // The same rule as ChromeBrowser's, but without the debugger check.
        boolean headless = (System.getProperty("headless") == null || Boolean.getBoolean("headless"))
                && (System.getProperty("headed") == null || !System.getProperty("headed").isEmpty()
                && !Boolean.parseBoolean(System.getProperty("headed")));

         headless = headless && this.login != null && this.password != null; // When no login and password, headful otherwise authentication is impossible

        if (headless) {
            options.addArguments("--headless");
        }

        driver = new ChromeDriver(options);

        driver.manage().window().setSize(new Dimension(1024, 800));
        driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(30));
        driver.manage().timeouts().scriptTimeout(Duration.ofSeconds(30));
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(30));

        driver.get(this.url);
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(60));
        wait.until(ExpectedConditions.jsReturnsValue(ChromeBrowser.WAIT_FOR_VAADIN_SCRIPT));

        // The login page markup is captured before any field is filled, and it is what doLogin
        // returns.
        String loginHtml = (String) driver.executeScript("return document.body.outerHTML");

        // Fields are filled strictly in order: the password only after the login, and the button
        // only after the password. A password ending in a newline submits through that key press,
        // so the button click is skipped.
        if (this.login != null && this.loginSelector != null) {
            WebElement loginElm = driver.findElement(By.cssSelector(this.loginSelector));
            if (loginElm != null) {
                loginElm.sendKeys(this.login);

                if (this.password != null && this.passwordSelector != null) {
                    WebElement passElm = driver.findElement(By.cssSelector(this.passwordSelector));
                    if (passElm != null) {
                        passElm.sendKeys(this.password);
                        if (!this.password.endsWith("\n")) {
                            if (this.buttonSelector != null) {
                                WebElement buttonElm = driver.findElement(By.cssSelector(this.buttonSelector));
                                if (buttonElm != null) {
                                    buttonElm.click();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Waits up to 60 s for the browser to leave the login URL, whether by automatic submit or
        // by someone logging in by hand in the visible window.
        wait.until(ExpectedConditions.not(ExpectedConditions.urlToBe(this.url)));
        Thread.sleep(500);
        // Session cookies have no expiry, so each one is replaced by a copy that expires ten
        // minutes from now, and Chrome keeps it in the profile on disk. For example, a JSESSIONID
        // with no expiry at 12:00 comes back set to expire at 12:10.
        for (Cookie c : driver.manage().getCookies()) {
            if (c.getExpiry() == null) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 10);
                Date date = cal.getTime();
                driver.manage().deleteCookie(c);
                c = new Cookie(c.getName(), c.getValue(), c.getDomain(), c.getPath(), date, c.isSecure(), c.isHttpOnly(), c.getSameSite());
                driver.manage().addCookie(c);
            }
        }
        return loginHtml;
    }

    /**
     * Ends the browser and its driver; the profile folder stays in place for ChromeBrowser to copy.
     */
    public void quit() {
        driver.quit();
    }

    public void clean() {
        if (ChromeBrowser.DATA_FOLDER.exists()) {
            try {
                CopyUtils.deleteDirectory(ChromeBrowser.DATA_FOLDER.toPath());
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
}
