package com.elrorio.inet;

/**
 * Whether the packets of a connection count the events they trace when they are shown.
 */
public final class Tracing {

    public static boolean enabled;

    private Tracing() {
    }
}
