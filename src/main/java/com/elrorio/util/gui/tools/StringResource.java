package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * The text of a resource code, looked up through the context (GetStringRequest) and formatted
 * with its arguments. A code that no handler knows stands for itself.
 */
public class StringResource {

    private final EventContext context;

    private final String code;

    private final Object[] args;

    public StringResource(EventContext context, String code, Object... args) {
        this.context = context;
        this.code = code;
        this.args = args;
    }

    public String toString(Object... args) {
        String text = lookup();
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    @Override
    public String toString() {
        return toString(args);
    }

    private String lookup() {
        if (context == null || code == null) {
            return String.valueOf(code);
        }
        String value = new GetStringRequest(context, code).fire().getValue();
        return value != null ? value : code;
    }
}
