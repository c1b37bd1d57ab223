/*
 * Wraps one signed-in manager connection behind typed calls. The constructor reads the manager
 * configuration and builds a Channel. connect must succeed before any request, or request throws a
 * ManagerException naming the configured host. Each public operation builds an outgoing message on
 * the channel's current session and passes it to request, which writes it and reads one reply.
 * requestOk demands an OkMsg, and the typed overload demands the expected reply class. Channel's
 * connect, disconnect and request synchronize on the channel, so callers on different threads
 * never interleave one request with another's reply.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.keystore.KeyPairMap;


/**
 * The client side of the connection to the server's manager: it reads the manager configuration
 * (host, port, password) from the client's configuration file, signs in over the management
 * protocol and sends one request at a time, waiting for its reply.
 */
public class ManagerSubsystem {

    /** The messages this side writes and reads, beside the common ones. */
    private static final ManagerMsgAssembler[] CLIENT_ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler(),
            new GetDomainsMsg.Assembler(), new DomainsMsg.Assembler(),
            new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler(),
            new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler(),
            new StoreDomainMsg.Assembler(), new DeleteDomainMsg.Assembler(),
            new StoreAccountMsg.Assembler(), new DeleteAccountMsg.Assembler(),
            new StoreGroupMsg.Assembler(), new DeleteGroupMsg.Assembler(),
            new SetTransportServicesMsg.Assembler(), new SetRestrictionServicesMsg.Assembler(),
            new GetAccessRulesMsg.Assembler(), new AccessRulesMsg.Assembler(), new SetAccessRulesMsg.Assembler(),
            new StartDomainMsg.Assembler(), new StopDomainMsg.Assembler(),
            new StoreMonitorMsg.Assembler(),
            new GetKeystoreMsg.Assembler(), new KeystoreMsg.Assembler(),
            new GetWebConfigurationMsg.Assembler(), new WebConfigurationMsg.Assembler(), new SetWebConfigurationMsg.Assembler(),
            new QuitMsg.Assembler()
    };

    /**
     * Holds the session and serves as the lock; its session is null until connect and again after
     * disconnect.
     */
    private final Channel channel;

    public ManagerSubsystem(String configFile) throws ManagerException {
        try {
            // This only reads the file; no connection is opened until connect.
            ManagerConfiguration configuration = new ManagerConfigurationFile(configFile, null).read();
            channel = new Channel(configFile, configuration);
        } catch (Exception e) {
            // Any failure reading the configuration or building the channel, checked or unchecked,
            // is wrapped into a ManagerException.
            throw failure(e);
        }
    }

    /**
     * Copies the cause's message, or the text "null" when it has none, and keeps the cause so its
     * stack trace survives.
     */
    private static ManagerException failure(Throwable cause) {
        ManagerException e = new ManagerException(String.valueOf(cause.getMessage()));
        e.initCause(cause);
        return e;
    }

    public CommonEventContext getContext() {
        return (CommonEventContext) channel.getContext();
    }

    /** Opens the secured connection, waits for the server's greeting and signs in with the configured password. */
    public void connect() throws ManagerException {
        channel.connect();
    }

    /** Says goodbye to the server and closes the connection. */
    public void disconnect() {
        channel.disconnect();
    }

    /** Sends a request and returns the server's reply to it; an error reply throws. */
    protected ManagerMsg request(ManagerMsg msg) throws ManagerException {
        return channel.request(msg);
    }

    /** Runs an operation on this connection's session; the error it ends with is thrown. */
    public void executeRequest(ManagementOperation operation) throws ManagerException {
        // Hands over the current session, which is null before connect or after disconnect. The
        // operation runs in this thread, and the error it recorded, if any, is thrown once run
        // returns.
        operation.setSession(channel.session);
        operation.run();
        Throwable error = operation.getError();
        // A ManagerException passes through unchanged so its message stays; any other error is
        // wrapped by failure.
        if (error instanceof ManagerException) {
            throw (ManagerException) error;
        }
        if (error != null) {
            throw failure(error);
        }
    }

    /** The manager service of this side: its session, message channel and assemblers. */
    private static class Channel extends AbstractManagerService {

        /**
         * Set by connect and cleared by disconnect; request checks it before every send.
         */
        private Session session;

        Channel(String configFile, ManagerConfiguration configuration) throws Exception {
            // Each channel gets a fresh event context; the password is passed both on its own and
            // inside the configuration.
            super(new CommonEventContext(), configFile, configuration.getPassword(), configuration);
        }

        CommonEventContext getContext() {
            return (CommonEventContext) context;
        }

        /**
         * The greeting check and the password exchange run under the channel lock, so no other
         * request can come between them; request re-enters the same lock.
         */
        synchronized void connect() throws ManagerException {
            try {
                // The client assemblers let the session encode and decode the requests and replies
                // this side uses.
                session = openSession(context, CLIENT_ASSEMBLERS);

                ManagerMsg hello = read();
                // Anything but a HelloMsg as the first message aborts the sign-in, with that
                // message's text as the error.
                if (!(hello instanceof HelloMsg)) {
                    throw new ManagerException(hello.toString());
                }
            } catch (ManagerException e) {
                // Either failure tears down the half-open session before rethrowing, so a later
                // connect starts from a null session.
                disconnect();
                throw e;
            } catch (Exception e) {
                disconnect();
                throw failure(e);
            }
            // Sign-in goes through request, so an ErrorMsg reply to the password becomes a
            // ManagerException.
            request(PasswordMsg.createOutgoing(session, configuration.getPassword()));
        }

        synchronized void disconnect() {
            // No session means the channel was never connected or is already disconnected, so
            // repeated calls do nothing.
            if (session == null) {
                return;
            }
            try {
                // A goodbye is attempted only on an open session; a failure to send it is ignored
                // because finally closes the session regardless.
                if (!session.isClosed()) {
                    QuitMsg.createOutgoing(session).send();
                }
            } catch (Exception ignored) {
                // the connection is closed below anyway
            } finally {
                session.close();
                // Clearing the field makes later requests fail at once with the host-named
                // ManagerException.
                session = null;
            }
        }

        private ManagerMsg read() {
            // Takes the result of dispatching a PasswordReader on the session as the next incoming
            // message.
            return (ManagerMsg) new PasswordReader(session).dispatch().getResult();
        }

        synchronized ManagerMsg request(ManagerMsg msg) throws ManagerException {
            // Precondition: connect has succeeded and the session is still open; otherwise the
            // exception's message is the configured host.
            if (session == null || session.isClosed()) {
                throw new ManagerException(String.valueOf(configuration.getHost()));
            }
            try {
                // The send and the read happen under one lock, so the reply read here belongs to
                // this request.
                msg.send();
                ManagerMsg reply = read();
                // An ErrorMsg becomes an exception whose message is the error's code followed by
                // its message text.
                if (reply instanceof ErrorMsg) {
                    ErrorMsg error = (ErrorMsg) reply;
                    throw new ManagerException(error.getCode() + error.getMessage());
                }
                return reply;
            } catch (ManagerException e) {
                // Rethrown as is so the catch below does not wrap it a second time.
                throw e;
            } catch (Exception e) {
                // I/O and decoding failures become ManagerExceptions that keep the original cause.
                throw failure(e);
            }
        }
    }

    /**
     * For commands that only acknowledge: any reply other than an OkMsg throws, with the reply's
     * text as the message.
     */
    private void requestOk(ManagerMsg msg) throws ManagerException {
        ManagerMsg reply = request(msg);
        if (!(reply instanceof OkMsg)) {
            throw new ManagerException(reply.toString());
        }
    }

    /**
     * Checks the reply's class before casting. For example, getAllDomains passes DomainsMsg, so a
     * StatisticsMsg reply throws a ManagerException with that reply's text, not a
     * ClassCastException.
     */
    private <T extends ManagerMsg> T request(ManagerMsg msg, Class<T> replyType) throws ManagerException {
        ManagerMsg reply = request(msg);
        if (!replyType.isInstance(reply)) {
            throw new ManagerException(reply.toString());
        }
        return replyType.cast(reply);
    }

    public KeyPairMap getPrivateKeys() throws ManagerException {
        // The message is built on channel.session as it is at call time; request rejects a null or
        // closed session before anything is sent.
        return request(GetKeystoreMsg.createOutgoing(channel.session), KeystoreMsg.class).getKeyPairs();
    }

    public Statistics getStatistics(String domain) throws ManagerException {
        return request(GetStatisticsMsg.createOutgoing(channel.session, domain), StatisticsMsg.class).getStatistics();
    }

    public DomainDescriptor[] getAllDomains() throws ManagerException {
        return request(GetDomainsMsg.createOutgoing(channel.session), DomainsMsg.class).getDescriptors();
    }

    public Account[] getAccounts(String domain) throws ManagerException {
        return request(GetAccountsMsg.createOutgoing(channel.session, domain), AccountsMsg.class).getAccounts();
    }

    public Group[] getGroups(String domain) throws ManagerException {
        return request(GetGroupsMsg.createOutgoing(channel.session, domain), GroupsMsg.class).getGroups();
    }

    public void addDomain(DomainDescriptor descriptor) throws ManagerException {
        requestOk(StoreDomainMsg.createOutgoing(channel.session, descriptor));
    }

    public void deleteDomain(String domain) throws ManagerException {
        requestOk(DeleteDomainMsg.createOutgoing(channel.session, domain));
    }

    public void addAccount(String domain, Account account) throws ManagerException {
        requestOk(StoreAccountMsg.createOutgoing(channel.session, domain, account));
    }

    public void setAccount(String domain, Account account) throws ManagerException {
        // Sends the same message as addAccount, so adding and updating an account are one store
        // operation on the wire.
        requestOk(StoreAccountMsg.createOutgoing(channel.session, domain, account));
    }

    public void deleteAccount(String domain, String account) throws ManagerException {
        requestOk(DeleteAccountMsg.createOutgoing(channel.session, domain, account));
    }

    public void addGroup(String domain, Group group) throws ManagerException {
        requestOk(StoreGroupMsg.createOutgoing(channel.session, domain, group));
    }

    public void deleteGroup(String domain, String group) throws ManagerException {
        requestOk(DeleteGroupMsg.createOutgoing(channel.session, domain, group));
    }

    public void setTransportServices(String domain, ServiceDescriptor[] services, Configuration[] configurations) throws ManagerException {
        requestOk(SetTransportServicesMsg.createOutgoing(channel.session, domain, services, configurations));
    }

    public void setRestrictionServices(String domain, ServiceDescriptor[] services) throws ManagerException {
        requestOk(SetRestrictionServicesMsg.createOutgoing(channel.session, domain, services));
    }

    public IPAccessRule[] getAccessRules(String domain) throws ManagerException {
        return request(GetAccessRulesMsg.createOutgoing(channel.session, domain), AccessRulesMsg.class).getRules();
    }

    public void setAccessRules(String domain, IPAccessRule[] rules) throws ManagerException {
        requestOk(SetAccessRulesMsg.createOutgoing(channel.session, domain, rules));
    }

    public void startDomain(String domain) throws ManagerException {
        requestOk(StartDomainMsg.createOutgoing(channel.session, domain));
    }

    public void stopDomain(String domain) throws ManagerException {
        requestOk(StopDomainMsg.createOutgoing(channel.session, domain));
    }

    public void addDirectoryMonitor(String domain, DirectoryMonitor monitor) throws ManagerException {
        // Like the other store calls, this succeeds only on an OkMsg reply.
        requestOk(StoreMonitorMsg.createOutgoing(channel.session, domain, monitor));
    }
}
