package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The public keys of the keystore by their aliases.
 */
public class PublicKeyMap {

    /**
     * The HashMap is not synchronized, so every access goes through the synchronized methods
     * below.
     */
    private final Map entries = new HashMap();

    public synchronized String[] getAliases() {
        Collection keys = entries.keySet();
        // A copy of the aliases at this moment, in no set order.
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized PublicKeyRecord get(String alias) {
        // The alias must be present; check with contains first.
        Assert.isTrue(contains(alias), alias);
        return (PublicKeyRecord) entries.get(alias);
    }

    public synchronized void set(String alias, PublicKeyRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        // An alias is never overwritten; remove it before setting a new record.
        Assert.isFalse(contains(alias), alias);
        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
