package com.elrorio.inet;

/**
 * The server asks for a new password: its prompt.
 */
public class PromptException extends ChainedIOException {

    /**
     * The exception's message is the server's prompt text.
     */
    public PromptException(String prompt) {
        super(prompt);
    }
}
