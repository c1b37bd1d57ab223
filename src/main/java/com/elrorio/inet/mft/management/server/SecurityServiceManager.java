/*
 * Holds the server's security configuration (IP access rules, authentication attempt limits and
 * timeouts) and keeps live enforcers built from it. The constructor loads the configuration from
 * the DataFile or falls back to a built-in default. It then builds a LoginBlocker and an
 * IPAccessController through applyConfiguration and binds itself to application-disposal,
 * dispatch, timeout and rule-update events. Each dispatched session gets handlers for the get and
 * set configuration messages. A set message is persisted before it replaces the configuration and
 * rebuilds the enforcers, and rule updates from elsewhere are written back to the same file.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.inet.mft.security.LoginBlocker;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class SecurityServiceManager extends AbstractManagerHandler implements com.elrorio.util.Destroyable,
                                                                              com.elrorio.util.application.ApplicationDisposedEvent.Handler,
                                                                              MessageHandler3, GetSecurityServiceConfigurationMsg.Handler,
                                                                              SetSecurityServiceConfigurationMsg.Handler, TimeoutEventHandler,
                                                                              IPAccessRulesUpdatedListener {

    /**
     * Assemblers for the three configuration message types, registered on each session in
     * handle(DispatchEvent).
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new GetSecurityServiceConfigurationMsg.Assembler(), new SecurityServiceConfigurationMsg.Assembler(), new SetSecurityServiceConfigurationMsg.Assembler(), };

    private final DataFile dataFile;
    /**
     * Replaced whole by a set message and changed in place by rule updates, in both cases under
     * this object's lock.
     */
    private SecurityServiceConfiguration configuration;
    /**
     * Stays null when the configuration sets no maximum attempt count.
     */
    private LoginBlocker authenticationLimiter;
    private IPAccessController ruleChecker;
    private static final String[] messages = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), };


    /**
     * Used only when the data file is not available: two IPAccessRule entries with their flag set
     * to true, plus fixed timeout and attempt values.
     */
    private static final SecurityServiceConfiguration defaultConfiguration = new SecurityServiceConfiguration((new IPAccessRule[] {
        new IPAccessRule(decodeString(toXorChars("")), decodeString(toXorChars("")), true),
        new IPAccessRule(decodeString(toXorChars("")), decodeString(toXorChars("")), true) }), new Long(10000), new Integer(3),
                                                                                                             new Long(60000), new Long(0));

    public SecurityServiceManager(EventContext context, DataFile dataFile) throws IOException {
        super(context);

        com.elrorio.util.Assert.notNull(dataFile);

        this.dataFile = dataFile;

        // Loading must precede applyConfiguration, which reads the field; registering handlers
        // last means no event arrives before the enforcers exist.
        this.configuration = loadConfiguration();

        applyConfiguration();

        logger.log(Level.INFO, messages[0]);

        registerHandlers();
    }

    @Override
    public synchronized void destroy() {
        // Unbinds the four event types that registerHandlers bound.
        unregisterHandlers();
    }

    @Override
    public synchronized void handle(ApplicationDisposedEvent event) {
        destroy();
    }

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(GetSecurityServiceConfigurationMsg.class, this);
        session.bind(SetSecurityServiceConfigurationMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    @Override
    public synchronized void handleEvent(TimeoutEvent timeoutEvent) {
        // A missing authentication timeout is reported as 0: a configured 10000 yields 10000, and
        // null yields 0.
        timeoutEvent.setTimeout(configuration.getAuthenticationTimeout() != null ? configuration.getAuthenticationTimeout().longValue() : 0);
    }

    public synchronized void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        // The rules change in memory first, so if the write below fails they stay in effect and
        // only a warning is logged.
        configuration.setRules(event.getRules());

        try {
            dataFile.write(configuration);
        } catch (Exception ex) {
            logger.log(Level.WARNING, messages[1], ex);
        }
    }

    @Override
    public synchronized void handle(GetSecurityServiceConfigurationMsg msg) {
        // Replies on the request's own session with its id, so the client can match the answer to
        // its request.
        new SecurityServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    @Override
    public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
        try {
            SecurityServiceConfiguration newConfiguration = msg.getConfiguration();

            // Writing before assigning means a failed write leaves the old configuration in force
            // both on disk and in memory; the error reply then carries the exception.
            dataFile.write(newConfiguration);

            configuration = newConfiguration;

            applyConfiguration();

            sendOk(msg);
        } catch (Exception ex) {
            logger.log(Level.WARNING, messages[1], ex);

            sendError(msg, messages[2], ex);
        } finally {
            // Runs on success and failure alike, so the message is always marked handled.
            msg.setHandled();
        }
    }

    private SecurityServiceConfiguration loadConfiguration() throws IOException {
        // Only an unavailable file selects the default; a read error propagates out of the
        // constructor.
        return dataFile.isAvailable() ? (SecurityServiceConfiguration) dataFile.read() : defaultConfiguration;
    }

    private void applyConfiguration() {
        // Old enforcers are destroyed before new ones are built, so this manager holds at most one
        // LoginBlocker and one IPAccessController at a time.
        if (authenticationLimiter != null) {
            authenticationLimiter.destroy();
            authenticationLimiter = null;
        }

        if (configuration.getMaxAuthenticationAttempts() != null) {
            authenticationLimiter = new LoginBlocker(context, configuration.getMaxAuthenticationAttempts(),
                                                     configuration.getMaxAuthenticationTimeout(), configuration.getRestoringTimeout());
        }

        if (ruleChecker != null) {
            ruleChecker.destroy();
            ruleChecker = null;
        }

        // Rebuilt on every apply from the configuration's current rules.
        ruleChecker = new IPAccessController(context, configuration.getRules());
    }

    private void registerHandlers() {
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(DispatchEvent.class, this);
        context.bind(TimeoutEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
    }

    private void unregisterHandlers() {
        context.unbind(ApplicationDisposedEvent.class, this);
        context.unbind(DispatchEvent.class, this);
        context.unbind(TimeoutEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
    }

    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();

        // A single character is XOR-flipped; other lengths reach decodeString unchanged.
        if (chars.length == 1)
            chars[0] ^= 29;

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-key cycle.
    private static String decodeString(char[] src) {
        char ch[] = src;

        for (int i = 0, n = ch.length; i < n; i++) {
            char c = ch[i];

            switch (i % 5) {
                case 0:
                    c ^= 42;
                    break;

                case 1:
                    c ^= 66;
                    break;

                case 2:
                    c ^= 47;
                    break;

                case 3:
                    c ^= 62;
                    break;

                default:
                    c ^= 29;
                    break;
            }

            ch[i] = c;
        }

        return new String(ch).intern();
    }
}
