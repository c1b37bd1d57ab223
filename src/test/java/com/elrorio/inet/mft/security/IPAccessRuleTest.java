/*
 * Checks how one rule matches its mask and reports its allow flag, without a domain.
 */
package com.elrorio.inet.mft.security;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An access rule covers the addresses of its mask and no others. */
class IPAccessRuleTest {

    @Test
    void denyRuleCoversOnlyItsMask() {
        IPAccessRule deny = new IPAccessRule("192.168.1.*", "blocked", false);
        assertTrue(deny.matches("192.168.1.77"));
        assertFalse(deny.isAllowed());
        assertFalse(deny.matches("192.168.10.7"));
        assertFalse(deny.matches("10.192.168.1"));
        assertTrue(new IPAccessRule("10.0.0.5", "one host", false).matches("10.0.0.5"));
        assertFalse(new IPAccessRule("10.0.0.5", "one host", false).matches("10.0.0.50"));
    }
}
