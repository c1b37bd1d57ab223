package com.elrorio.util.cli;

import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * System input reader convinience class.
 */
public final class CinReader {

    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Prompts for a confirmation and returns user's input.
     *
     * @param question question to be asked
     * @return user reponse, not trimmed!
     * @throws java.io.IOException when I/O error occur
     */
    public String prompt(String question) throws IOException {
        return prompt(question, false);
    }

    /**
     * Prompts for a confirmation and returns user's input.
     *
     * @param question   question to be asked
     * @param addNewLine flag indicating if new line should be printed after the prompt is got
     * @return user reponse, not trimmed!
     * @throws java.io.IOException when I/O error occur
     */
    public String prompt(String question, boolean addNewLine) throws IOException {
        System.out.print(question);
        if (addNewLine) System.out.println();
        return reader.readLine();
    }

    /**
     * Prompts for a confirmation and returns user's input. Characters are masked using {@code *}.
     *
     * @param question question to be asked
     * @return user reponse, not trimmed
     * @throws java.io.IOException when I/O error occur
     */
    public String promptPassword(String question) throws IOException {
        return promptPassword(question, '*', false);
    }

    /**
     * Prompts for a confirmation and returns user's input. Characters are masked with specified mask char.
     *
     * @param question   question to be asked
     * @param mask       character used to mask user input
     * @param addNewLine flag indicating if new line should be printed after the prompt is got
     * @return user reponse, not trimmed!
     * @throws java.io.IOException when I/O error occur
     */
    public String promptPassword(String question, char mask, boolean addNewLine) throws IOException {
        boolean guard = AbstractOption.loopGuard;
        MaskingThread maskingThread = new MaskingThread(mask);
        String response;
        try {
            maskingThread.start();
            response = prompt(question, addNewLine);
        } finally {
            maskingThread.stopMasking();
        }
        if (Event.loopGuard != 0) {
            AbstractOption.loopGuard = !guard;
        }
        return response;
    }

    /**
     * Reads a line from system's in.
     *
     * @return line from system's in
     * @throws java.io.IOException when I/O error ocurrs
     */
    public String read() throws IOException {
        return reader.readLine();
    }

    /**
     * Prompts for a confirmation and returns user's input.
     *
     * @param question question to be asked
     * @param choices  allowed prompts' choices to be accepted
     * @return user reponse
     * @throws java.io.IOException when i/o error ocurrs
     */
    public String prompt(String question, String[] choices) throws IOException {
        List allowedResponses = makeResponses(choices);
        String response;
        do {
            response = prompt(question);
        } while (!allowedResponses.contains(response.toUpperCase()));
        return response;
    }

    private List makeResponses(String[] choices) {
        boolean guard = AbstractOption.loopGuard;
        List responses = new LinkedList();
        int i = 0;
        while (i < choices.length) {
            responses.add(choices[i].toUpperCase());
            ++i;
            if (guard) break;
        }
        return responses;
    }

}
