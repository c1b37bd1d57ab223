package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Enumeration;
import java.util.Vector;

/**
 * List of e-mail addresses as a header writes it, separated by commas (a comma inside quotes or
 * angle brackets belongs to its address).
 */
public class AddressList
{
    private final Vector addresses = new Vector();

    public AddressList(String text)
    {
        Assert.notNull(text);
        boolean quoted = false;
        int depth = 0;
        int start = 0;
        // The loop runs one position past the end and treats it as a comma, so the last address is
        // added without a separate step.
        for (int i = 0; i <= text.length(); i++)
        {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '"')
            {
                // A quote toggles, so '<', '>' and ',' between quotes are plain text.
                quoted = !quoted;
            }
            else if (!quoted && c == '<')
            {
                depth++;
            }
            else if (!quoted && c == '>' && depth > 0)
            {
                // A '>' without an open '<' is ignored, so depth never goes below zero.
                depth--;
            }
            else if (!quoted && depth == 0 && c == ',')
            {
                String part = text.substring(start, Math.min(i, text.length())).trim();
                // Empty parts, from doubled or trailing commas, are skipped.
                if (part.length() > 0)
                {
                    addresses.add(new EmailAddress(part));
                }
                start = i + 1;
            }
        }
    }

    /**
     * Returns the addresses.
     *
     * @return enumeration of {@link EmailAddress}
     */
    public Enumeration getAddresses()
    {
        return addresses.elements();
    }
}
