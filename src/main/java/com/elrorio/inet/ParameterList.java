package com.elrorio.inet;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A header value split into its parameters: "value; name=value; name=\"quoted; value\"".
 * Entries are separated by semicolons outside double quotes; an entry without '=' is a bare value
 * with an empty name. Values lose their surrounding double quotes.
 */
public class ParameterList implements Serializable {

    private final Vector parameters = new Vector();

    public ParameterList(String s) {
        // Null input leaves the list empty.
        if (s == null)
            return;
        StringBuffer entry = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The quote stays in the entry; only quotes around a whole value are removed later, in
            // unquote.
            if (c == '"')
                quoted = !quoted;
            // Example: a; b="x;y"; c=1 gives the bare value a, then b = x;y and c = 1.
            if (c == ';' && !quoted) {
                add(entry.toString());
                entry.setLength(0);
            } else entry.append(c);
        }
        add(entry.toString());
    }

    private void add(String entry) {
        // Blank entries, such as those from ";;" or a trailing ';', are skipped.
        if (entry.trim().length() == 0)
            return;
        int eq = entry.indexOf('=');
        int quote = entry.indexOf('"');
        // A quote before the first '=' makes the whole entry a bare value: "k=v" gives the bare
        // value k=v.
        if (eq < 0 || (quote >= 0 && quote < eq))
            parameters.addElement(new Parameter("", unquote(entry.trim())));
        else
            parameters.addElement(new Parameter(entry.substring(0, eq).trim(),
                    unquote(entry.substring(eq + 1).trim())));
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /**
     * @return the parameters, in the order they stand in the value
     */
    public Enumeration elements() {
        return parameters.elements();
    }
}
