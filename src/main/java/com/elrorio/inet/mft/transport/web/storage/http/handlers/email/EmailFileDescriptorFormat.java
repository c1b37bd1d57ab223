/*
 * Formats one EmailFileDescriptor as a four-line text block for an email body: a labelled file
 * name, size, expiry date and download URL, each line ending in a newline. The URL is built from
 * the descriptor's scheme, the configured server name and port, the context path, the URL-encoded
 * domain name and the descriptor id. The constructor takes the server fields once, so one instance
 * can format any number of descriptors.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class EmailFileDescriptorFormat {

    /**
     * Host, port and context path are fixed per instance and go into every URL it builds.
     */
    private String serverName;

    private int serverPort;

    private String contextPath;

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[10];
        strings[0] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[1] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[2] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[3] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[4] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[5] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[6] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[7] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[8] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        strings[9] = EmailFileDescriptorFormat.decodeString(EmailFileDescriptorFormat.toXorChars(""));
        decodedStrings = strings;
    }

    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath) {
        // The server name must be a valid string, while the context path only has to be non-null,
        // so an empty context path is allowed.
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    public String format(EmailFileDescriptor emailFileDescriptor, Domain domain) {
        boolean flag = EmailFileDescriptor.loopGuard;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(decodedStrings[3]);
        // Only the last element of the stored path is shown, so the directories above it stay out
        // of the email.
        stringBuffer.append(PathUtils.baseName(emailFileDescriptor.getPath()));
        stringBuffer.append("\n");
        stringBuffer.append(decodedStrings[2]);
        // The raw byte count is turned into ByteFormat's readable size text.
        stringBuffer.append(ByteFormat.format(emailFileDescriptor.getSize()));
        stringBuffer.append("\n");
        stringBuffer.append(decodedStrings[0]);
        stringBuffer.append(this.formatDate(emailFileDescriptor));
        stringBuffer.append("\n");
        stringBuffer.append(decodedStrings[1]);
        stringBuffer.append(this.formatUrl(emailFileDescriptor, domain));
        stringBuffer.append("\n");
        String result = stringBuffer.toString();
        if (flag) {
            int counter = Event.counter;
            Event.counter = ++counter;
        }
        return result;
    }

    private String formatDate(EmailFileDescriptor emailFileDescriptor) {
        // A new SimpleDateFormat per call, since that class keeps mutable state and must not be
        // shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodedStrings[5]);
        return simpleDateFormat.format(emailFileDescriptor.getExpirationDate());
    }

    private String formatUrl(EmailFileDescriptor emailFileDescriptor, Domain domain) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(emailFileDescriptor.getScheme()).append(decodedStrings[7]);
        // The port is always written out, even when it is the scheme's default.
        stringBuffer.append(this.serverName).append(':').append(this.serverPort);
        stringBuffer.append(this.contextPath).append(decodedStrings[8]);
        // The domain name is URL-encoded, while the id on the next line is appended as it is.
        stringBuffer.append(decodedStrings[9]).append(this.encode(domain.getName()));
        stringBuffer.append(decodedStrings[6]).append(emailFileDescriptor.getId());
        return stringBuffer.toString();
    }

    private String encode(String value) {
        try {
            // The charset name comes from the constant table; if the JVM does not support it, the
            // unencoded value is returned instead of failing.
            return URLEncoder.encode(value, decodedStrings[4]);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            return value;
        }
    }

    // XORs a single-character string with the first-stage key
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is altered; all others pass through as a new array.
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Changes the array in place; the key repeats every five positions.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 20;
                    break;
                }
                case 1: {
                    key = 91;
                    break;
                }
                case 2: {
                    key = 114;
                    break;
                }
                case 3: {
                    key = 19;
                    break;
                }
                default: {
                    key = 100;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
