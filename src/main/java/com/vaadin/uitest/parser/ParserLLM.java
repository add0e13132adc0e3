package com.vaadin.uitest.parser;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.utils.PromptUtils;
import com.vaadin.uitest.browser.Browser;
import com.vaadin.uitest.browser.BrowserLogin;
import com.vaadin.uitest.browser.ChromeBrowser;
import com.vaadin.uitest.browser.ChromeLogin;
import com.vaadin.uitest.model.Framework;
import com.vaadin.uitest.model.UiRoute;
import com.vaadin.uitest.model.scenario.TestScenario;
import com.vaadin.uitest.model.scenario.TestScenarioStep;
import com.vaadin.uitest.model.scenario.TestScenarioStepType;
import com.vaadin.uitest.model.scenario.TestScenarios;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ParserLLM<T extends LLMService> implements Parser {

	private static final Logger LOGGER = LoggerFactory.getLogger(ParserLLM.class);

	protected final String baseUrl;

	public ParserLLM() {
		this(null);
	}

	public ParserLLM(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	abstract T getService();


	/**
	 * Generate {@link UiRoute} Gherkin scenario definition.
	 *
	 * @param view {@link UiRoute}
	 */
	@SuppressWarnings("java:S2629")
	// S2629: Invoke method(s) only conditionally
	public void generateTestScenarios(UiRoute view) {
		final AiArguments aiArguments = new AiArguments();
		aiArguments.setSource(view.getSource());
		aiArguments.setHtml(view.getHtml());
		aiArguments.setFramework(Framework.getByValue(view.getFramework()));
		aiArguments.setModel(getService().getModel());
		
		// Set prompt
		final String prompt = getService().getPromptTemplate(aiArguments);
		aiArguments.setPrompt(prompt);

		LOGGER.info("Parsing the view {} ({}) Source: {} Bytes - {} Words, Html: {} Bytes - {} Words, Prompt: {} Bytes - {} Words",
			view.getSimpleName(), view.getRoute(),
			view.getSource().length(), view.getSource().split("[^\\w]+").length,
			view.getHtml().length(), view.getHtml().split("[^\\w]").length,
			prompt.length(), prompt.split("[^\\w]+").length);

		final String resp = getService().getGeneratedResponse(aiArguments);
		view.setGherkin(resp);

		final TestScenarios testScenarios = TestScenarios.parse(resp);
		view.setTestScenarios(testScenarios);
	}

	/**
	 * Use the {@link #baseUrl} and a CSS (body) selector to get the
	 * {@link UiRoute} HTML. This renders the UI and get the browser HTML.
	 *
	 * @param cssSelector CSS (body) selector
	 * @param loginHtml   login HTML
	 * @param loginRoute  login route
	 * @param view        {@link UiRoute}
	 */
	public void getViewHtml(String cssSelector, String loginHtml, String loginRoute, UiRoute view) {
		if (baseUrl != null) {
			final String url = baseUrl + "/" + view.getRoute();
			LOGGER.info("Getting Html for view={} from url={}", view.getClassName(), url);

			Browser chromeBrowser = getBrowser();

			try {
				String html = url.equals(loginRoute) ? loginHtml : chromeBrowser.getHTMLContent(url, cssSelector);
				html = PromptUtils.cleanHtml(html);

				view.setHtml(html);
				view.setBaseUrl(baseUrl + "/");
			} finally {
				chromeBrowser.close();
			}
		}
	}

	/**
	 * Visit the {@link UiRoute} and execute the actions of each test
	 * scenario, get the resulting HTML.
	 *
	 * @param view {@link UiRoute}
	 * @return {@link UiRoute}
	 */
	public UiRoute updateTestScenarios(UiRoute view) {
		if (baseUrl == null || !Boolean.getBoolean("recursive")) {
			return view;
		}

		final String url = view.getBaseUrl() + view.getRoute();
		final String initialDomState = view.getHtml();

		view.getTestScenarios().getScenarios()
			.forEach(testScenario -> updateGherkinScenario(url, initialDomState, testScenario,
				Framework.getByValue(view.getFramework())));

		return view;
	}

	/**
	 * Visit the url, execute the action steps and set the HTML after executing
	 * them as the result HTML of the action step.
	 *
	 * @param url               {@code String}
	 * @param initialDomState   {@code String}
	 * @param gherkinTestScenario {@link TestScenario}
	 * @param framework         {@link Framework}
	 */
	@SuppressWarnings("java:S2629")
	// S2629: Invoke method(s) only conditionally
	protected void updateGherkinScenario(String url, String initialDomState,
										 TestScenario gherkinTestScenario,
										 Framework framework) {

		// Get the actionStep and the asserts
		TestScenarioStep action = gherkinTestScenario.getSteps().stream()
			.filter(s -> s.getType() == TestScenarioStepType.ACTION)
			.findAny().orElse(null);

		TestScenarioStep assertion = gherkinTestScenario.getSteps().stream()
			.filter(s -> s.getType() == TestScenarioStepType.ASSERTION)
			.findAny().orElse(null);

		if (assertion == null || action == null) {
			// If no result -> skip
			return;
		}

		// Initialize browser
		Browser browser = getBrowser();

		List<String> scripts = new ArrayList<>();

		try {
			// Execute actions
			LOGGER.info("Executing action in the view: {}", gherkinTestScenario);

			scripts = gherkinTestScenario.getSteps().stream()
				.filter(s -> s.getJsSnippet() != null && s.getType() == TestScenarioStepType.ACTION)
				.map(TestScenarioStep::getJsSnippet)
				.collect(Collectors.toList());

			String result = browser.getHTMLContent(url, scripts);
			action.setResultHtml(PromptUtils.cleanHtml(result));

		} catch (Exception e) {
			LOGGER.error("!! Ignoring action, Exception when visiting URL={} JS={} {}", url, scripts, String.valueOf(e.getMessage()).split("\\R")[0]);
		} finally {
			browser.close();
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public BrowserLogin getBrowserLogin() {
		return new ChromeLogin();
	}

	public Browser getBrowser() {
		return new ChromeBrowser();
	}
}
