/*
 * Holds a domain's running counters behind the object's own lock: every mutator and accessor is
 * synchronized, and the copy constructor locks the source, so a snapshot sees one consistent
 * state. Session and file calls bump counters, each login appends a name to a list that may hold
 * the same user several times, and getUsers folds that list into distinct names. The six quota
 * fields are nullable Longs changed only through their setters, so null means no value was given.
 */
package com.elrorio.inet.mft.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The counters of a domain since it was started: sessions, users logged in, files and bytes moved,
 * and the transfer quotas with their use. A bean, sent to the administration clients as XML.
 */
public class Statistics {

    /**
     * Set by the no-argument constructor; together with stopDate it decides isRunning.
     */
    private Date startDate;
    /**
     * Null until stop or setStopDate; once set, isRunning is false, e.g. a copy taken after stop
     * also reports not running.
     */
    private Date stopDate;
    /**
     * Sessions open now; sessionClosed never takes it below zero, but setCurrentSessions can set
     * any value.
     */
    private int currentSessions;
    /**
     * Only sessionStarted and the setter change it; a close never lowers it.
     */
    private int totalSessions;
    /**
     * One entry per login, duplicates included: two sessions of the same user add two entries, and
     * one logout removes only one of them.
     */
    private List users = new ArrayList();
    private long bytesUploaded;
    private long filesUploaded;
    private long bytesDownloaded;
    private long filesDownloaded;
    private long filesDeleted;
    /**
     * Null unless set, which keeps an unset quota apart from a quota of zero.
     */
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;

    /** Counters that start now. */
    public Statistics() {
        startDate = new Date();
    }

    public Statistics(Statistics other) {
        // Locks the source so no counter changes partway through the copy; the new object isn't
        // shared yet, so it needs no lock of its own.
        synchronized (other) {
            startDate = other.startDate;
            stopDate = other.stopDate;
            currentSessions = other.currentSessions;
            totalSessions = other.totalSessions;
            // A new list, so later logins or logouts on either object don't show in the other.
            users = new ArrayList(other.users);
            bytesUploaded = other.bytesUploaded;
            filesUploaded = other.filesUploaded;
            bytesDownloaded = other.bytesDownloaded;
            filesDownloaded = other.filesDownloaded;
            filesDeleted = other.filesDeleted;
            uploadsQuota = other.uploadsQuota;
            currentUploads = other.currentUploads;
            downloadsQuota = other.downloadsQuota;
            currentDownloads = other.currentDownloads;
            transfersQuota = other.transfersQuota;
            currentTransfers = other.currentTransfers;
        }
    }

    /**
     * Calling again moves stopDate to the later time; the counters still change after stop,
     * because no method checks isRunning.
     */
    public synchronized void stop() {
        stopDate = new Date();
    }

    public synchronized boolean isRunning() {
        return startDate != null && stopDate == null;
    }

    public synchronized void sessionStarted() {
        currentSessions++;
        totalSessions++;
    }

    public synchronized void sessionClosed() {
        // Guards against an unmatched close: a close with no open session leaves 0 rather than -1.
        if (currentSessions > 0) {
            currentSessions--;
        }
    }

    /** A user logged in: listed once a session. */
    public synchronized void userLogin(String user) {
        users.add(user);
    }

    public synchronized void userLogout(String user) {
        // List.remove drops only the first equal entry, so a user with two sessions stays listed
        // until both log out.
        users.remove(user);
    }

    public synchronized void fileUploaded(long bytes) {
        filesUploaded++;
        bytesUploaded += bytes;
    }

    public synchronized void fileDownloaded(long bytes) {
        filesDownloaded++;
        bytesDownloaded += bytes;
    }

    public synchronized void fileDeleted() {
        filesDeleted++;
    }

    /** The users logged in, each once. */
    public synchronized String[] getUsers() {
        // Keeps first-seen order: entries a, b, a yield a, b.
        List distinct = new ArrayList();
        for (int i = 0; i < users.size(); i++) {
            if (!distinct.contains(users.get(i))) {
                distinct.add(users.get(i));
            }
        }
        return (String[]) distinct.toArray(new String[distinct.size()]);
    }

    public synchronized void setUsers(String[] users) {
        // Copies into a new ArrayList because Arrays.asList is fixed-size, and userLogin or
        // userLogout on it would throw UnsupportedOperationException; a null array throws
        // NullPointerException.
        this.users = new ArrayList(java.util.Arrays.asList(users));
    }

    /**
     * Plain accessors, each synchronized on this object like the counters above, so a value
     * written in one thread is seen by the next read in another.
     */
    public synchronized Date getStartDate() { return startDate; }
    public synchronized void setStartDate(Date startDate) { this.startDate = startDate; }
    public synchronized Date getStopDate() { return stopDate; }
    public synchronized void setStopDate(Date stopDate) { this.stopDate = stopDate; }
    public synchronized int getCurrentSessions() { return currentSessions; }
    public synchronized void setCurrentSessions(int currentSessions) { this.currentSessions = currentSessions; }
    public synchronized int getTotalSessions() { return totalSessions; }
    public synchronized void setTotalSessions(int totalSessions) { this.totalSessions = totalSessions; }
    public synchronized long getBytesUploaded() { return bytesUploaded; }
    public synchronized void setBytesUploaded(long bytesUploaded) { this.bytesUploaded = bytesUploaded; }
    public synchronized long getFilesUploaded() { return filesUploaded; }
    public synchronized void setFilesUploaded(long filesUploaded) { this.filesUploaded = filesUploaded; }
    public synchronized long getBytesDownloaded() { return bytesDownloaded; }
    public synchronized void setBytesDownloaded(long bytesDownloaded) { this.bytesDownloaded = bytesDownloaded; }
    public synchronized long getFilesDownloaded() { return filesDownloaded; }
    public synchronized void setFilesDownloaded(long filesDownloaded) { this.filesDownloaded = filesDownloaded; }
    public synchronized long getFilesDeleted() { return filesDeleted; }
    public synchronized void setFilesDeleted(long filesDeleted) { this.filesDeleted = filesDeleted; }
    public synchronized Long getUploadsQuota() { return uploadsQuota; }
    public synchronized void setUploadsQuota(Long uploadsQuota) { this.uploadsQuota = uploadsQuota; }
    public synchronized Long getCurrentUploads() { return currentUploads; }
    public synchronized void setCurrentUploads(Long currentUploads) { this.currentUploads = currentUploads; }
    public synchronized Long getDownloadsQuota() { return downloadsQuota; }
    public synchronized void setDownloadsQuota(Long downloadsQuota) { this.downloadsQuota = downloadsQuota; }
    public synchronized Long getCurrentDownloads() { return currentDownloads; }
    public synchronized void setCurrentDownloads(Long currentDownloads) { this.currentDownloads = currentDownloads; }
    public synchronized Long getTransfersQuota() { return transfersQuota; }
    public synchronized void setTransfersQuota(Long transfersQuota) { this.transfersQuota = transfersQuota; }
    public synchronized Long getCurrentTransfers() { return currentTransfers; }
    public synchronized void setCurrentTransfers(Long currentTransfers) { this.currentTransfers = currentTransfers; }
}
