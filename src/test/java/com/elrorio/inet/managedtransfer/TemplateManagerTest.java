/*
 * Checks that account templates and account requests are handled per domain through dispatched
 * events. A TemplateManager is built with a domain and a supplier of its first templates, and is
 * then reached only through get, save and remove events on that domain. A second test binds two
 * handlers on one request to show that an error set by either one fails the dispatch.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.HandleException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A domain's template manager hands out the account templates that accounts are made from;
 * a domain's handlers check an account (an account request) before it is let in.
 * (Making the account itself stops in vfs.Password, whose charset name is a hidden string.)
 */
class TemplateManagerTest {

    @Test
    void templatesAreFoundInTheirDomainUntilRemoved() throws Exception {
        Domain domain = new Domain("d", "templates");
        AccountTemplate staff = new AccountTemplate("staff", new VirtualFileDescriptor[0]);
        // The manager is never stored, so the test depends on the constructor alone to attach it
        // to the domain.
        new TemplateManager(domain, () -> new AccountTemplate[] {staff});

        assertSame(staff, new GetTemplateEvent(domain, "staff").dispatchOrFail().getTemplate());
        // Both an unknown name and a known name asked for in a different domain must throw
        // MissingTemplateException from dispatchOrFail.
        assertThrows(MissingTemplateException.class, () -> new GetTemplateEvent(domain, "other").dispatchOrFail());
        assertThrows(MissingTemplateException.class,
                () -> new GetTemplateEvent(new Domain("e", "another domain"), "staff").dispatchOrFail());

        AccountTemplate guests = new AccountTemplate("guests", new VirtualFileDescriptor[0]);
        // Plain dispatch is enough for the save; the get that follows shows the new template is
        // visible right away.
        new SaveTemplateEvent(domain, guests).dispatch();
        assertSame(guests, new GetTemplateEvent(domain, "guests").dispatchOrFail().getTemplate());

        new RemoveTemplateEvent(domain, "staff").dispatch();
        assertThrows(MissingTemplateException.class, () -> new GetTemplateEvent(domain, "staff").dispatchOrFail());
    }

    @Test
    void anAccountRefusedByOneHandlerIsRefusedThoughAnotherHandlesTheRequest() {
        Domain domain = new Domain("d", "accounts");
        Account ann = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[0], null);
        // The handlers are bound in this order. The first marks the request with an error, and the
        // second marks it handled.
        domain.bind(AccountRequest.class, (ReportEventHandler) request -> request.setError("refused", null));
        domain.bind(AccountRequest.class, (ReportEventHandler) AccountRequest::setHandled);

        // dispatchAndCheck must still throw because of the first handler's error, even though the
        // second handler handled the request.
        assertThrows(HandleException.class, () -> new AccountRequest(domain, ann).dispatchAndCheck());
    }
}
