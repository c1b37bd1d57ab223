/*
 * Runs a socket listener for one domain whose passive data ports are bounded by a minimum and
 * maximum taken from a remote transfer descriptor. Domain start and stop events drive it: start
 * launches a ConnectionRunnable on a daemon thread and fires a start event, and stop cancels the
 * runnable, disposes the shared event context and fires a stop event. The synchronized handlers
 * and a null check on connectionTask keep at most one listener per service instance.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.ConnectionRunnable;
import com.elrorio.inet.RequestProtocolHandler;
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

public class PortRangeSocketService extends AbstractDomainService implements DomainStartedListener, DomainStoppedListener {

    /**
     * This context is shared by the request handler, the connection runnable and the disposer
     * fired on stop.
     */
    private final EventContext eventContext = new CommonEventContext();

    private final String host;
    private final int port;
    private final String directory;
    private final RequestProtocolHandler connector;
    /**
     * Boxed Integer fields, so either bound may be null when the descriptor supplies no value.
     */
    private final Integer minPort;
    private final Integer maxPort;

    /**
     * The field is null while the service is stopped, and set as soon as a start creates a
     * runnable.
     */
    private ConnectionTask connectionTask;

    public PortRangeSocketService(Domain domain, RemoteTransferDescriptor descriptor) {
        super(domain);
        // The host and directory must be non-null, and the port must lie between 1 and 65535
        // inclusive.
        this.host = descriptor.getPath();
        Assert.notNull(host);
        this.port = descriptor.getCode();
        Assert.inRangeInclusive(port, 1L, 65535L, strings[3]);
        this.directory = descriptor.getLabel();
        Assert.notNull(directory);
        this.connector = descriptor.resolveHandler(eventContext);
        Assert.notNull(connector);
        // The descriptor's status supplies the lower port bound and its priority supplies the
        // upper bound. Neither is range-checked here.
        this.minPort = descriptor.getStatus();
        this.maxPort = descriptor.getPriority();
        logger.log(Level.INFO, strings[2] + domain);
        // Subscribing happens last, after every field is set.
        bindEvents();
    }

    /**
     * The four values go to the callback in a fixed order: host, port, directory, and then the
     * handler.
     */
    public void configure(RemoteTransferCallback callback) {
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
            // The port bounds go to the connector as they are, including null values.
            PassiveSocketConnector listener = new PassiveSocketConnector(host, port, minPort, maxPort);
            connectionTask = new ConnectionRunnable(listener, eventContext, new MultiThreadedExecutor(true));
            Thread t = new Thread(connectionTask);
            // As a daemon, the listener thread does not keep the JVM alive on its own.
            t.setDaemon(true);
            t.start();
            new ServiceStartEvent(
                domain,
                toString(),
                connectionTask.getConnector().getAddress(),
                port,
                true
            ).fire();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            // On failure, the configured host is reported with the success flag set to false.
            new ServiceStartEvent(domain, toString(), host, port, false).fire();
        }
    }


    public synchronized void handle(DomainStoppedEvent event) {
        if (connectionTask == null) {
            return;
        }
        try {
            // The address is captured before cancel, while the connector is still available.
            String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            // Clearing the field lets a later start event create a new listener.
            connectionTask = null;
            // Disposal goes through the shared context, so the handler resolved in the constructor
            // receives it.
            new ApplicationDisposer(eventContext).fire();
            new ServiceStopEvent(domain, toString(), address, port).fire();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    @Override
    public String toString() {
        return strings[4] + host + "" + port;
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
private static char[] toXorChars(String string) { final char[] chars = string.toCharArray(); if (chars.length == 1) { chars[0] = (char)(chars[0] ^ 0x30); } return chars; }
private static String decodeString(char[] chars) { for (int i = 0, len = chars.length; i < len; i++) { final char ch = chars[i]; final int k; switch (i % 5) { case 0: k = 79; break; case 1: k = 29; break; case 2: k = 118; break; case 3: k = 109; break; default: k = 48; break; } chars[i] = (char)(ch ^ k); } return new String(chars).intern(); }
}
