// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. Base of the installer's compiled scripts; the host calls a script through call().
package com.install4j.runtime.installer.helper;

public abstract class Script {

    protected abstract Object evaluate(Object[] args) throws Exception;

    /** The host's call of a script with the arguments of its kind (context, screen or action, ...). */
    public final Object call(Object... args) throws Exception {
        return evaluate(args);
    }
}
