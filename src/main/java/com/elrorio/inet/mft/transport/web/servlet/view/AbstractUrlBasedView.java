package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

/**
 * A view that shows the resource at a URL.
 */
public abstract class AbstractUrlBasedView extends AbstractView {
    private final String url;

    protected AbstractUrlBasedView(String url) {
        // The URL must not be null.
        Assert.notNull(url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
