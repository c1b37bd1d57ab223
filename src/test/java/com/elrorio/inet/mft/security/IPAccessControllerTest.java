/*
 * Checks a domain's IP access controller built from an ordered array of rules. Each address is
 * tested through a login failure event, whose check throws PermissionException for a refused
 * address. A block event then adds a rule at run time, and a string value event takes that block
 * away again.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.PermissionException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** A domain's IP access rules refuse the connections of denied addresses; the first rule that matches wins. */
class IPAccessControllerTest {

    @Test
    void deniedAddressesAreRefused() throws Exception {
        Domain domain = new Domain("d", "rules");
        new IPAccessController(domain, new IPAccessRule[] {
                new IPAccessRule("10.0.0.*", "lab", false),
                new IPAccessRule("10.0.*", "office", true)});

        assertThrows(PermissionException.class, () -> new LoginFailureEvent(domain, "10.0.0.7", 21, true).check());
        assertDoesNotThrow(() -> new LoginFailureEvent(domain, "10.0.5.1", 21, true).check());
        assertThrows(PermissionException.class, () -> new LoginFailureEvent(domain, "192.168.1.1", 21, true).check());

        new IPBlockEvent(domain, "10.0.5.1", "too many failed logins").dispatch();
        assertThrows(PermissionException.class, () -> new LoginFailureEvent(domain, "10.0.5.1", 21, true).check());
        assertDoesNotThrow(() -> new LoginFailureEvent(domain, "10.0.5.2", 21, true).check());
        // The block added one rule to the two given, which makes three.
        assertEquals(3, new RulesQueryEvent(domain).fire().getRules().length);

        // Dispatching the blocked address as a string value event removes its block, as the next
        // check shows.
        new StringValueEvent(domain, "10.0.5.1").dispatch();
        assertDoesNotThrow(() -> new LoginFailureEvent(domain, "10.0.5.1", 21, true).check());
    }
}
