/*
 * Guards a filter so that its subclass's doFilterInternal runs once per request. A request
 * attribute named after the concrete class marks the request while the filter runs. Nested
 * dispatches that see the mark pass straight down the chain, as non-HTTP requests do.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A filter that runs once for a request, not again for the forwards and includes inside it.
 */
public abstract class OncePerRequestFilter implements Filter {

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // The key is built from the concrete class, so two different subclasses each run once on
        // the same request.
        String filteredKey = getClass().getName() + ".FILTERED";
        if (!(request instanceof HttpServletRequest) || request.getAttribute(filteredKey) != null) {
            filterChain.doFilter(request, response);
            return;
        }
        request.setAttribute(filteredKey, Boolean.TRUE);
        try {
            doFilterInternal((HttpServletRequest) request, (HttpServletResponse) response, filterChain);
        } finally {
            // The mark is removed even when the filter throws, so it covers only dispatches nested
            // inside this call.
            request.removeAttribute(filteredKey);
        }
    }

    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                             FilterChain filterChain) throws IOException, ServletException;
}
