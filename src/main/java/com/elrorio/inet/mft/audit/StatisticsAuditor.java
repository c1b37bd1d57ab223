/*
 * Keeps running counters for the transfer domain by listening on the shared event bus: the
 * constructor builds an initial Statistics object and subscribes to lifecycle, session, login and
 * file events, and each handler updates that one shared object. A domain start replaces the
 * counters with a fresh object and a domain stop calls stop on it. A StatisticsEvent is answered
 * with a new Statistics built from the current counters. Binding happens in the constructor, so
 * the statistics field must be set before bindEvents runs.
 */
package com.elrorio.inet.mft.audit;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;

import java.util.logging.Level;

/**
 * <p>
 * Provides basic statistics about the application.
 * </p>
 *
 */
public final class StatisticsAuditor extends AbstractDomainService
    implements DomainEventListener, DomainStartedListener, DomainStoppedListener,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler,
        UserLoginEvent.Handler, UserLogoutEvent.Handler,
        FileUploadEvent.Handler, FileDownloadEvent.Handler,
        FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {

    /**
     * Replaced on every domain start; all handlers act on whichever instance is current at the
     * time.
     */
    private Statistics statistics;

    /**
     * Built once at class load by the two decoding helpers below; index 0 prefixes the
     * constructor's log line and index 1 is returned by toString.
     */
    private static final String[] sqlFragments = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    public static StatisticsAuditor create(Domain domain) {
        return new StatisticsAuditor(domain);
    }

    public StatisticsAuditor(Domain domain) {
        super(domain);

        statistics = new Statistics();
        statistics.setStartDate(null);

        // eventBus is used here before bindEvents, so it must already be set by the superclass
        // constructor.
        logger.log(Level.INFO, sqlFragments[0] + eventBus);

        bindEvents();
    }

    public void onStatisticsEvent(StatisticsEvent statisticsEvent) {
        // The requester receives a new Statistics built from the current counters, so later events
        // update the live counters without touching the requester's object.
        statisticsEvent.setStatistics(new Statistics(statistics));
    }

    public void handle(DomainStartedEvent event) {
        // Any counts gathered before the domain starts are discarded with the old object.
        statistics = new Statistics();
    }

    public void handle(DomainStoppedEvent event) {
        // The object is kept after stop, so a later StatisticsEvent still reports the final
        // counters.
        statistics.stop();
    }

    public void handle(UserConnectEvent event) {
        statistics.sessionStarted();
    }

    public void handle(UserDisconnectEvent event) {
        statistics.sessionClosed();
    }

    public void handle(UserLoginEvent event) {
        // Failed login attempts are ignored, while logouts below are counted whatever their
        // outcome.
        if (event.isSuccess()) {
            statistics.userLogin(event.getUsername());
        }
    }

    public void handle(UserLogoutEvent event) {
        statistics.userLogout(event.getUsername());
    }

    public void handle(FileUploadEvent event) {
        if (event.isSuccess()) {
            statistics.fileUploaded(event.getBytes());
        }
    }

    public void handle(FileDownloadEvent event) {
        if (event.isSuccess()) {
            statistics.fileDownloaded(event.getBytes());
        }
    }
    
    public void handle(FileDeleteEvent event) {
    	if (event.isSuccess()) {
    		statistics.fileDeleted();
    	}
    	
    }

    /**
     * Retrieving a file by email adds its bytes to the same download counter that
     * FileDownloadEvent uses.
     */
    public void handle(EmailFileRetrievedEvent event) {
        if (event.isSuccess()) {
            statistics.fileDownloaded(event.getBytes());
        }
    }

    @Override
    public String toString() {
        return sqlFragments[1];
    }

    @Override
    protected synchronized void bindEvents() {
        // The superclass bindings are made first, and unbindEvents removes them last, so this
        // class's subscriptions sit inside the superclass's lifetime.
        super.bindEvents();

        // Each event class bound here has a matching unbind in unbindEvents; adding a handler
        // interface needs both lines, or the handler is never called or stays subscribed.
        eventBus.bind(StatisticsEvent.class, this);
        eventBus.bind(DomainStartedEvent.class, this);
        eventBus.bind(DomainStoppedEvent.class, this);
        eventBus.bind(UserConnectEvent.class, this);
        eventBus.bind(UserDisconnectEvent.class, this);
        eventBus.bind(UserLoginEvent.class, this);
        eventBus.bind(UserLogoutEvent.class, this);
        eventBus.bind(FileUploadEvent.class, this);
        eventBus.bind(FileDownloadEvent.class, this);
        eventBus.bind(FileDeleteEvent.class, this);
        eventBus.bind(EmailFileRetrievedEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventBus.unbind(StatisticsEvent.class, this);
        eventBus.unbind(DomainStartedEvent.class, this);
        eventBus.unbind(DomainStoppedEvent.class, this);
        eventBus.unbind(UserConnectEvent.class, this);
        eventBus.unbind(UserDisconnectEvent.class, this);
        eventBus.unbind(UserLoginEvent.class, this);
        eventBus.unbind(UserLogoutEvent.class, this);
        eventBus.unbind(FileUploadEvent.class, this);
        eventBus.unbind(FileDownloadEvent.class, this);
        eventBus.unbind(FileDeleteEvent.class, this);
        eventBus.unbind(EmailFileRetrievedEvent.class, this);

        super.unbindEvents();
    }

    /**
     * XORs each character in place with one of five constants, chosen by its index modulo 5, then
     * returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int i1 = chars.length;
        char[] ac1 = chars;
        for (int i2 = 0; i1 > i2; i2++) {
            char[] ac3 = ac1;
            int i3 = i2;
            char c = ac3[i3];
            switch(i2 % 5) {
            case 0: 
                c = (char) (c ^ 83);
                break;
            case 1: 
                c = (char) (c ^ 119);
                break;
            case 2: 
                c = (char) (c ^ 5);
                break;
            case 3: 
                c = (char) (c ^ 28);
                break;
            default: 
                c = (char) (c ^ 26);
                break;
            }
            ac3[i3] = c;
        }
        return (new String(ac1)).intern();
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is XORed once here and then again by decodeString at index 0.
        if (chars.length == 1) {
            {
                chars[0] ^= 26;
            }
        }
        return chars;
    }
}
