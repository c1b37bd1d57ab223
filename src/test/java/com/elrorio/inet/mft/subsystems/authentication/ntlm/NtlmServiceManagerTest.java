package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.server.ClassAccessChecker;
import com.elrorio.inet.mft.management.server.DBAccessAuthenticationServiceManager;
import com.elrorio.inet.mft.management.server.PermissionDeniedResult;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A domain signs in through one authentication service: once the server's NTLM manager has set up
 * the NTLM sign-in, the database sign-in is refused (the server's rule finds the running service
 * among the domain's services, under the type that the NTLM manager names).
 */
class NtlmServiceManagerTest {

    @Test
    void aDomainWithTheNtlmSignInTakesNoSecondSignIn() throws Exception {
        CommonEventContext server = new CommonEventContext();
        // Every request for a data file fails with CreationException naming the resource asked
        // for.
        DataFileFactory none = resource -> {
            throw new DataFileFactory.CreationException(resource);
        };
        new NtlmServiceManager(server, "ntlm", none);
        new DBAccessAuthenticationServiceManager(server, "db-access", none);
        new ClassAccessChecker(server);
        // The managers and the checker are bound to the server context before the domain is made
        // on it.
        Domain domain = new Domain(server, "d", "");

        // The NTLM sign-in is set up first; it is the running service the rule finds.
        new ServiceRequestEvent3(server, domain, new NtlmServiceDescriptor("127.0.0.1", "MFTTEST", null),
                new Configuration[0], true).execute();
        // The second sign-in is refused by execute throwing PermissionDeniedResult.
        assertThrows(PermissionDeniedResult.class, () -> new ServiceRequestEvent3(server, domain,
                new DBAccessAuthenticationServiceDescriptor("jdbc:postgresql://127.0.0.1:55432/postgres", null),
                new Configuration[0], true).execute());
    }
}
