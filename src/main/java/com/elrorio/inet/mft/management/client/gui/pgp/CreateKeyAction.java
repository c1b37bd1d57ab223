/*
 * Lets the user generate a new OpenPGP secret key ring and add it to the KeystorePanel.
 * actionPerformed shows a KeyGenerationPanel dialog. createKey builds the user id, rejects
 * duplicates and calls generateRing, which picks one of two branches that each build a master key
 * pair plus one subkey through generateKeyPair. Every generated ring is protected with the
 * class-level passphrase. Every failure, including a duplicate, returns false, which makes the
 * dialog reappear until a key is created or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class CreateKeyAction extends ContextAction {

    /**
     * Fixed passphrase handed to PGPKeyRingGenerator for every ring this action creates.
     */
    private static final char[] passphrase = decodeChars(toCharBuffer(""))
            .toCharArray();

    private final KeystorePanel tabs;

    private final Logger logger;

    /**
     * Indices in use: 0 separates name and email in the user id; 1 is the log message; 2 and 3 are
     * the notification arguments for failures; 4 is the provider name; 5, 10 and 11 are algorithm
     * names; 12 and 13 are the hex p and g; 6 is the dialog title key; 7 is the logger name; 8 and
     * 9 go to the ContextAction constructor; 14 is for the duplicate-key notice.
     */
    private static final String[] strings = { decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")) };

    public CreateKeyAction(EventContext context, KeystorePanel tabs) {
        super(context, strings[9], strings[8]);
        Assert.notNull(tabs);
        this.tabs = tabs;
        this.logger = Logger.getLogger(strings[7]);
    }

    public void actionPerformed(ActionEvent evt) {
        KeyGenerationPanel panel = new KeyGenerationPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[6])
                .toString(), panel, context);

        // The same dialog and panel are reused, so after a failed attempt the user sees the
        // earlier input again. Only a cancelled dialog ends the loop without a new key.
        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!createKey(panel.getUserName(), panel.getEmail(),
                panel.getAlgorithm(), panel.getKeySize()));
    }

    private boolean createKey(String name, String email, String algorithm,
            int keySize) {
        try {
            // With an empty email the user id is the name alone. Otherwise it is name + strings[0]
            // + email. A null email throws here and is handled by the catch below.
            String key = email.length() > 0 ? name + strings[0]
                    + email + "" : name;
            // The duplicate check runs before any key generation, so no time is spent generating a
            // ring that would be rejected.
            if (tabs.hasKey(key)) {
                showError(key);
                return false;
            }
            PGPSecretKeyRing secretKey = generateRing(algorithm, keySize,
                    key);
            tabs.addSecretKey(key, secretKey);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);
            new Notification(context, strings[3], strings[2]).show(e
                    .getMessage());
            return false;
        }
    }

    private PGPSecretKeyRing generateRing(String algorithm, int keySize,
            String key) throws Exception {
        // The comparison ignores case. Any other algorithm value, including an unknown one, takes
        // the second branch.
        if (algorithm.equalsIgnoreCase(strings[10])) {
            return generateRsaRing(keySize, key);
        } else {
            return generateElGamalRing(keySize, key);
        }
    }

    private PGPSecretKeyRing generateRsaRing(int keySize, String key)
            throws Exception {
        Date now = new Date();
        String provider = strings[4];
        // The master key pair and the subkey share the same creation date, now.
        PGPKeyPair masterKeyPair = new PGPKeyPair(3,
                generateKeyPair(strings[10], null, keySize), now,
                provider);
        SecureRandom random = new SecureRandom();
        PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(16,
                masterKeyPair, key, 4, passphrase, true, null, null, random,
                provider);
        // The subkey is a second, independent key pair of the same algorithm and size as the
        // master.
        keyRingGenerator.addSubKey(new PGPKeyPair(2, generateKeyPair(
                strings[10], null, keySize), now, provider));
        return keyRingGenerator.generateSecretKeyRing();
    }

    private PGPSecretKeyRing generateElGamalRing(int keySize, String key)
            throws Exception {
        Date now = new Date();
        String provider = strings[4];
        PGPKeyPair masterKeyPair = new PGPKeyPair(17,
                generateKeyPair(strings[5], null, keySize), now,
                provider);
        SecureRandom random = new SecureRandom();
        PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(19,
                masterKeyPair, key, 4, passphrase, true, null, null, random,
                provider);
        keyRingGenerator.addSubKey(generateElGamalSubKey(now, provider));
        return keyRingGenerator.generateSecretKeyRing();
    }

    private PGPKeyPair generateElGamalSubKey(Date now, String provider)
            throws Exception {
        // Both values are parsed as base-16 text. Malformed text throws NumberFormatException,
        // which reaches the catch in createKey.
        BigInteger g = new BigInteger(strings[13], 16);
        BigInteger p = new BigInteger(strings[12], 16);
        ElGamalParameterSpec spec = new ElGamalParameterSpec(p, g);
        // A keySize of 0 makes generateKeyPair initialise from the spec alone, so the size chosen
        // in the dialog does not affect this subkey.
        return new PGPKeyPair(16, generateKeyPair(strings[11], spec, 0), now, provider);
    }

    private KeyPair generateKeyPair(String algorithm,
            AlgorithmParameterSpec spec, int keySize) throws Exception {
        // Every key pair comes from the provider named by strings[4]; if that provider is not
        // installed, getInstance throws.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                algorithm, strings[4]);
        if (spec != null) {
            keyPairGenerator.initialize(spec);
        }
        // Zero means no size. If both a spec and a nonzero size were given, the second initialize
        // call would replace the first.
        if (keySize != 0) {
            keyPairGenerator.initialize(keySize);
        }
        return keyPairGenerator.generateKeyPair();
    }

    private void showError(String key) {
        Notification notification = new Notification(context, strings[3], strings[14]);
        notification.show(key);
    }

    /**
     * A one-char input is XORed with 0x2D before decodeChars runs; longer inputs pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = ((char) (cs[0] ^ 0x2D));
        return cs;
    }

    /**
     * Same in-place scheme as the other actions, with the per-index keys cycling mod 5 through 74,
     * 27, 97, 69, 45. For example, index 7 gives 7 % 5 = 2, so that char is XORed with 97.
     */
    private static String decodeChars(char[] chars) {
        int length2;
        int length1;
        char[] charArray = chars;
        if ((length2 = (length1 = charArray.length)) > 0)
            do {
                int ch = charArray[length2 - length1];
                switch ((length2 - length1) % 5) {
                case 0:
                    ch ^= 74;
                    break;
                case 1:
                    ch ^= 27;
                    break;
                case 2:
                    ch ^= 97;
                    break;
                case 3:
                    ch ^= 69;
                    break;
                default:
                    ch ^= 45;
                    break;
                }
                charArray[length2 - length1] = ((char) ch);
            } while ((length1 -= 1) > 0);
        chars = charArray;
        return new String(chars).intern();
    }
}
