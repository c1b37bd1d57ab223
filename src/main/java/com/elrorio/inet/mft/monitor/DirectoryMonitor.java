/*
 * Holds the settings of one watched directory: its name and path, which kinds of change to report,
 * whether subdirectories count, a timeout, an optional quota and latency period, and an owner. The
 * full constructor routes every value through the setters, so the name, path and timeout checks
 * apply to it. The no-argument constructor leaves name and path null and timeout 0 until the
 * setters run. DirectoryMonitorService keys its tasks by getName, so the name identifies a monitor
 * there, and toString builds a one-line description from labels in the strings table.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryMonitor {

    /**
     * Key under which DirectoryMonitorService stores and replaces this monitor's task.
     */
    private String name;
    private String pathname;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    private long timeout;
    /**
     * Nullable; DirectoryMonitorQuotaExceededEvent reports 0 as the quota when this is null.
     */
    private DirectoryQuota quota;
    /**
     * Nullable, and stays null when none is given.
     */
    private Long latencyPeriod;
    private String owner;

    /**
     * Each argument goes through its setter in this order, so a null name or path, or a timeout of
     * 0 or less, reaches Assert before any later field is set.
     */
    public DirectoryMonitor(String name, String pathname, long timeout, boolean monitorAdding, boolean monitorChanging, boolean monitorDeleting, boolean monitorRecursively, DirectoryQuota quota, Long latencyPeriod, String owner) {
        setName(name);
        setPathname(pathname);
        setTimeout(timeout);
        setMonitorAdding(monitorAdding);
        setMonitorChanging(monitorChanging);
        setMonitorDeleting(monitorDeleting);
        setMonitorRecursively(monitorRecursively);
        setQuota(quota);
        setLatencyPeriod(latencyPeriod);
        setOwner(owner);
    }

    /**
     * Leaves every field at its default (null, false or 0L) and skips the setter checks.
     */
    public DirectoryMonitor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Timeout must be strictly greater than 0; for example, 0 or -1 fail the Assert.greater
        // check, and strings[0] is passed as the message.
        Assert.greater(timeout, 0L, strings[0]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    public void setQuota(DirectoryQuota quota) {
        // Stores the given quota object itself, so anyone holding that object sees later updates
        // made through it.
        this.quota = quota;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    public Long getLatencyPeriod() {
        return latencyPeriod;
    }

    public void setLatencyPeriod(Long latencyPeriod) {
        this.latencyPeriod = latencyPeriod;
    }

    @Override
    public String toString() {
        // Each label from strings precedes its field; name, pathname and owner are closed with a
        // single quote, and a closing brace ends the text.
        return strings[7]
                + name + '\''
                + strings[2] + pathname + '\''
                + strings[1] + timeout
                + strings[4] + monitorAdding
                + strings[8] + monitorChanging
                + strings[3] + monitorDeleting
                + strings[10] + monitorRecursively
                + strings[9] + quota
                + strings[5] + latencyPeriod
                + strings[6] + owner + '\''
                + '}';
    }

    /**
     * A single-character input is XORed once more with 0x7e before decodeString applies its own
     * key.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five key values chosen by index modulo 5, so
     * position 5 uses the same key as position 0, then interns the resulting String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            chars[i] = (char) (chars[i] ^ ( i % 5 == 0 ? 0x45 : (i % 5 == 1 ? 0x4F : (i % 5 == 2 ? 0x72 : (i % 5 == 3 ? 0x64 : 0x7e))) ));
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load; setTimeout and toString index into it, so its order must match
     * those indexes.
     */
    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };
}
