/*
 * Holds the four keystore parts the client edits: key pair map, certificate map, public key map
 * and PGP keystore. It moves them between the server and the session's option store. load() first
 * tries the copy stored in session options; only if that fails does it run a KeystoreLoadTask
 * against the server and then store the result. save() pushes the parts to the server with a
 * KeystoreSaveTask and then refreshes the stored copy.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KeystoreLoadTask;
import com.elrorio.inet.mft.management.KeystoreSaveTask;
import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class KeystoreSettings {
    //------------------------------------------------------------------------- properties

    private final EventContext context;

    /**
     * All four fields start null until set; the setters reject null, so a field that has been set
     * stays non-null.
     */
    private KeyPairMap keyPairMap;

    private CertificateMap certificateMap;

    private PublicKeyMap publicKeyMap;

    private PgpKeystore pgpKeystore;

    //------------------------------------------------------------------------- accessors

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore) {
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    //------------------------------------------------------------------------- constructors

    public static KeystoreSettings load(EventContext eventContext) throws Throwable {
        // Any Exception from the option path falls back to the server, including a missing entry
        // or a stored value of another type. A Throwable that is not an Exception propagates.
        try {
            return loadFromOptions(eventContext);
        } catch (Exception e) {
            return loadFromServer(eventContext);
        }
    }

    private static KeystoreSettings loadFromOptions(EventContext eventContext) throws Exception {
        // extract settings from option store
        KeystoreSettings keystoreSettings = (KeystoreSettings)
                new ManagerSessionRequest(eventContext).getApplication().getSession().getOption(optionKey);
        // A missing entry is turned into an Exception so that load falls through to the server.
        if (keystoreSettings == null) {
            throw new Exception();
        }

        return keystoreSettings;
    }

    private static KeystoreSettings loadFromServer(EventContext eventContext) throws Throwable {
        // initialise task
        KeystoreLoadTask worker =
                new KeystoreLoadTask(eventContext);

        // The server load runs under a TaskPerformer with a localized message, and the worker's
        // results are read only after start() returns.
        new TaskPerformer(
                new StringResource(eventContext, loadingMessage).toString(), true, new AbstractTask[]{worker})
                .start();

        // create settings
        KeystoreSettings keystoreSettings = new KeystoreSettings(eventContext);
        // Each setter asserts non-null, so a null part from the worker fails here, before anything
        // is stored in the options.
        keystoreSettings.setKeyPairMap(worker.getKeyPairMap());
        keystoreSettings.setCertificateMap(worker.getCertificateMap());
        keystoreSettings.setPublicKeyMap(worker.getPublicKeyMap());
        keystoreSettings.setPgpKeystore(worker.getPgpKeystore());

        // save settings
        keystoreSettings.saveToOptions();

        return keystoreSettings;
    }

    /**
     * Called only from loadFromServer within this class; a null context fails at once.
     */
    private KeystoreSettings(EventContext eventContext) {
        Assert.notNull(eventContext);
        context = eventContext;
    }

    //------------------------------------------------------------------------- public methods

    public void save() throws Throwable {
        // initialise task
        KeystoreSaveTask worker =
                new KeystoreSaveTask(context,
                        certificateMap,
                        publicKeyMap,
                        keyPairMap,
                        pgpKeystore);

        // The server save runs first. If start() throws, saveToOptions is not reached and the
        // stored option is left as it was.
        new TaskPerformer(
                new StringResource(context, savingMessage).toString(), true, new AbstractTask[]{worker})
                .start();

        saveToOptions();
    }

    //------------------------------------------------------------------------- private methods

    private void saveToOptions() throws HandleException {
        // Stores this object under optionKey in the manager session's options, where
        // loadFromOptions reads it.
        new ManagerSessionRequest(context).getApplication().getSession().setOption(optionKey, this);
    }

    private static final String optionKey =
            decodeString(toXorChars(""));
    private static final String loadingMessage =
            decodeString(toXorChars(""));
    private static final String savingMessage =
            decodeString(toXorChars(""));

    /**
     * XORs the char only when the input is one char long.
     */
    private static char[] toXorChars(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x16;
        }

        return c;
    }

    /**
     * Applies a repeating five-entry XOR key by position and returns the interned string.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 108;
                    break;
                case 1:
                    c[i] ^= 98;
                    break;
                case 2:
                    c[i] ^= 59;
                    break;
                case 3:
                    c[i] ^= 28;
                    break;
                default:
                    c[i] ^= 22;
            }
        }
        return new String(c).intern();
    }

}
