/*
 * The generator service of GeneratorAiAssistant: asks the OpenAI chat-completions endpoint for the
 * source of a test, giving it the code snippets and imports of the view's Gherkin steps.
 */
package com.vaadin.uitest.ai.services;

import com.vaadin.uitest.ai.AiArguments;
import com.vaadin.uitest.ai.LLMService;
import com.vaadin.uitest.ai.prompts.AiSnippets;
import com.vaadin.uitest.model.UiLogin;
import com.vaadin.uitest.model.codesnippetgeneration.CodeSnippet;

import java.util.List;

public class AiAssistantGeneratorService implements LLMService {

    /**
     * Fills the generator template with the test framework, the test's name and package, the
     * view's URL, the login to pass first (if any), the Gherkin, and the snippets and imports of
     * its steps.
     */
    @Override
    public String getPromptTemplate(AiArguments aiArguments) {
        List<CodeSnippet> codeSnippets = AiSnippets.getCodeSnippets(aiArguments);
        UiLogin login = aiArguments.getLogin();
        String loginStep = login == null ? "" : String.format(prompts().get("GENERATOR_LOGIN"),
                login.getUrl(), login.getLogin(), login.getLoginSelector(), login.getPassword(),
                login.getPasswordSelector(), login.getButtonSelector());
        return String.format(prompts().get("GENERATOR_ASSISTANT_QUESTION"),
                aiArguments.getTestFramework(), aiArguments.getFramework(),
                aiArguments.getTestName(), aiArguments.getPackageName(), aiArguments.getUrl(),
                loginStep, aiArguments.getGherkin(),
                AiSnippets.getImportsArg(aiArguments.getTestFramework(), codeSnippets),
                AiSnippets.getCodeSnippetsArg(codeSnippets));
    }

    @Override
    public String requestAI(AiArguments aiArguments) {
        return requestOpenAI(aiArguments);
    }

    @Override
    public String getModel() {
        return AiServiceConstants.MODEL;
    }
}
