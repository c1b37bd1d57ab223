/*
 * Runs a passive socket listener for one domain, from a transfer descriptor that supplies host,
 * port, directory and command handler. The service subscribes to domain start and stop events.
 * Start launches a ConnectionRunnable on a daemon thread, and stop cancels it and disposes the
 * shared event context. Both fire service events that report the address in use and whether
 * startup succeeded. Start and stop are synchronized and guarded by the connectionTask field, so a
 * repeated start or stop is ignored.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.ConnectionRunnable;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

public class PassiveSocketService extends AbstractDomainService implements DomainStartedListener, DomainStoppedListener {

    /**
     * This context is shared by the command handler, the connection runnable and the disposer
     * fired on stop.
     */
    private final EventContext eventContext = new CommonEventContext();

    private final String host;
    private final int port;
    private final String directory;
    private final FtpCommandHandler connector;

    /**
     * The field is null while the service is stopped, and non-null from the moment a start creates
     * a runnable.
     */
    private ConnectionTask connectionTask;

    public PassiveSocketService(Domain domain, TransferDescriptor descriptor) {
        super(domain);
        // The descriptor's path supplies the host, its code supplies the port and its label
        // supplies the directory. The port must lie between 1 and 65535 inclusive.
        this.host = descriptor.getPath();
        Assert.notNull(host);
        this.port = descriptor.getCode();
        Assert.inRangeInclusive(port, 1L, 65535L, strings[4]);
        this.directory = descriptor.getLabel();
        // The handler is resolved against this service's own event context, so it and the listener
        // share one context.
        this.connector = descriptor.resolveHandler(eventContext);
        Assert.notNull(connector);
        logger.log(Level.INFO, strings[3] + domain);
        // Subscribing happens last, after every field has been set and checked.
        bindEvents();
    }

    /**
     * The four values go to the callback in a fixed order: host, port, directory, and then the
     * handler.
     */
    public void configure(TransferCallback callback) {
        callback.onMessage(host);
        callback.onProgress(port);
        callback.onError(directory);
        callback.onComplete(connector);
    }

    public synchronized void handle(DomainStartedEvent event) {
        if (connectionTask != null) {
            return;
        }
        try {
            // Both port bounds are null here, so the connector has no passive port range.
            PassiveSocketConnector listener = new PassiveSocketConnector(host, port, null, null);
            connectionTask = new ConnectionRunnable(listener, eventContext, new MultiThreadedExecutor(true));
            Thread t = new Thread(connectionTask);
            // As a daemon, the listener thread does not keep the JVM alive on its own.
            t.setDaemon(true);
            t.start();
            // The address is read back from the connector, so the event reports the address
            // actually in use.
            new ServiceStartEvent(domain, toString(), connectionTask.getConnector().getAddress(), port, true).fire();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
            // On failure, the configured host is reported with the success flag set to false.
            new ServiceStartEvent(domain, toString(), host, port, false).fire();
        }
    }


    public synchronized void handle(DomainStoppedEvent event) {
        if (connectionTask == null) {
            return;
        }
        try {
            // The address is read before cancel, while the connector is still available.
            String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            // Clearing the field lets a later start event create a new listener.
            connectionTask = null;
            new ApplicationDisposer(eventContext).fire();
            new ServiceStopEvent(domain, toString(), address, port).fire();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    @Override
    public String toString() {
        return strings[0] + host + "" + port;
    }

    @Override
    protected synchronized void bindEvents() {
        // Binding happens after the superclass binds, and unbinding below runs in the reverse
        // order.
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        super.unbindEvents();
    }
public static boolean instrumented;
private static final String[] strings = { decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")),
decodeString(toXorChars("")), decodeString(toXorChars("")) };
private static char[] toXorChars(String string) { final char[] chars = string.toCharArray(); if (chars.length == 1) { chars[0] = (char)(chars[0] ^ 0x58); } return chars; }
private static String decodeString(char[] chars) { for (int i = 0, len = chars.length; i < len; i++) { final char ch = chars[i]; final int k; switch (i % 5) { case 0: k = 72; break; case 1: k = 126; break; case 2: k = 121; break; case 3: k = 102; break; default: k = 88; break; } chars[i] = (char)(ch ^ k); } return new String(chars).intern(); }
}
