/*
 * Checks a domain's password policy through credential check events, whose dispatchOrFail throws
 * PasswordPolicyException when a password breaks a rule. Building the service is enough to make it
 * check the domain's passwords. Calling stop ends the checks, and start(domain) brings them back.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.managedtransfer.CredentialCheckEvent;
import com.elrorio.inet.managedtransfer.PasswordPolicyException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** A domain's password policy refuses the new passwords that break its rules. */
class PasswordPolicyServiceTest {

    @Test
    void weakPasswordsAreRefusedInTheDomain() throws Exception {
        Domain domain = new Domain("d", "policy");
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        policy.setMinPasswordLength(8);
        policy.setNumericRequired(true);
        policy.setUppercaseRequired(true);
        new PasswordPolicyService(domain, policy);

        // "Ab1" has 3 characters, under the minimum of 8, and the exception reports that minimum.
        PasswordPolicyException e = assertThrows(PasswordPolicyException.class,
                () -> new CredentialCheckEvent(domain, "Ab1".toCharArray()).dispatchOrFail());
        assertEquals(8, e.getMinLength());
        // "Abcdefghij" has 10 characters and an uppercase letter but no digit, so the numeric rule
        // refuses it.
        assertThrows(PasswordPolicyException.class,
                () -> new CredentialCheckEvent(domain, "Abcdefghij".toCharArray()).dispatchOrFail());
        // "abcdefgh12" has 10 characters and digits but no uppercase letter.
        assertThrows(PasswordPolicyException.class,
                () -> new CredentialCheckEvent(domain, "abcdefgh12".toCharArray()).dispatchOrFail());
        // "Abcdefgh12" has 10 characters, an uppercase A and two digits, so it meets all three
        // rules.
        assertDoesNotThrow(() -> new CredentialCheckEvent(domain, "Abcdefgh12".toCharArray()).dispatchOrFail());
    }

    @Test
    void stoppedPolicyNoLongerChecks() throws Exception {
        Domain domain = new Domain("d", "policy");
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        policy.setMinPasswordLength(8);
        PasswordPolicyService service = new PasswordPolicyService(domain, policy);
        service.stop();
        // Once stopped, even a one-character password passes, so no policy checks the event.
        assertDoesNotThrow(() -> new CredentialCheckEvent(domain, "x".toCharArray()).dispatchOrFail());
        service.start(domain);
        assertThrows(PasswordPolicyException.class,
                () -> new CredentialCheckEvent(domain, "x".toCharArray()).dispatchOrFail());
    }
}
