/*
 * Holds the settings for an outgoing email service: host and port, connection type, credentials,
 * two key aliases, a sender, an optional debug file and two flags. The full constructor routes
 * each value through its setter, so construction gets the same checks as later changes. If a check
 * fails partway through, the constructor throws and no object is produced. The no-argument
 * constructor skips every check and leaves fields at their defaults.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;

    /**
     * Message passed to the range check in setPort.
     */
    private static final String portRangeMessage =
            decodeString(encodeChars(""));

    public EmailServiceConfiguration(String host, int port, String connectionType, String username,
                                     String password, String encryptionKeyAlias, String signingKeyAlias,
                                     String sender, String debugFile, boolean enableAdHocTransfer, boolean enabled) {
        // Setters run in field order; host is checked first, so a null host fails before the port
        // is validated.
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnabled(enabled);
    }

    /**
     * Strings stay null and port stays 0, a value that setPort itself would reject.
     */
    public EmailServiceConfiguration() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive; 0 or 65536 is rejected by the Assert before the field
        // is assigned.
        Assert.inRangeInclusive(port, 1L, 65535L, portRangeMessage);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        // Any non-null string is accepted; the value is not checked against a fixed set here.
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * The only string setter without a null check, so debugFile may be null even after the full
     * constructor.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        // The two flags are independent: neither setter reads or changes the other one, or any
        // other field.
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /* ========= 混淆字符串的解码 ========= */
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed, with 'O'; any other length comes back unchanged.
        if (chars.length == 1) {
            chars[0] ^= 'O';
            return chars;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] a = chars;
        // XORs each char in place with a key cycling by index mod 5 through '4', 'I', 'p', 'X',
        // 'O'; for example, index 3 gives key 'X'. The result is interned.
        for (int i = 0, n; i < (n = a.length); i++) {
            int key;
            switch (i % 5) {
                case 0:  key = '4'; break;
                case 1:  key = 'I'; break;
                case 2:  key = 'p'; break;
                case 3:  key = 'X'; break;
                default: key = 'O';
            }
            a[i] ^= key;
        }
        return new String(a).intern();
    }
}
