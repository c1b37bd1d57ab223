/*
 * Holds an array of DirectoryMonitor objects and acts as both a provider and a receiver of them.
 * The getter returns a new empty array while none is set, so callers can always iterate. The copy
 * constructor clones the array, so the two descriptors have separate arrays but share the same
 * monitor objects. toString returns fixed text built at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorsProvider;
import com.elrorio.inet.mft.monitor.MonitorsReceiver;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, MonitorsProvider, MonitorsReceiver {
    
    private DirectoryMonitor[] monitors;
    private static final String description;
    static {
        char[] keys = toKeyChars("");

        description = decrypt(keys);
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        // Goes through setMonitors, so null is checked by Assert.
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(final DirectoryMonitorServiceDescriptor descriptor) {
        // clone copies only the array. Replacing an element in one descriptor leaves the other
        // alone, but changes made to a monitor object show in both.
        this.monitors = descriptor.monitors.clone();
    }

    public DirectoryMonitor[] getMonitors() {
        // While unset, each call creates a new zero-length array rather than returning a shared
        // one.
        return monitors != null ? monitors : new DirectoryMonitor[0];
    }

    public void setMonitors(final DirectoryMonitor[] monitors) {
        // Stores the caller's array by reference, so later edits to it show through this
        // descriptor.
        Assert.notNull(monitors);

        this.monitors = monitors;
    }

    public String toString() {
        return description;
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            // Only a one-character input is changed here.
            keys[0] ^= 0x31;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 49;
            }

            // For index 4, 4 % 5 falls to the default branch, so key 49 is used.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
