package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * E-mail address as written in a header: a bare address, or a display name with the address in
 * angle brackets.
 */
public class EmailAddress
{
    /**
     * Characters that may not appear unquoted in the address; the checks in isValid reject any
     * address holding one.
     */
    private static final String SPECIALS = "<>()[],;:\\\" \t\r\n";

    private final String name;
    private final String address;

    public EmailAddress(String text)
    {
        Assert.notNull(text);
        String value = text.trim();
        int open = value.lastIndexOf('<');
        int close = value.lastIndexOf('>');
        if (open >= 0 && close > open)
        {
            address = value.substring(open + 1, close).trim();
            name = unquote(value.substring(0, open).trim());
        }
        else
        {
            // Without a well-ordered bracket pair, the whole trimmed text is taken as the address
            // and the name is empty.
            address = value;
            name = "";
        }
    }

    private static String unquote(String text)
    {
        // Quotes are stripped only when both ends carry one. A lone '"' is left as it is.
        if (text.length() >= 2 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"')
        {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the address without the display name.
     *
     * @return local part and domain
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * Tells whether the address has a local part and a domain, and no character that an address
     * can't hold unquoted.
     *
     * @return true for a usable address
     */
    public boolean isValid()
    {
        int at = address.indexOf('@');
        // Rejects a missing '@', a leading '@', more than one '@', and an '@' at the end.
        if (at <= 0 || at != address.lastIndexOf('@') || at == address.length() - 1)
        {
            return false;
        }
        for (int i = 0; i < address.length(); i++)
        {
            if (SPECIALS.indexOf(address.charAt(i)) >= 0)
            {
                return false;
            }
        }
        String domain = address.substring(at + 1);
        // Rejects a domain like ".b", "b." or "b..c".
        return !domain.startsWith(".") && !domain.endsWith(".") && domain.indexOf("..") < 0;
    }

    public String toString()
    {
        // The name is written only when there is one, so a bare address prints unchanged.
        return name.length() > 0 ? name + " <" + address + ">" : address;
    }
}
