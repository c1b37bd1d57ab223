package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes JavaScript calls that a page runs: each call names a function and gives its arguments,
 * strings quoted, numbers and booleans as they are. Calls written into an HTML page (a page that
 * shows the progress of an upload as it goes) each stand in a script element.
 */
public class JavaScriptWriter {
    private final PrintWriter out;
    private final boolean scriptElements;

    public JavaScriptWriter(Writer out) {
        this(out, false);
    }

    public JavaScriptWriter(Writer out, boolean scriptElements) {
        // PrintWriter does not throw on write errors, so a failure of the underlying writer is not
        // reported to callers.
        this.out = new PrintWriter(out);
        this.scriptElements = scriptElements;
    }

    public void writeFunction(String name, Object... args) {
        if (scriptElements) {
            out.print("<script type=\"text/javascript\">");
        }
        out.print(name);
        out.print('(');
        // A null args array writes a call with no arguments.
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                out.print(", ");
            }
            writeValue(args[i]);
        }
        out.print(");");
        if (scriptElements) {
            out.print("</script>");
        }
        out.println();
    }

    private void writeValue(Object value) {
        if (value == null) {
            out.print("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans print through toString, unquoted; a NaN Double would print as
            // NaN.
            out.print(value);
        } else {
            out.print('\'');
            String s = value.toString();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\'': out.print("\\'"); break;
                    case '"': out.print("\\\""); break;
                    case '\\': out.print("\\\\"); break;
                    case '\n': out.print("\\n"); break;
                    case '\r': out.print("\\r"); break;
                    // Escaped so that a string holding "</script>" cannot end the script element
                    // early; \x3C reads back as '<' in JavaScript.
                    case '<': out.print("\\x3C"); break;
                    default: out.print(c);
                }
            }
            out.print('\'');
        }
    }

    public void flush() {
        out.flush();
    }
}
