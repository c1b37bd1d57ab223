/*
 * Serves the failover configuration to management sessions and keeps a background
 * ServerStateSynchronizer running while that configuration is enabled. The constructor loads the
 * configuration from the DataFile, or falls back to a built-in default, starts the synchronizer
 * and then binds to application-dispose and dispatch events. Each dispatched session then gets the
 * get, set and sync message handlers plus their assemblers. A set writes to the store first and
 * restarts the synchronizer only when the value changed, while a sync runs a one-off synchronizer
 * against the requested manager. The configuration and manager fields are shared by the
 * synchronized handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.ServerException;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverServiceHandler extends AbstractManagerHandler
        implements Destroyable, ApplicationDisposedEvent.Handler, DispatchEventHandler,
        GetFailoverServiceConfigurationMsg.Handler,
        SetFailoverServiceConfigurationMsg.Handler,
        SyncServerStateMsg.Handler {

    /**
     * Registered on every dispatched session so it can read and write the four message types that
     * are handled or sent here.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetFailoverServiceConfigurationMsg.Assembler(),
            new FailoverServiceConfigurationMsg.Assembler(),
            new SetFailoverServiceConfigurationMsg.Assembler(),
            new SyncServerStateMsg.Assembler()
    };

    /**
     * Returned by loadConfiguration when the data file has nothing stored yet; it is never written
     * to the store by this class.
     */
    private static final FailoverServiceConfiguration defaultConfiguration =
            new FailoverServiceConfiguration(
                    new ManagerConfiguration(
                            decodeString(toXorChars("")),
                            10880, "", 10000L, false
                    ),
                    null, false
            );

    private final DataFile configStore;
    private final String localHost;
    private final String localName;
    /**
     * Replaced only after the store write succeeds in the set handler. It is read by the get
     * handler, by startManager and by the duplicate check.
     */
    private FailoverServiceConfiguration configuration;
    /**
     * Non-null only between a successful startManager and the next stopManager. ensureNotDuplicate
     * uses it to tell whether a synchronizer is running.
     */
    private ServerStateSynchronizer manager;

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    /**
     * Order matters here. The configuration must be loaded before startManager reads it, and
     * events are bound last so no session or dispose callback reaches a half-built handler. If
     * startManager throws, the exception leaves the constructor before anything is bound.
     */
    public FailoverServiceHandler(
            EventContext context,
            DataFile dataFile, String host, String serverName
    ) throws Exception {

        super(context);
        boolean flag = RuntimeFlags.enabled;

        Assert.notNull(dataFile);
        configStore = dataFile;
        configuration = loadConfiguration();
        Assert.notNull(host);
        localHost = host;
        Assert.notNull(serverName);
        localName = serverName;

        startManager();

        logger.log(Level.INFO, strings[4]);
        bindEvents();
        if (Event.state != 0) {
            RuntimeFlags.enabled = !flag;
        }
    }

    /**
     * Unbinds first so that no new session or dispose callback arrives while the synchronizer is
     * torn down. stopManager does nothing when no synchronizer is running.
     */
    public synchronized void destroy() {
        unbindEvents();
        stopManager();
    }

    public synchronized void handle(ApplicationDisposedEvent event) {
        destroy();
    }

    /**
     * Runs for each new session, so every session gets these three message handlers and the shared
     * assemblers.
     */
    public void handle(DispatchEvent event) {

        Session session = event.getSource();

        session.bind(GetFailoverServiceConfigurationMsg.class, this);
        session.bind(SetFailoverServiceConfigurationMsg.class, this);
        session.bind(SyncServerStateMsg.class, this);

        registerAssemblers(session, assemblers);
    }

    /**
     * Not synchronized, so it replies with whichever configuration reference is current. The reply
     * carries the request id so the client can match it to its request.
     */
    public void handle(GetFailoverServiceConfigurationMsg msg) {
        new FailoverServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    /**
     * If the store write throws, the in-memory configuration stays the old one and an error reply
     * is sent. If startManager throws after stopManager has run, the new configuration stays
     * stored and current but no synchronizer runs. In both cases the error reply is sent and the
     * message is marked handled in finally.
     */
    public synchronized void handle(SetFailoverServiceConfigurationMsg msg) {
        try {

            FailoverServiceConfiguration configuration = msg.getConfiguration();
            FailoverServiceConfiguration oldConfiguration =
                    this.configuration;
            configStore.write(configuration);
            this.configuration = configuration;
            // Example: resending an identical configuration leaves the running synchronizer
            // untouched. Switching enabled from true to false stops it and skips startManager.
            if (!oldConfiguration.equals(configuration)) {
                stopManager();
                if (this.configuration.isEnabled()) {
                    startManager();
                }
            }

            sendOk(msg);

        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[5], ex);
            sendError(msg, strings[6], ex.toString());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The local manager shadows the field, so this one-off synchronizer never replaces the running
     * one. A ServerException from the duplicate check gets an error reply without logging, while
     * any other failure is logged first.
     */
    public synchronized void handle(SyncServerStateMsg msg) {

        ServerStateSynchronizer manager = null;

        try {

            // Runs before anything is constructed, so a rejected request creates no synchronizer.
            ensureNotDuplicate(msg.getManagerConfiguration());

            manager = new ServerStateSynchronizer(
                    context, localHost, localName, msg.getManagerConfiguration(), msg.getSubstitution()
            );
            // Uses the opposite flag pair from the call in startManager, and this synchronizer is
            // never started.
            manager.synchronize(true, false);
            manager.destroy();

            sendOk(msg);

        } catch (ServerException e) {
            sendError(msg, strings[1], "");
        } catch (Exception e) {

            logger.log(Level.WARNING, strings[2], e);
            sendError(msg, strings[3], e);

        } finally {
            if (manager != null) {
                manager.destroy();
            }
            msg.setHandled();
        }
    }

    /**
     * The stored object is cast directly. A value of another type throws ClassCastException, which
     * propagates out of the constructor.
     */
    private FailoverServiceConfiguration loadConfiguration() throws IOException {
        if (!configStore.isAvailable()) {
            return defaultConfiguration;
        }
        return (FailoverServiceConfiguration) configStore.read();
    }

    private void bindEvents() {
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(DispatchEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(ApplicationDisposedEvent.class, this);
        context.unbind(DispatchEvent.class, this);
    }

    /**
     * When the configuration is disabled this returns with manager still null. On failure the
     * partly built synchronizer is destroyed, the failure is logged and rethrown, so both the
     * constructor and the set handler see it.
     */
    private void startManager() throws Exception {
        if (!configuration.isEnabled()) {
            return;
        }
        try {
            manager =
                    new ServerStateSynchronizer(
                            context, localHost, localName, configuration.getManagerConfiguration(), configuration.getSubstitution()
                    );
            manager.synchronize(false, true);
            manager.start();
        } catch (Exception e) {
            stopManager();
            logger.log(Level.WARNING, strings[0], e);
            throw e;
        }
    }

    private void stopManager() {
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
    }

    /**
     * Blocks only while a synchronizer is running. With manager null, any binding is accepted,
     * even one equal to the stored configuration's.
     */
    private void ensureNotDuplicate(ManagerConfiguration configuration) throws ServerException {
        if (manager != null && this.configuration.getManagerConfiguration().isSameBinding(configuration)) {
            throw new ServerException(null);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString(char[] chars) {
        // The key cycles with the index modulo 5, with a default for the fifth position. Running
        // the loop twice returns the input, and interning makes equal results share one instance.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key = 7;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
