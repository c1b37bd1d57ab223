/*
 * Tests how AddressList splits a header value into EmailAddress entries, and how
 * EmailAddress.isValid judges a single address.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;

/**
 * The addresses that the mail client sends to: a header's list, and the check of one address.
 */
class EmailAddressTest
{
    @Test
    void listSplitsOnCommasOutsideQuotesAndBrackets()
    {
        // The quoted display name "Lee, Bo" holds a comma that must not split the list. The last
        // entry has no space after its comma and no angle brackets.
        Enumeration addresses = new AddressList("Ann <ann@x.org>, \"Lee, Bo\" <bo@y.org>,cy@z.net").getAddresses();
        assertEquals("ann@x.org", ((EmailAddress) addresses.nextElement()).getAddress());
        assertEquals("bo@y.org", ((EmailAddress) addresses.nextElement()).getAddress());
        assertEquals("cy@z.net", ((EmailAddress) addresses.nextElement()).getAddress());
        assertFalse(addresses.hasMoreElements());
    }

    @Test
    void addressNeedsOneAtWithBothSides()
    {
        // A display name in front of a bracketed address still counts as valid.
        assertTrue(new EmailAddress("Ann <ann@x.org>").isValid());
        assertFalse(new EmailAddress("ann.x.org").isValid());
        assertFalse(new EmailAddress("ann@").isValid());
        // Each of these is refused: a missing @, nothing after the @, and a space in the part
        // before it.
        assertFalse(new EmailAddress("a b@x.org").isValid());
    }
}
