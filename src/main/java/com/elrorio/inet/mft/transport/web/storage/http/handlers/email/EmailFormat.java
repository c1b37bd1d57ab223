/*
 * Builds the plain-text body of an email that offers files. The body begins with the fixed preBody
 * text and a separator constant. An optional message section follows, and after it one block per
 * descriptor, produced by EmailFileDescriptorFormat with the same server name, port and context
 * path. Each block is followed by an extra newline.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

public class EmailFormat {

    private final String serverName;

    private final int serverPort;

    private final String contextPath;

    /**
     * Text placed at the very start of every body; it may be empty but not null.
     */
    private final String preBody;

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[2];
        strings[0] = EmailFormat.decodeString(EmailFormat.toXorChars(""));
        strings[1] = EmailFormat.decodeString(EmailFormat.toXorChars(""));
        decodedStrings = strings;
    }

    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        // The same checks as EmailFileDescriptorFormat, so the formatter built in format never
        // fails its constructor assertions.
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    public String format(String message, EmailFileDescriptor[] emailFileDescriptors, Domain domain) {
        boolean flag = EmailFileDescriptor.loopGuard;
        StringBuffer stringBuffer = new StringBuffer(this.preBody);
        stringBuffer.append(decodedStrings[1]);
        // A null or empty message leaves out the whole message section, heading included.
        if (StringTools.isValidString(message)) {
            stringBuffer.append(decodedStrings[0]).append(decodedStrings[1]);
            stringBuffer.append(message).append(decodedStrings[1]);
        }
        // One formatter per call, built from this instance's fixed server settings.
        EmailFileDescriptorFormat emailFileDescriptorFormat = new EmailFileDescriptorFormat(this.serverName, this.serverPort, this.contextPath);
        int i = 0;
        while (i < emailFileDescriptors.length) {
            stringBuffer.append(emailFileDescriptorFormat.format(emailFileDescriptors[i], domain));
            // Each block already ends in a newline, so this extra one leaves a blank line between
            // blocks.
            stringBuffer.append("\n");
            ++i;
            if (flag) break;
        }
        String result = stringBuffer.toString();
        if (Event.counter != 0) {
            EmailFileDescriptor.loopGuard = !flag;
        }
        return result;
    }

    // XORs a single-character string with the first-stage key
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed; others pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xC;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Changes the array in place, choosing one of five keys by the index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 42;
                    break;
                }
                case 1: {
                    key = 22;
                    break;
                }
                case 2: {
                    key = 35;
                    break;
                }
                case 3: {
                    key = 84;
                    break;
                }
                default: {
                    key = 12;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
