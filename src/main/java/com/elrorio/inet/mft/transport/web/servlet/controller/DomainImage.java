package com.elrorio.inet.mft.transport.web.servlet.controller;

/**
 * An image of a domain's configuration (logo, icons), as the pages load it. The images change
 * only with the configuration that the server loads at its start, so that is their time.
 */
class DomainImage {
    /**
     * Rounded down to whole seconds, since HTTP dates carry only seconds. Example: 1234567 ms
     * becomes 1234000, which matches an If-Modified-Since of the same second.
     */
    private static final long LOADED = System.currentTimeMillis() / 1000 * 1000;

    private final String name;
    private final byte[] data;

    DomainImage(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    String getName() {
        return name;
    }

    byte[] getData() {
        // The array is returned as held, not copied.
        return data;
    }

    long getLastModified() {
        return LOADED;
    }
}
