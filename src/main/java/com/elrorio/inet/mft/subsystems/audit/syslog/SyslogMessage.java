/*
 * Holds one syslog message and transmits it through a SyslogSender. Priority and timestamp are
 * fixed when the message is built, and the host name is the only field set afterwards, which must
 * happen before send for it to appear in the header. send formats the full line with
 * SyslogMessageFormatter, takes the text before the content as the header and passes both to
 * sendChunked, which transmits the text as byte arrays in the given character set.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;

import java.util.Date;

class SyslogMessage {

    private final int priority;
    private final Date timestamp;
    private final String content;
    private final String tag;
    private final Integer processId;
    private String hostName;
    /**
     * The facility used by the constructor that takes only a severity and content.
     */
    private static final SyslogFacility defaultFacility = SyslogFacility.user;
    private static final String truncationMarker = decodeString(xorChars(""));

    public SyslogMessage(SyslogSeverity severity, String content) {
        this(defaultFacility, severity, content, null, null);
    }

    public SyslogMessage(SyslogFacility facility, SyslogSeverity severity, String content) {
        this(facility, severity, content, null, null);
    }

    public SyslogMessage(SyslogFacility facility, SyslogSeverity severity, String content, String tag) {
        this(facility, severity, content, tag, null);
    }

    public SyslogMessage(SyslogFacility facility, SyslogSeverity severity, String content, String tag, Integer processId) {
        // Facility and severity are dereferenced here, before the content check, so a null for
        // either throws NullPointerException; user (1) with informational (6) gives 1 * 8 + 6 =
        // 14.
        this.priority = facility.getCode() * 8 + severity.getCode();
        // The timestamp records construction time, not send time.
        this.timestamp = new Date();
        Assert.notNull(content);
        this.content = content;
        this.tag = tag;
        this.processId = processId;
    }

    public int getPriority() {
        return priority;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public Integer getProcessId() {
        return processId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String s) {
        Assert.isValidString(s);
        this.hostName = s;
    }

    public void send(String characterSet, SyslogSender sender) throws Exception {
        String messageText = new SyslogMessageFormatter().format(this);
        // The header is everything before the first occurrence of the content in the formatted
        // line.
        sendChunked(messageText.substring(0, messageText.indexOf(content)), messageText, characterSet, sender);
    }

    // Messages over 1024 bytes are split in two halves, each carrying the header prefix, until every part fits.
    private void sendChunked(String chunkPrefix, String messageText, String characterSet, SyslogSender sender) throws Exception {
        // The limit is measured in encoded bytes while the split point is chosen in characters; an
        // unknown character set name makes getBytes throw, and the send stops there.
        byte[] bytes = messageText.getBytes(characterSet);
        if (bytes.length <= 1024) {
            sender.transmit(bytes);
            return;
        }
        // k is the middle of the body in characters, offset past the header: a 20-character header
        // in a 2020-character line gives k = 20 + 2000 / 2 = 1020.
        int k = chunkPrefix.length() + (messageText.length() - chunkPrefix.length()) / 2;
        // The first half keeps the original header and ends with the marker. The second half gets
        // the header again with the marker ahead of the rest of the body, and each half is checked
        // again by the recursive call.
        sendChunked(chunkPrefix, messageText.substring(0, k) + truncationMarker, characterSet, sender);
        sendChunked(chunkPrefix, chunkPrefix + truncationMarker + messageText.substring(k), characterSet, sender);
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 11;
     * empty or longer input passes through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 11);

        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys chosen by its index modulo 5,
            // and the result is interned.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 83 :
                                              i % 5 == 1 ? 53 :
                                              i % 5 == 2 ? 109 :
                                              i % 5 == 3 ? 105 : 11));

        }
        return new String(chars).intern();
    }
}
