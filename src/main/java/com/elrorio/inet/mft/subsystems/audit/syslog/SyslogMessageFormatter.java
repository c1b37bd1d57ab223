/*
 * Renders a SyslogMessage as one line of text: the priority in angle brackets, the timestamp, an
 * optional host, an optional tag with an optional process id, and then the content. Priority 14,
 * host "srv", tag "mft", process id 42 and content "done" yield "<14>Jan  5 09:03:07 srv mft[42]:
 * done". The append steps are protected, and each returns the buffer it was given.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import java.text.DateFormat;
import java.util.Date;

class SyslogMessageFormatter {

    /**
     * Each formatter owns its own date format instance.
     */
    private final DateFormat dateFormat;
    private static final String invalidTextSuffix = decodeString(xorChars(""));

    public SyslogMessageFormatter() {
        dateFormat = new SyslogDateFormat();
    }

    public String format(SyslogMessage message) {
        String messageData = message.getContent();
        // The capacity is only a starting size, and the buffer grows to hold the header as well.
        StringBuffer buffer = new StringBuffer(messageData.length());
        appendPriority(message.getPriority(), buffer);
        appendTimestamp(message.getTimestamp(), message.getHostName(), buffer);
        appendTagAndMessage(message.getTag(), message.getProcessId(), messageData, buffer);
        return buffer.toString();
    }

    protected StringBuffer appendPriority(int priority, StringBuffer buffer) {
        return buffer.append('<').append(priority).append('>');
    }

    protected StringBuffer appendTimestamp(Date timestamp, String hostName, StringBuffer buffer) {
        buffer.append(dateFormat.format(timestamp)).append(' ');
        if (hostName != null) {
            buffer.append(hostName).append(' ');
        }
        return buffer;
    }

    protected StringBuffer appendTagAndMessage(String tag, Integer processID, String message, StringBuffer buffer) {
        // A null or empty tag skips the whole tag part, process id included, so the content
        // follows the header directly.
        if (tag != null && tag.length() > 0) {
            validateTag(tag);
            buffer.append(tag);
            if (processID != null) {
                buffer.append('[').append(processID).append(']');
            }
            buffer.append(':').append(' ');
        }
        return buffer.append(message);
    }

    /**
     * Any character that is not a letter or digit, such as a hyphen, underscore or space, throws
     * IllegalArgumentException with the tag at the front of its message, so format returns no
     * text; letters from any Unicode script pass.
     */
    private void validateTag(String tag) {
        char[] chars = new char[tag.length()];
        tag.getChars(0, tag.length(), chars, 0);
        for (char ch : chars) {
            if (!Character.isLetterOrDigit(ch)) {
                throw new IllegalArgumentException("" + tag + invalidTextSuffix);
            }
        }
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 49;
     * empty or longer input passes through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 49);

        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys chosen by its index modulo 5,
            // and the result is interned.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 92 :
                                              i % 5 == 1 ? 111 :
                                              i % 5 == 2 ? 62 :
                                              i % 5 == 3 ? 28 : 49));

        }
        return new String(chars).intern();
    }
}
