package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;


/**
 * Keeps the failover partner (the server that a manager configuration names) in step with this server:
 * it signs in to the partner's manager service as the administration clients do, with its own client key
 * store, and stores this server's domains there, each with its services and their configurations. An FTP or
 * SFTP service's address becomes the substitution in the copy when one is given. Copies that are not waited
 * for run on a FailoverSynchronizer, which reports their outcome to the domains.
 */
class ServerStateSynchronizer extends AbstractManagerService implements ServiceStatusEventHandler {

    /**
     * The message assemblers that every partner session is opened with: domain delete, domain
     * store and quit.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new DeleteDomainMsg.Assembler(), new StoreDomainMsg.Assembler(), new QuitMsg.Assembler()
    };

    private final String substitution;
    private final FailoverSynchronizer synchronizer;
    /**
     * The partner session, reused by later copies while it stays open. It is set in open and
     * cleared in destroy.
     */
    private Session session;

    ServerStateSynchronizer(EventContext context, String keyStorePath, String keyStorePassword,
                            ManagerConfiguration configuration, String substitution) throws Exception {
        super(context, keyStorePath, keyStorePassword, configuration);
        this.substitution = substitution;
        synchronizer = new FailoverSynchronizer(context);
    }

    /**
     * Copies this server's domains to the partner. With wait, the copy runs in the caller's thread and its
     * error is thrown (notify then reports its outcome to the domains too); else it is queued on the
     * synchronizer's thread, which reports its outcome.
     */
    void synchronize(boolean wait, boolean notify) throws Exception {
        StateCopy copy = new StateCopy();
        if (!wait) {
            synchronizer.execute(copy);
            return;
        }
        // Only with notify does the synchronizer hear the outcome of a copy run in this thread.
        if (notify) {
            copy.setListener(synchronizer);
        }
        copy.run();
        Throwable error = copy.getError();
        // An Exception is rethrown as it is; any other Throwable is wrapped, so callers only need
        // to catch Exception.
        if (error instanceof Exception) {
            throw (Exception) error;
        }
        if (error != null) {
            throw new Exception(error);
        }
    }

    /** From now on, each domain that this server loads or stores is copied again. */
    void start() {
        // From here on, each DomainSaveTask event in this context queues a full copy through
        // handleEvent.
        context.bind(DomainSaveTask.class, this);
    }

    public void handleEvent(DomainSaveTask task) {
        // Copies every domain, not only the one saved, and queues the copy instead of running it
        // in the event's thread.
        synchronizer.execute(new StateCopy());
    }

    /**
     * Shares its lock with open, so the session is not replaced while this method quits and closes
     * it.
     */
    synchronized void destroy() {
        // Unbinding comes first, so no new copy is queued while the synchronizer stops.
        context.unbind(DomainSaveTask.class, this);
        synchronizer.destroy();
        if (session != null) {
            try {
                QuitMsg.createOutgoing(session).send();
            } catch (Exception ignored) {
                // a closed connection needs no goodbye
            }
            session.close();
            session = null;
        }
    }

    /** Opens the partner's session and waits for its greeting; the caller signs in on it. */
    private synchronized Session open() throws Exception {
        // The session is stored before the greeting is checked. If the greeting is wrong, the
        // session is closed but stays in the field, so the next copy sees it closed and opens a
        // new one.
        session = openSession(new CommonEventContext(), assemblers);
        // The first message read must be the partner's HelloMsg; anything else ends the attempt,
        // with its text as the message.
        Object hello = new PasswordReader(session).dispatch().getResult();
        if (!(hello instanceof HelloMsg)) {
            session.close();
            throw new Exception(String.valueOf(hello));
        }
        return session;
    }

    /** This server's domain as the partner is to store it. */
    private DomainDescriptor describe(Domain domain) throws Exception {
        DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getDescription());
        descriptor.setConfigurations(new ConfigurationListEvent(context, domain).fire().getConfigurations());
        // If any service manager cannot list its services, this throws and the whole copy stops.
        ServiceDescriptor[] services = new ServiceRequestEvent(context, domain).dispatchOrThrow().getDescriptors();
        // Applied to the same array that goes into the descriptor, so the partner receives the
        // substituted addresses.
        new HostAddressApplier(substitution).applyHost(services);
        descriptor.setServiceDescriptors(services);
        return descriptor;
    }

    /** Replaces each of this server's domains on the partner by its present copy. */
    private final class StateCopy extends ManagementOperation {

        StateCopy() {
            super(context);
        }

        protected void execute() throws Exception {
            // Read once. An open session is reused; a missing or closed one is replaced and signed
            // in again.
            Session partner = session;
            if (partner == null || partner.isClosed()) {
                Session opened = open();
                setSession(opened);
                // If the partner refuses the password, the new session is closed, so the next copy
                // opens a fresh one.
                try {
                    requestOk(PasswordMsg.createOutgoing(getSession(), configuration.getPassword()));
                } catch (Exception e) {
                    opened.close();
                    throw e;
                }
            } else {
                setSession(partner);
            }
            // Only this server's domains are deleted and stored again; domains that exist only on
            // the partner are left as they are.
            Domain[] domains = new DomainListRequest(context).dispatch().getDomains();
            for (Domain domain : domains) {
                // The delete comes before the store, so the store replaces the partner's copy
                // instead of adding to it.
                requestOk(DeleteDomainMsg.createOutgoing(getSession(), domain.getName()));
                // describe runs for one domain at a time, so a failure stops the copy after the
                // earlier domains were already stored.
                requestOk(StoreDomainMsg.createOutgoing(getSession(), describe(domain)));
            }
        }
    }
}
