/*
 * Keeps certificate records keyed by alias in a HashMap, with each alias unique. set refuses an
 * alias that is already present, and get requires the alias to be present. Every method but
 * getCertificates synchronizes on the instance. getCertificates takes a snapshot of the aliases
 * first and then looks each one up separately. Alias order follows HashMap iteration and is
 * unspecified.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Certificate manager class that stores certificates in a map
 * with their aliases.
 *
 */
@SuppressWarnings({"PublicMethodWithoutLogging", "CollectionWithoutInitialCapacity", "AssignmentToStaticFieldFromInstanceMethod", "OverloadedVarargsMethod", "OverloadedMethodsWithSameNumberOfParameters", "BooleanMethodNameMustStartWithQuestion"})
public class CertificateMap {
    
    // A raw map from String alias to CertificateRecord; the casts in get and getAliases rely on
    // set being the only way entries are added.
    private final Map entries = new HashMap();

    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
    
    public CertificateMap() {
    }
    
    // Returns a new array built from the current key set, so the caller can walk it while the map
    // changes.
    public synchronized String[] getAliases() {
        Collection keys = entries.keySet();
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }
    
    // An unknown alias fails the assertion instead of returning null. The nested contains call
    // re-enters the same monitor.
    public synchronized CertificateRecord get(String alias) {
        Assert.isTrue(contains(alias), encodedStrings[0]);
        return (CertificateRecord) entries.get(alias);
    }

    // Null arguments are rejected, and an existing alias fails the assertion rather than being
    // replaced, so a replacement needs remove first.
    public synchronized void set(String alias, CertificateRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        Assert.isFalse(contains(alias), encodedStrings[1]);
        entries.put(alias, record);
    }

    // Removing an alias that is absent does nothing.
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }
    
    // The result has the order of getAliases. An alias removed by another thread between the
    // snapshot and its get makes that get fail its assertion.
    public Certificate[] getCertificates() {
        boolean baseline = KeyPairRecord.stopped;
        String[] aliases = getAliases();
        Certificate[] certificate = new Certificate[aliases.length];
        int count = 0;
        while (count < certificate.length) {
            certificate[count] = get(aliases[count]).getCertificate();
            count++;
            if (baseline) {
                return certificate;
            }
        }
        return certificate;
    }

    // A one-character array has that character XORed with 122; arrays of any other length come
    // back unchanged.
    private static char[] prepareChars(final String string) {
        char[] chars = string.toCharArray();
        boolean skip = chars.length == 1;
        if (skip) {
            int ch = chars[0];
            ch ^= 122;
            chars[0] = (char) ch;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the stored string constants.
    private static String decodeString(final char[] string) {
        // Changes the array in place, XORing index i with the mask for i % 5, from 77, 71, 44, 88
        // and 122 in turn. For example, index 4 gives mask 122. The result is interned.
        int len = string.length;
        final char[] restored = string;
        for (int masked = 0; len > masked; masked++) {
            int mask;
            switch (masked % 5) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 122;
            }
            int cp = restored[masked];
            restored[masked] = (char) (cp ^ mask);
        }
        return new String(restored).intern();
    }
    
}
