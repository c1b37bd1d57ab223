/*
 * Exports the key ring in the selected KeystorePanel tab to ASCII-armored files. For a secret
 * ring, the secret ring is first re-encrypted from the internal passphrase to the user's password
 * and written. Then a public ring is rebuilt from the master key and its subkeys and written to
 * the public path. For a public ring, it is written as is. An empty or invalid path skips that
 * file and counts as success. Any false result reopens the dialog until every write succeeds or
 * the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class ExportKeyAction extends ContextAction {

    /**
     * Passphrase used to unlock the secret keys of the selected ring, both for re-encryption and
     * for extracting private keys.
     */
    private static final char[] passphrase = decodeChars(toCharBuffer(""))
            .toCharArray();

    private final KeystorePanel tabs;

    private final Logger logger;

    /**
     * Indices: 0 and 1 are the overwrite confirmation, 2 is the provider name, 3 and 5 are log
     * messages, 4 is the dialog title key, 6 is the logger name, and 7 and 8 go to the
     * ContextAction constructor.
     */
    private static final String[] strings = { decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")) };

    public ExportKeyAction(EventContext context, KeystorePanel tabs) {
        super(context, strings[8], strings[7]);
        Assert.notNull(tabs);
        this.tabs = tabs;
        this.logger = Logger.getLogger(strings[6]);
    }

    public void actionPerformed(ActionEvent event) {
        // Null means the selected tab is neither a public nor a secret key panel, and the action
        // then does nothing.
        Object key = getSelectedKey();
        if (key == null) {
            return;
        }

        // The boolean tells the panel whether a secret ring is being exported, so it can ask for
        // the secret path and password.
        KeySourcePanel panel = new KeySourcePanel(context,
                key instanceof PGPSecretKeyRing);
        StandardDialog dialog = new StandardDialog(null, new StringResource(
                context, strings[4]).toString(), panel, context);

        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!exportKey(key, panel.getSecretKeyPath(), panel
                .getSecretPassword(), panel.getPublicKeyPath()));
    }

    private Object getSelectedKey() {
        JPanel panel = tabs.getSelectedPanel();
        if (panel instanceof PublicKeyPanel) {
            return ((PublicKeyPanel) panel).getKeyRing();
        } else if (panel instanceof SecretKeyPanel) {
            return ((SecretKeyPanel) panel).getKeyRing();
        }
        return null;
    }

    private boolean exportKey(Object key, String secretKeyPath, char[] secretPassword, String publicKeyPath) {
        if (key instanceof PGPSecretKeyRing) {
            PGPSecretKeyRing secretKey = (PGPSecretKeyRing) key;
            // Because of &&, the public ring is only written after the secret write succeeded or
            // was skipped; a failed secret write returns false at once.
            return writeSecretKeyRing(secretKey, secretKeyPath,
                    secretPassword)
                    && exportKeyRingWithSubkeys(secretKey, publicKeyPath);
        }

        // Anything that is not a PGPSecretKeyRing is cast here, so another type would throw
        // ClassCastException outside any catch.
        PGPPublicKeyRing publicKey = (PGPPublicKeyRing) key;
        return writePublicKeyRing(publicKey, publicKeyPath);
    }

    private boolean writeSecretKeyRing(PGPSecretKeyRing secretKey,
            String keyPath, char[] keyPassword) {
        // An invalid path (as judged by StringTools.isValidString) means this file is not wanted,
        // so it returns success without writing.
        if (!StringTools.isValidString(keyPath)) {
            return true;
        }

        FileOutputStream fileOutputStream = null;
        ArmoredOutputStream armoredoutputStream = null;
        try {
            // Declining to overwrite returns false, which keeps the dialog open so the user can
            // pick another path.
            if (!canWriteTo(keyPath)) {
                return false;
            }
            fileOutputStream = new FileOutputStream(keyPath);
            armoredoutputStream = new ArmoredOutputStream(fileOutputStream);
            // Produces a copy protected by the user's password instead of the internal passphrase,
            // using the provider in strings[2]; the ring held by the tab is not re-encrypted.
            PGPSecretKeyRing newKey = PGPSecretKeyRing.copyWithNewPassword(
                    secretKey, passphrase, keyPassword, 4,
                    new SecureRandom(), strings[2]);
            newKey.encode(armoredoutputStream);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[3], e);
            return false;
        } finally {
            // The armored stream is closed before the file stream so that its trailer reaches the
            // file before the file is closed.
            IOTools.close(armoredoutputStream);
            IOTools.close(fileOutputStream);
        }
    }

    private boolean writePublicKeyRing(PGPPublicKeyRing publicKey,
            String keyPath) {
        // Same skip rule as for secret rings: an invalid path counts as success.
        if (!StringTools.isValidString(keyPath)) {
            return true;
        }

        FileOutputStream fileOutputStream = null;
        ArmoredOutputStream armoredoutputStream = null;
        try {
            if (!canWriteTo(keyPath)) {
                return false;
            }
            fileOutputStream = new FileOutputStream(keyPath);
            armoredoutputStream = new ArmoredOutputStream(fileOutputStream);
            publicKey.encode(armoredoutputStream);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[5], e);
            return false;
        } finally {
            IOTools.close(armoredoutputStream);
            IOTools.close(fileOutputStream);
        }
    }

    private boolean exportKeyRingWithSubkeys(PGPSecretKeyRing secretKey,
            String keyPath) {
        // The static flag is read once before the loop. When it is set, the loop stops after
        // adding the first subkey.
        boolean flag = KeystorePanel.abortFlag;

        if (!StringTools.isValidString(keyPath)) {
            return true;
        }

        FileOutputStream fileOutputStream = null;
        ArmoredOutputStream armoredoutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(keyPath);
            armoredoutputStream = new ArmoredOutputStream(fileOutputStream);
            // The master private key is unlocked with the internal passphrase; a wrong passphrase
            // throws and leads to false.
            PGPKeyPair masterKeyPair = new PGPKeyPair(secretKey
                    .getPublicKey(), secretKey.getSecretKey()
                    .extractPrivateKey(passphrase, strings[2]));
            // The new ring reuses the first user id of the master public key and gets no
            // passphrase, because only its public ring is written below.
            PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(
                    16, masterKeyPair, masterKeyPair.getPublicKey()
                            .getUserIDs().next().toString(), 0, null, true, null, null, new SecureRandom(), strings[2]);
            Iterator iterator = secretKey.getSecretKeys();
            // The first secret key is the master, which is already passed to the generator, so it
            // is skipped. For example, a ring with a master and two subkeys adds both subkeys, or
            // only the first when the flag is set.
            int count = 0;
            while (iterator.hasNext()) {
                PGPSecretKey subKey = (PGPSecretKey) iterator.next();
                if (count++ == 0) {
                    continue;
                }
                keyRingGenerator.addSubKey(new PGPKeyPair(subKey.getPublicKey(),
                        subKey.extractPrivateKey(passphrase,
                                strings[2])));
                if (flag) {
                    break;
                }
            }

            PGPPublicKeyRing publicKey = keyRingGenerator
                    .generatePublicKeyRing();
            publicKey.encode(armoredoutputStream);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[5], e);
            return false;
        } finally {
            IOTools.close(armoredoutputStream);
            IOTools.close(fileOutputStream);
        }
    }

    /**
     * A path that does not exist yet is writable without asking; an existing file needs
     * confirmation, which shows its absolute path.
     */
    private boolean canWriteTo(String keyPath) {
        File file = new File(keyPath);
        return !file.exists() || confirmOverwrite(file.getAbsolutePath());
    }

    private boolean confirmOverwrite(String key) {
        return new Confirmation(context, strings[0], strings[1]).show(key);
    }

    /**
     * A one-char input is XORed with 3 and then 0x30, which together equal XOR 0x33; longer inputs
     * are unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = ((char) (cs[0] ^ 3 ^ 0x30));
        return cs;
    }

    /**
     * In-place decode with keys cycling by index mod 5 through 52, 27, 71, 67, 51. For example,
     * index 4 uses 51.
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
                    ch ^= 52;
                    break;
                case 1:
                    ch ^= 27;
                    break;
                case 2:
                    ch ^= 71;
                    break;
                case 3:
                    ch ^= 67;
                    break;
                default:
                    ch ^= 51;
                    break;
                }
                charArray[length2 - length1] = ((char) ch);
            } while ((length1 -= 1) > 0);
        chars = charArray;
        return new String(chars).intern();
    }
}
