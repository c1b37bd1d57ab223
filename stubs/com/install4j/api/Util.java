// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. Shows the host's messages. Called members only.
package com.install4j.api;

public class Util {

    /** The host has no dialog here: it prints the error message. */
    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
