package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;

/** The password policy service under the name that the server's password service uses. */
public class PasswordPolicy2 extends PasswordPolicyService {

    public PasswordPolicy2(Domain domain, PasswordPolicy passwordPolicy) {
        super(domain, passwordPolicy);
    }

    /**
     * Delegates to the inherited copySettingsTo; it adds no behaviour of its own.
     */
    public void populateDescriptor(PasswordComplianceRules descriptor) {
        copySettingsTo(descriptor);
    }
}
