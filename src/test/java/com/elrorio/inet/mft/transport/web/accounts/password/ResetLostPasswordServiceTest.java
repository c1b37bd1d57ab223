package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.DomainRegistrationEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class ResetLostPasswordServiceTest {

    /**
     * The lost-password form's request reaches the service, which binds to each domain as it is
     * registered; it stops making the challenge, whose charset is a hidden (empty) string.
     */
    @Test
    void aRegisteredDomainHandsTheLostPasswordRequestToTheService() throws Exception {
        EventContext context = new CommonEventContext();
        // Challenges are kept in memory, not in a file.
        new ResetLostPasswordService(context, new ChallengeRepositoryTest.MemoryFile());
        Domain domain = new Domain(context, "d", "web");
        // The domain is registered after the service exists, so the service sees the registration
        // and binds to it.
        new DomainRegistrationEvent(context, domain).dispatch();
        Account ann = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[0], null);
        ann.setEmailAddress("ann@example.org");

        // The encoder's UnsupportedEncodingException reaches the caller wrapped in an
        // IllegalArgumentException.
        Exception stop = assertThrows(IllegalArgumentException.class,
                () -> new LostPasswordRequest(domain, ann, "http", "localhost", 80, new Date()).fire());
        assertInstanceOf(UnsupportedEncodingException.class, stop.getCause());
    }
}
