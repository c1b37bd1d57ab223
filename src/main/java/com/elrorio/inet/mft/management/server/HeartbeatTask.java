package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the licence type allows it, keeps the last time the server was seen running in an
 * encrypted file (first written by {@link ServerLauncher}) and gives it to
 * {@link RemainingTimeRequest}: a clock set back before that time keeps the licence limits
 * in their restricted window. A file that can't be read counts as a time never reached.
 */
public class HeartbeatTask extends TimerTask implements RemainingTimeRequest.Handler {

    /**
     * The stored time lags the real time by at most this one minute while the server runs.
     */
    private static final long PERIOD_MILLIS = 60 * 1000L;

    private final EncryptedLongStore store;
    private final Logger logger = Logger.getLogger(HeartbeatTask.class.getName());

    public HeartbeatTask(EventContext context, String fileName) {
        Assert.notNull(context);
        store = new EncryptedLongStore(fileName);
        try {
            // Without this permission, no handler is bound and no timer is started. The denial is
            // only logged at CONFIG level.
            new ClassPermissionRequest(context, getClass()).check();
            context.bind(RemainingTimeRequest.class, this);
            // The timer is a daemon, so it does not keep the JVM alive. The first run happens at
            // once.
            new Timer(true).schedule(this, 0L, PERIOD_MILLIS);
        } catch (PermissionException e) {
            logger.log(Level.CONFIG, e.getMessage());
        }
    }

    public synchronized void handle(RemainingTimeRequest request) {
        request.setRemainingTime(lastSeen());
    }

    public synchronized void run() {
        long now = System.currentTimeMillis();
        // The stored time never moves backwards. An unreadable file reads as Long.MAX_VALUE, so it
        // is never overwritten.
        if (now <= lastSeen()) {
            return;
        }
        try {
            store.writeValue(now);
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    private long lastSeen() {
        try {
            return store.readValue();
        } catch (IOException e) {
            return Long.MAX_VALUE;
        }
    }
}
