/*
 * Listens on an event context for key pair generation events and answers each one with a PKCS#10
 * certification request for the event's alias and key pair. The request's Base64 form is wrapped
 * between fixed text pieces and written to a file. The constructor binds the listener and destroy
 * unbinds it, so an instance stays registered until destroy is called. Failures are stored on the
 * event with setError instead of being thrown, and success marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class ContextListener implements Destroyable, KeyPairGenerationHandler {

    /**
     * The algorithm names and the text pieces in strings are set once in the static block, and
     * strings must hold five entries because indexes 0 to 4 are read below.
     */
    private static final String defaultAlgorithm;
    private static final String specificAlgorithm;
    private static final String strings[];
    private final EventContext context;

    static {
        String[] sArray = new String[5];
        sArray[0] = decodeString(toChars(""));
        sArray[1] = decodeString(toChars(""));
        sArray[2] = decodeString(toChars(""));
        sArray[3] = decodeString(toChars(""));
        sArray[4] = decodeString(toChars(""));

        strings = sArray;

        defaultAlgorithm = decodeString(toChars(""));
        specificAlgorithm = decodeString(toChars(""));
    }

    public ContextListener(EventContext context) {
        Assert.notNull(context);

        this.context = context;

        this.context.bind(KeyPairGenerationEvent.class, this);
    }

    /**
     * Any throwable from building or writing the request is caught and recorded on the event, so
     * no exception escapes to the code that dispatched it.
     */
    public void handle(KeyPairGenerationEvent event) {
        try {
            String s = buildRequest(event.getAlias(), event.getKeyPair());
            IOTools.writeFile(new File(event.getPassword()), s, strings[4]);
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        }
    }

    public void destroy() {
        this.context.unbind(KeyPairGenerationEvent.class, this);
    }

    /**
     * The name must parse as an X.500 name, or X500Principal throws and handle records the error.
     * The request carries the public key, has no attributes and is signed with the private key.
     * The output is strings[1], then the Base64 of the DER bytes, then strings[3] and strings[2]
     * in that order.
     */
    private String buildRequest(String name, KeyPair keyPair) throws Exception {
        X500Principal x500principal = new X500Principal(name);
        PKCS10CertificationRequest certificationRequest = new PKCS10CertificationRequest(
            signatureAlgorithm(keyPair), x500principal, keyPair.getPublic(), null, keyPair.getPrivate()
        );
        byte[] data = certificationRequest.getEncoded();
        StringBuffer request = new StringBuffer(strings[1]);
        request.append(Base64Format.formatData(data)).append(strings[3]);
        request.append(strings[2]);
        return request.toString();
    }

    /**
     * Picks specificAlgorithm when the public key's algorithm name equals strings[0] ignoring
     * case, else defaultAlgorithm.
     */
    private String signatureAlgorithm(KeyPair keyPair) {
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(strings[0])
            ? specificAlgorithm : defaultAlgorithm;
    }

    /**
     * Flips a lone char with XOR 5, and longer or empty inputs are returned unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 5);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 3 gives key
     * 44.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 6;
                    break;
                }
                case 1: {
                    k = 123;
                    break;
                }
                case 2: {
                    k = 126;
                    break;
                }
                case 3: {
                    k = 44;
                    break;
                }
                default: {
                    k = 5;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
