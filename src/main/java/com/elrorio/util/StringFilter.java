package com.elrorio.util;

/**
 * A transformation of strings; filters chain: the result of one goes to the next.
 */
public abstract class StringFilter {

    private final StringFilter next;

    protected StringFilter() {
        this(null);
    }

    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    /** Applies this filter, then the next ones. */
    public String apply(String s) throws ProcessException {
        String result = doApply(s);
        // Filters run in chain order; a ProcessException from any of them stops the rest.
        return next == null ? result : next.apply(result);
    }

    /** This filter's own transformation. */
    protected abstract String doApply(String s) throws ProcessException;

    /** An error of a filter. */
    public static class ProcessException extends Exception {

        /**
         * Not serialized: after deserialization the filter is null.
         */
        private final transient StringFilter filter;

        public ProcessException(StringFilter filter, Throwable cause) {
            // The cause's message becomes this one's; null without a cause.
            super(cause == null ? null : cause.getMessage(), cause);
            this.filter = filter;
        }
    }
}
