/*
 * Splits the command string into words at the separator characters, using a space when none are
 * given; the first word is the program. isAvailable accepts the program when it names an existing
 * file, or, when it holds no path separator, when a file of that name lies in one of the PATH
 * directories. display runs all the words followed by the URL's text as a new process.
 */
package com.elrorio.util.browser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Shows pages by running a command: the command's words, then the page's
 * address, the words being split at the separator characters. It is
 * available when the command's program is found (as a path, or in the PATH).
 */
public class CommonBrowser implements Browser {

    public static int flag;

    private final String separators;
    private final String command;

    public CommonBrowser(String separators, String command) {
        this.separators = separators;
        this.command = command;
    }

    public boolean isAvailable() {
        String program = program();
        if (program == null) {
            return false;
        }
        if (new File(program).isFile()) {
            return true;
        }
        String path = System.getenv("PATH");
        // A program that contains a separator but is not a file is not searched for in PATH, and
        // with no PATH variable nothing is found.
        if (path == null || program.indexOf(File.separatorChar) >= 0) {
            return false;
        }
        for (StringTokenizer t = new StringTokenizer(path, File.pathSeparator); t.hasMoreTokens(); ) {
            if (new File(t.nextToken(), program).isFile()) {
                return true;
            }
        }
        return false;
    }

    public void display(URL url) throws BrowserException {
        List words = words();
        words.add(url.toString());
        try {
            // Each word is passed as a separate argument with no shell in between, so quotes are
            // not interpreted; the process is started and not waited for.
            Runtime.getRuntime().exec((String[]) words.toArray(new String[words.size()]));
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }

    private String program() {
        List words = words();
        return words.isEmpty() ? null : (String) words.get(0);
    }

    private List words() {
        List words = new ArrayList();
        if (command != null) {
            // A null command gives no words, so program() returns null and isAvailable is false.
            String seps = separators == null || separators.length() == 0 ? " " : separators;
            // StringTokenizer skips empty tokens, so a run of separators counts as one: "run  -x"
            // gives ["run", "-x"].
            for (StringTokenizer t = new StringTokenizer(command, seps); t.hasMoreTokens(); ) {
                words.add(t.nextToken());
            }
        }
        return words;
    }
}
