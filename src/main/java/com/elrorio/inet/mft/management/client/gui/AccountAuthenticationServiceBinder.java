package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

/**
 * Gives the editor of the domain's own-account authentication
 * ({@link AccountAuthenticationServiceDescriptor}, the authentication a new domain gets,
 * {@link AddDomainAction}): for that descriptor and among the authentication choices of a domain,
 * as the other authentication handlers do for theirs (the client's start registers it first of
 * them, as {@link AuthenticationServicePanel} looks for that descriptor first). The descriptor has
 * no settings, so its editor has no fields.
 */
public class AccountAuthenticationServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    /**
     * Binds itself to both event types at once; the context must not be null.
     */
    public AccountAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        // Answers only for its own descriptor and leaves other lookups untouched.
        if (event.getDescriptor() instanceof AccountAuthenticationServiceDescriptor) {
            event.setResult(new AccountAuthenticationEditor());
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        // Matches the general authentication descriptor class exactly, not subclasses. Each query
        // gets a new editor.
        if (AuthenticationServiceDescriptor.class.equals(query.getDescriptorClass())) {
            query.setEditor(new AccountAuthenticationEditor());
        }
    }

    /** The editor of the own-account authentication: nothing to set. */
    private static final class AccountAuthenticationEditor extends JPanel implements ServiceDescriptorEditor2 {

        /**
         * Created with the editor; getDescriptor always returns this same instance.
         */
        private final AccountAuthenticationServiceDescriptor descriptor = new AccountAuthenticationServiceDescriptor();

        public boolean accepts(ServiceDescriptor source) {
            return source instanceof AccountAuthenticationServiceDescriptor;
        }

        public ServiceDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * Does nothing, since the descriptor has no settings to copy.
         */
        public void setDescriptor(ServiceDescriptor source) {
        }

        public void reset() {
        }

        /**
         * Always true, since there is nothing to fill in.
         */
        public boolean isCorrect() {
            return true;
        }

        @Override
        public String toString() {
            // The editor's text is the descriptor's.
            return descriptor.toString();
        }
    }
}
