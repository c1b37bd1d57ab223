// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. Wraps a script's primitive result. Called members only.
package com.install4j.runtime.util;

public class PrimitiveWrapper {

    public static Boolean wrap(boolean value) {
        return Boolean.valueOf(value);
    }
}
