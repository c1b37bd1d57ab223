/*
 * Read-only server settings: name, locales, a timeout in milliseconds, and flags for logging and
 * anonymous access.
 */
package com.elrorio.inet.ftp;

import java.util.Locale;

public interface ServerSettings {

    String getServerName();
    Locale[] getLocales();
    long getTimeoutMillis();
    boolean isLoggingEnabled();
    boolean isAnonymousAllowed();

}
