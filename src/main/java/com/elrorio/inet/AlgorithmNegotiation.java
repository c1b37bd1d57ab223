/*
 * Negotiates one algorithm per SSH category and direction from a client algorithm list and a
 * server algorithm list, and keeps each result in a final field. The constructor runs every
 * negotiation once, in a fixed order. Each one goes through negotiate, which asks the client's
 * selector for an entry it shares with the server's selector. Any exception raised while
 * negotiating is wrapped in a WrappedIOException. The exception is a NoSuchElementException from
 * either language negotiation, which yields an empty string instead. The getters and toString only
 * read stored values, and the labels toString uses come from a static table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

/**
 * Represents the result of negotiation of supported SSH algorithms.
 */
public class AlgorithmNegotiation {

    /**
     * Both input lists are stored by reference as passed in, so callers can compare what each side
     * offered with the negotiated results.
     */
    private final AlgorithmList clientAlgorithms;
    private final AlgorithmList serverAlgorithms;
    /**
     * The results are final and set only by the constructor. The constructor either assigns every
     * one of them or throws, so an instance is never partially negotiated.
     */
    private final String kexAlgorithm;
    private final String serverHostKeyAlgorithm;
    private final String clientServerEncryption;
    private final String serverClientEncryption;
    private final String clientServerCompression;
    private final String serverClientCompression;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLanguage;
    private final String serverClientLanguage;

