// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. Thrown when the user cancels the installation. Called members only.
package com.install4j.api.context;

public class UserCanceledException extends Exception {

    public UserCanceledException() {
    }
}
