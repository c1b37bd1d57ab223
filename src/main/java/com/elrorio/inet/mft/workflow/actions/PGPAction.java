/*
 * Abstract base for PGP workflow actions. It supplies a PgpFactory backed by BouncyCastle, a
 * passphrase array, and four lookup helpers that fetch a key or key ring for an alias from the
 * keystore returned by dispatching a KeystoreEvent for the action's domain. Each lookup returns
 * null when StringTools.isValidString rejects the alias, and otherwise strips at most one known
 * prefix before querying, so an alias may carry a public or secret marker or neither. Subclasses
 * call these helpers from execute and feed the results to FACTORY.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.KeystoreEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.BouncyCastlePgpFactory;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    /**
     * stripAlias tests the public prefix before the secret prefix.
     */
    public static final String PUBLIC_KEY_PREFIX = decodeToString(toXorChars(""));
    public static final String SECRET_KEY_PREFIX = decodeToString(toXorChars(""));

    /**
     * A single static factory shared by every subclass and instance.
     */
    protected static final PgpFactory FACTORY = new BouncyCastlePgpFactory();
    /**
     * One char array shared by every subclass; any caller that changes its contents changes them
     * for all later uses.
     */
    protected static final char[] PASSWORD = decodeToString(toXorChars("")).toCharArray();

    protected PGPPublicKey findEncryptionKey(String alias) {
        if (!StringTools.isValidString(alias)) return null;

        // A new KeystoreEvent is dispatched on each call, so nothing is cached between lookups and
        // every call sees the keystore's current state.
        PGPPublicKey key = new KeystoreEvent(domain).dispatchChecked().getKeystore().findEncryptionKey(stripAlias(alias));
        return key;
    }

    protected PGPSecretKeyRing findDecryptionKeys(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) return null;

        PGPSecretKeyRing ring = new KeystoreEvent(domain).dispatchChecked().getKeystore().findSecretKey(stripAlias(alias));
        return ring;
    }

    /**
     * Returns the first key, in the ring's iteration order, whose isSigningKey is true; it returns
     * null if the ring is missing or none of its keys can sign.
     */
    protected PGPSecretKey findSigningKey(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) return null;

        PGPSecretKeyRing ring = new KeystoreEvent(domain).dispatchChecked().getKeystore().findSecretKey(stripAlias(alias));
        if (ring == null) return null;

        Iterator<PGPSecretKey> s = ring.getSecretKeys();
        while (s.hasNext()) {
            PGPSecretKey key = s.next();
            if (key.isSigningKey()) return key;
        }

        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String alias) {
        if (!StringTools.isValidString(alias)) return null;

        PGPPublicKeyRing ring = new KeystoreEvent(domain).dispatchChecked().getKeystore().findPublicKey(stripAlias(alias));
        return ring;
    }

    /**
     * Only one prefix is removed. Callers check the alias first, because a null alias would throw
     * on startsWith.
     */
    protected String stripAlias(String alias) {
        if (alias.startsWith(PUBLIC_KEY_PREFIX)) {
            return alias.substring(PUBLIC_KEY_PREFIX.length());
        } else if (alias.startsWith(SECRET_KEY_PREFIX)) {
            return alias.substring(SECRET_KEY_PREFIX.length());
        }
        return alias;
    }

    /**
     * Returns the first user ID the key lists, or an empty string when it has none.
     */
    protected String getUserId(PGPPublicKey key) {
        Iterator<String> ids = key.getUserIDs();
        if (ids.hasNext()) {
            return ids.next();
        }
        return "";
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