    /**
     * Labels for toString, built once when the class initializes; each entry passes through
     * toXorChars and then xorDecode.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Creates a new AlgorithmNegotiation instance.
     *
     * @param clientAlgorithms supported algorithms reported by client
     * @param serverAlgorithms supported algorithms reported by server
     * @throws WrappedIOException if an exception occurs while negotiating algorithms
     */
    public AlgorithmNegotiation(AlgorithmList clientAlgorithms, AlgorithmList serverAlgorithms)
            throws WrappedIOException {
        // The null checks run before the try block, so their failures are not wrapped in
        // WrappedIOException.
        Assert.notNull(clientAlgorithms);
        Assert.notNull(serverAlgorithms);

        this.clientAlgorithms = clientAlgorithms;
        this.serverAlgorithms = serverAlgorithms;

        // Each negotiation reads only the two stored lists, so this order only decides which
        // failure is reported. The first negotiation that throws aborts the constructor, and the
        // later fields are never computed.
        try {
            this.kexAlgorithm = negotiateKex();
            this.serverHostKeyAlgorithm = negotiateServerHostKey();
            this.clientServerEncryption = negotiateClientServerEncryption();
            this.serverClientEncryption = negotiateServerClientEncryption();
            this.clientServerCompression = negotiateClientServerCompression();
            this.serverClientCompression = negotiateServerClientCompression();
            this.clientServerMac = negotiateClientServerMac();
            this.serverClientMac = negotiateServerClientMac();
            this.clientServerLanguage = negotiateClientServerLanguage();
            this.serverClientLanguage = negotiateServerClientLanguage();
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * Returns list of algorithms supported by client
     *
     * @return algorithm list
     */
    public AlgorithmList getClientAlgorithms() {
        return clientAlgorithms;
    }

    /**
     * Returns list of algorithms supported by server
     *
     * @return algorithm list
     */
    public AlgorithmList getServerAlgorithms() {
        return serverAlgorithms;
    }

    /**
     * Returns negotiated kex algorithm
     *
     * @return algorithm
     */
    public String getKexAlgorithm() {
        return kexAlgorithm;
    }

    /**
     * Returns negotiated server host key algorithm
     *
     * @return algorithm
     */
    public String getServerHostKeyAlgorithm() {
        return serverHostKeyAlgorithm;
    }

    /**
     * Returns negotiated client server encryption algorithm
     *
     * @return algorithm
     */
    public String getClientServerEncryption() {
        return clientServerEncryption;
    }

    /**
     * Returns negotiated server client encryption algorithm
     *
     * @return algorithm
     */
    public String getServerClientEncryption() throws WrappedIOException {
        return serverClientEncryption;
    }

    /**
     * Returns negotiated client server compression algorithm
     *
     * @return algorithm
     */
    public String getClientServerCompression() {
        return clientServerCompression;
    }

    /**
     * Returns negotiated server client compression algorithm
     *
     * @return algorithm
     */
    public String getServerClientCompression() {
        return serverClientCompression;
    }

    /**
     * Returns negotiated client server mac algorithm
     *
     * @return algorithm
     */
    public String getClientServerMac() {
        return clientServerMac;
    }

    /**
     * Returns negotiated server client mac algorithm
     *
     * @return algorithm
     */
    public String getServerClientMac() {
        return serverClientMac;
    }

    /**
     * Returns negotiated client server language
     *
     * @return language
     */
    public String getClientServerLanguage() {
        return clientServerLanguage;
    }

    /**
     * Returns negotiated server client language
     *
     * @return language
     */
    public String getServerClientLanguage() {
        return serverClientLanguage;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return negotiated algorithms
     */
    public String toString() {
        // Appends label and value pairs in a fixed order. The label indices are not sequential, so
        // each table slot is tied to the field it precedes here, and reordering the table would
        // mislabel the output.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).append(kexAlgorithm);
        buffer.append(strings[6]).append(serverHostKeyAlgorithm);
        buffer.append(strings[1]).append(clientServerEncryption);
        buffer.append(strings[5]).append(serverClientEncryption);
        buffer.append(strings[2]).append(clientServerCompression);
        buffer.append(strings[3]).append(serverClientCompression);
        buffer.append(strings[8]).append(clientServerMac);
        buffer.append(strings[7]).append(serverClientMac);
        buffer.append(strings[9]).append(clientServerLanguage);
        buffer.append(strings[4]).append(serverClientLanguage);
        return buffer.toString();
    }

    private String negotiateClientServerEncryption() {
        return negotiate(clientAlgorithms.getClientServerEncryptionAlgorithms(),
                serverAlgorithms.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientEncryption() {
        return negotiate(clientAlgorithms.getServerClientEncryptionAlgorithms(),
                serverAlgorithms.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompression() {
        return negotiate(clientAlgorithms.getClientServerCompressionAlgorithms(),
                serverAlgorithms.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompression() {
        return negotiate(clientAlgorithms.getServerClientCompressionAlgorithms(),
                serverAlgorithms.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac() {
        return negotiate(clientAlgorithms.getClientServerMacAlgorithms(),
                serverAlgorithms.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac() {
        return negotiate(clientAlgorithms.getServerClientMacAlgorithms(),
                serverAlgorithms.getServerClientMacAlgorithms());
    }

    private String negotiateKex() {
        return negotiate(clientAlgorithms.getKexAlgorithms(), serverAlgorithms.getKexAlgorithms());
    }

    private String negotiateServerHostKey() {
        return negotiate(clientAlgorithms.getServerHostKeyAlgorithms(),
                serverAlgorithms.getServerHostKeyAlgorithms());
    }

    /**
     * A missing common language is not fatal: a NoSuchElementException from selectCommon becomes
     * an empty string, so the constructor still completes.
     */
    private String negotiateClientServerLanguage() {
        try {
            return negotiate(clientAlgorithms.getClientServerLnguages(),
                    serverAlgorithms.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same empty-string fallback as the client-to-server direction, applied to the
     * server-to-client language lists.
     */
    private String negotiateServerClientLanguage() {
        try {
            return negotiate(clientAlgorithms.getServerClientLanguages(),
                    serverAlgorithms.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * The client's selector is always the receiver and the server's is the argument. Which side's
     * order decides the pick is left to selectCommon, so this argument order is kept the same for
     * every category.
     */
    private String negotiate(AlgorithmSelector selector, AlgorithmSelector other) {
        return selector.selectCommon(other);
    }

    /**
     * For a one-character input only, XORs that character with the same constant that the default
     * case of xorDecode uses; empty or longer inputs come back unchanged. xorDecode then edits the
     * returned array in place.
     */
    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 116;
        return chars;
    }

    /**
     * Walks the array once, XORing each char with one of five constants chosen by its index modulo
     * 5. For example, index 7 takes the case-2 constant and index 9 the default one. The array is
     * changed in place and then turned into an interned String, so equal results share one
     * instance.
     */
    private static String xorDecode(final char[] xorChars) {
        int i = 0;
        for (final int j = xorChars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorChars[i] ^= 121;
                    break;
                case 1:
                    xorChars[i] ^= 50;
                    break;
                case 2:
                    xorChars[i] ^= 90;
                    break;
                case 3:
                    xorChars[i] ^= 55;
                    break;
                default:
                    xorChars[i] ^= 116;
                    break;
            }
        }
        return new String(xorChars).intern();
    }
}
