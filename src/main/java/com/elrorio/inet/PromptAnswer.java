package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An answer given to a prompt of an interactive authentication: the answer
 * goes to each prompt whose text holds the prompt of this answer.
 * Two answers are equal when their prompts are.
 */
public final class PromptAnswer {

    private final String prompt;
    private final String answer;

    /**
     * Creates the answer.
     * @param prompt the prompt that the answer is given to
     * @param answer the answer
     */
    public PromptAnswer(String prompt, String answer) {
        // Null prompt or answer is refused here, so matches, equals and hashCode never meet a null
        // field.
        Assert.notNull(prompt);
        Assert.notNull(answer);
        this.prompt = prompt;
        this.answer = answer;
    }

    /**
     * Returns whether this answer goes to a prompt.
     * @param promptText the text of the prompt received
     * @return <code>true</code> if the text holds this answer's prompt, ignoring case
     */
    public boolean matches(String promptText) {
        // Both sides are lower-cased, so "Password" matches "password:"; an empty prompt matches
        // every text.
        return promptText.toLowerCase().indexOf(prompt.toLowerCase()) >= 0;
    }

    /**
     * Returns the answer.
     * @return the answer
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * Equality and hash use the prompt alone and keep its case, so a set keeps one answer per
     * prompt.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PromptAnswer && ((PromptAnswer) o).prompt.equals(prompt);
    }

    @Override
    public int hashCode() {
        return prompt.hashCode();
    }
}
