/*
 * Holds four lists of SFTP algorithm names: key exchanges, ciphers, MACs and compressions. Each
 * setter requires a non-empty array and reads its length first, so a null array throws
 * NullPointerException before the assertion runs. All four setters share one failure message.
 * Getters return the stored array itself, or a new empty array when it is unset.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {

    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;

    /**
     * The setters run in argument order, so a bad kexes array fails before the other arrays are
     * examined.
     */
    public SftpAlgorithms(String[] kexes, String[] ciphers, String[] macs, String[] compressions) {
        setSupportedKexes(kexes);
        setSupportedCiphers(ciphers);
        setSupportedMacs(macs);
        setSupportedCompressions(compressions);
    }

    /**
     * The other object's arrays are passed by reference, so both objects share them. Copying a
     * no-arg instance fails, because its getters return empty arrays that the setters reject.
     */
    public SftpAlgorithms(SftpAlgorithms that) {
        this(that.getSupportedKexes(),
                that.getSupportedCiphers(),
                that.getSupportedMacs(),
                that.getSupportedCompressions());
    }

    public SftpAlgorithms() {
    }

    public String[] getSupportedKexes() {
        return supportedKexes != null ? supportedKexes : new String[0];
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // Example: a one-element array has length 1 and passes the greater-than-zero test; a
        // zero-length array fails.
        Assert.greater(supportedKexes.length, 0L, strings);

        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return supportedCiphers != null ? supportedCiphers : new String[0];
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, strings);

        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return supportedMacs != null ? supportedMacs : new String[0];
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, strings);

        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return supportedCompressions != null ? supportedCompressions : new String[0];
    }

    public void setSupportedCompressions(String[] value) {
        // Same rule as the other setters: an empty array is refused, so compression can never be
        // configured as an empty list.
        Assert.greater(value.length, 0L, strings);

        this.supportedCompressions = value;
    }

    private static final String strings = decrypt(toXorChars(
        ""));

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 75;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then returns the
     * interned String. A one-char input is first XORed with the fifth key by toXorChars.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 125 :
                    i % 5 == 1 ? 39 :
                    i % 5 == 2 ? 73 :
                    i % 5 == 3 ? 25 :
                    75 );
        }
        return new String(_c_).intern();
    }


}
