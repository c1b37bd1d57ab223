/*
 * Keeps one signed-in session with the server's manager and hands it to the requests that ask for
 * it through the event context. The constructor binds the instance as handler for five event
 * types. The two session requests and the connection test go through openSession, which reuses a
 * live session or reads the configuration file and builds a Channel that connects and signs in.
 * The session field is the shared state, guarded by the instance lock, and close sends a quit
 * message before closing it. A connection test always closes first, so it measures a fresh
 * connection.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's connection to the server's manager, shared by the console and the GUI client: it
 * reads the manager configuration (host, port, password) from the client's configuration file,
 * connects and signs in on the first request for the session ({@link ServerSessionProvider},
 * {@link ManagerSessionRequest}) and keeps the session for the next ones; {@link ManagerConnectionTest}
 * connects anew, {@link ConfigurationLoader} gives the configuration and its file. The session is
 * closed when the application is disposed.
 */
public class ManagerConnection implements ServerSessionProvider.Handler, ManagerSessionRequest.Handler,
        ConfigurationLoader.Handler, ManagerConnectionTest.Handler, ApplicationDisposedEvent.Handler {

    /** The client's configuration file, which the installer writes; its name is not known here (an empty name). */
    private static final String CONFIG_FILE = "";

    /** The messages the clients write and read. */
    private static final ManagerMsgAssembler[] CLIENT_ASSEMBLERS = new ManagerMsgAssembler[]{
            new AccessRulesMsg.Assembler(),
            new AccountsMsg.Assembler(),
            new DBDriversMsg.Assembler(),
            new DefaultConfigurationsMsg.Assembler(),
            new DeleteAccountMsg.Assembler(),
            new DeleteAccountTemplateMsg.Assembler(),
            new DeleteDomainMsg.Assembler(),
            new DeleteGroupMsg.Assembler(),
            new DeleteMonitorMsg.Assembler(),
            new DeleteReportMsg.Assembler(),
            new DeleteResourceMsg.Assembler(),
            new DeleteServiceMessage.Assembler(),
            new DirectoryMonitorsMsg.Assembler(),
            new DomainsMsg.Assembler(),
            new EmailServiceConfigurationMsg.Assembler(),
            new FailoverServiceConfigurationMsg.Assembler(),
            new GetAccessRulesMsg.Assembler(),
            new GetAccountsMsg.Assembler(),
            new GetDBDriversMsg.Assembler(),
            new GetDefaultConfigurationsMsg.Assembler(),
            new GetDirectoryMonitorsMsg.Assembler(),
            new GetDomainsMsg.Assembler(),
            new GetEmailServiceConfigurationMsg.Assembler(),
            new GetFailoverServiceConfigurationMsg.Assembler(),
            new GetGroupsMsg.Assembler(),
            new GetKeystoreMsg.Assembler(),
            new GetLicenseMsg.Assembler(),
            new GetLogMsg.Assembler(),
            new GetManagerConfigurationMsg.Assembler(),
            new GetReportsMsg.Assembler(),
            new GetSecurityServiceConfigurationMsg.Assembler(),
            new GetStatisticsMsg.Assembler(),
            new GetWebConfigurationMsg.Assembler(),
            new GroupsMsg.Assembler(),
            new HeartBeatMsg.Assembler(),
            new KeystoreMsg.Assembler(),
            new KickUserMsg.Assembler(),
            new LicenseMsg.Assembler(),
            new LogMsg.Assembler(),
            new ManagerConfigurationMsg.Assembler(),
            new QuitMsg.Assembler(),
            new ReplaceServiceMessage.Assembler(),
            new ReportsMsg.Assembler(),
            new SecurityServiceConfigurationMsg.Assembler(),
            new SetAccessRulesMsg.Assembler(),
            new SetAuthenticationServiceMsg.Assembler(),
            new SetDBDriversMsg.Assembler(),
            new SetDatastoreServiceMsg.Assembler(),
            new SetDomainParametersMsg.Assembler(),
            new SetEmailServiceConfigurationMsg.Assembler(),
            new SetEventServiceMsg.Assembler(),
            new SetFailoverServiceConfigurationMsg.Assembler(),
            new SetKeystoreMsg.Assembler(),
            new SetLogServiceMsg.Assembler(),
            new SetManagerConfigurationMsg.Assembler(),
            new SetPasswordServiceMsg.Assembler(),
            new SetRestrictionServicesMsg.Assembler(),
            new SetSecurityServiceConfigurationMsg.Assembler(),
            new SetSyslogServiceMsg.Assembler(),
            new SetTransportServicesMsg.Assembler(),
            new SetWebConfigurationMsg.Assembler(),
            new StartDomainMsg.Assembler(),
            new StartDomainsMsg.Assembler(),
            new StatisticsMsg.Assembler(),
            new StopDomainMsg.Assembler(),
            new StopDomainsMsg.Assembler(),
            new StoreAccountMsg.Assembler(),
            new StoreAccountTemplateMsg.Assembler(),
            new StoreDomainMsg.Assembler(),
            new StoreGroupMsg.Assembler(),
            new StoreMonitorMsg.Assembler(),
            new StoreReportMsg.Assembler(),
            new StoreResourceMsg.Assembler(),
            new SyncServerStateMsg.Assembler(),
            new TestAuthenticationServiceMsg.Assembler(),
            new TestDatastoreServiceMsg.Assembler(),
            new TestLogServiceMsg.Assembler(),
            new TestResourceMsg.Assembler(),
            new WebConfigurationMsg.Assembler(),
    };

    /**
     * The context the handlers are bound to; each Channel also receives it when it opens its
     * session.
     */
    private final EventContext context;
    private final Logger logger = Logger.getLogger(ManagerConnection.class.getName());
    /**
     * The one shared session. It is null before the first connection, after a failed one and after
     * close, and it is read and written only inside synchronized methods.
     */
    private Session session;

    public ManagerConnection(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding in the constructor means the instance answers these requests from the moment it
        // is built.
        context.bind(ServerSessionProvider.class, this);
        context.bind(ManagerSessionRequest.class, this);
        context.bind(ConfigurationLoader.class, this);
        context.bind(ManagerConnectionTest.class, this);
        context.bind(ApplicationDisposedEvent.class, this);
    }

    /**
     * Leaves the request untouched when no session can be opened, so the asker sees an unhandled
     * request rather than a null session.
     */
    public void handle(ServerSessionProvider request) {
        Session s = openSession();
        if (s != null) {
            request.setSession(s);
        }
    }

    /**
     * Takes the same path as the ServerSessionProvider handler, so both kinds of request share the
     * one kept session.
     */
    public void handle(ManagerSessionRequest request) {
        Session s = openSession();
        if (s != null) {
            request.setSession(s);
        }
    }

    /**
     * Reads the file anew on each request rather than caching it, so a file written by
     * ConfigurationSaver is seen on the next load. On an IOException the request stays unhandled,
     * and ConfigurationLoader.load then throws through assertHandled.
     */
    public void handle(ConfigurationLoader request) {
        try {
            request.setConfiguration(new ManagerConfigurationFile(CONFIG_FILE, null).read(), CONFIG_FILE);
        } catch (IOException e) {
            logger.log(Level.WARNING, CONFIG_FILE, e);
        }
    }

    /**
     * Synchronized so no other thread can take or reopen the session between the close and the new
     * connection. setConnected is called only when the fresh sign-in succeeds; on failure the
     * session field is left null.
     */
    public synchronized void handle(ManagerConnectionTest request) {
        close();
        if (openSession() != null) {
            request.setConnected();
        }
    }

    /**
     * Closing on disposal lets the quit message go out while the session is still open.
     */
    public void handle(ApplicationDisposedEvent event) {
        close();
    }

    /** The open session, else a new one signed in; null when the manager cannot be reached. */
    private synchronized Session openSession() {
        // A kept session is reused only while it is open. If it was closed from the other side,
        // the next request connects again.
        if (session != null && !session.isClosed()) {
            return session;
        }
        try {
            // The file is read on every new connection, so a changed host, port or password takes
            // effect at the next reconnect.
            ManagerConfiguration configuration = new ManagerConfigurationFile(CONFIG_FILE, null).read();
            session = new Channel(context, configuration).connect();
            return session;
        } catch (Exception e) {
            logger.log(Level.WARNING, CONFIG_FILE, e);
            session = null;
            return null;
        }
    }

    private synchronized void close() {
        // Calling close twice, or before any connection, does nothing.
        if (session == null) {
            return;
        }
        try {
            // The quit message is sent only over a session that is still open. A failure to send
            // is swallowed, because the session is closed either way.
            if (!session.isClosed()) {
                QuitMsg.createOutgoing(session).send();
            }
        } catch (Exception ignored) {
            // the session is closed below anyway
        } finally {
            // Runs whether or not the quit succeeded, so the field is always null when close
            // returns.
            session.close();
            session = null;
        }
    }

    /** The manager protocol on this side: the secured connection, its message channel and assemblers, the sign-in. */
    private static final class Channel extends AbstractManagerService {

        /**
         * Passes the configuration file constant and the configuration's password to the shared
         * manager service base.
         */
        Channel(EventContext context, ManagerConfiguration configuration) throws Exception {
            super(context, CONFIG_FILE, configuration.getPassword(), configuration);
        }

        /**
         * Runs the client's half of the sign-in: wait for the server's hello, send the password,
         * then expect an OK. On success the open, signed-in session is returned to openSession,
         * which keeps it.
         */
        Session connect() throws Exception {
            // Opens the session with the full list of client message assemblers.
            Session s = openSession(context, CLIENT_ASSEMBLERS);
            try {
                ManagerMsg hello = read(s);
                // The server must speak first: anything other than a hello stops the attempt
                // before the password is sent.
                if (!(hello instanceof HelloMsg)) {
                    throw new ManagerException(String.valueOf(hello));
                }
                PasswordMsg.createOutgoing(s, configuration.getPassword()).send();
                ManagerMsg reply = read(s);
                // Worked case: if an ErrorMsg answers the password, the exception text is its code
                // followed directly by its message, with no separator. Any other non-OK reply is
                // thrown with its own text.
                if (reply instanceof ErrorMsg) {
                    throw new ManagerException(((ErrorMsg) reply).getCode() + ((ErrorMsg) reply).getMessage());
                }
                if (!(reply instanceof OkMsg)) {
                    throw new ManagerException(String.valueOf(reply));
                }
                return s;
            } catch (Exception e) {
                // Closes the half-opened session on every failure before rethrowing, so a failed
                // sign-in leaves no open connection behind. openSession's catch then logs the
                // failure.
                s.close();
                throw e;
            }
        }

        /**
         * Reads the next message by dispatching a PasswordReader on the session and casting its
         * result. A result of another type fails with a ClassCastException, which connect's catch
         * also handles.
         */
        private static ManagerMsg read(Session s) {
            return (ManagerMsg) new PasswordReader(s).dispatch().getResult();
        }
    }
}
