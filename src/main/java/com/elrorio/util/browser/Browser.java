package com.elrorio.util.browser;

import java.net.URL;

/**
 * A way to show a page in the user's web browser.
 */
public interface Browser {

    /** Whether this way works on this system. */
    boolean isAvailable();

    /**
     * Fails with BrowserException when the page cannot be shown.
     */
    void display(URL url) throws BrowserException;
}
