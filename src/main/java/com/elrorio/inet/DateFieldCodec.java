/*
 * Text codec for DatedLabelEvent. write emits the command name, an optional formatted date and the
 * label as fields through CodecIo, with strings[3] passed as the separator argument. read takes
 * the same fields in order and returns null when the first one does not match getName, ignoring
 * case. The date field is parsed with the pattern in strings[1] and then the one in strings[2]. If
 * neither pattern fits, the date text is folded into the label and the event carries no Date.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFieldCodec implements Codec2 {

    public String getName() {
        return strings[4];
    }

    public Class getCommandClass() {
        return DatedLabelEvent.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {

        DatedLabelEvent event = (DatedLabelEvent) command;

        CodecIo.writeField(getName(), strings[3], false, false, out);

        String date = event.formatDate();

        // With no date, the label becomes the second field; read then takes it as the date and,
        // when the third read gives null, builds the event from that text.
        if (date != null) {
            CodecIo.writeField(date, strings[3], false, true, out);
        }

        CodecIo.writeField(event.getLabel(), strings[3], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {

        String tag = CodecIo.readField(in, false, strings[3]);
        // The first field has already been consumed from the stream when null is returned.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        String date = CodecIo.readField(in, false, strings[3]);
        String label = CodecIo.readField(in, true, strings[3]);

        // Only one value followed the name, so that value becomes the label and no Date is set.
        if (label == null) {
            return new DatedLabelEvent(source, date, null);
        } else if (date != null) {
            Date dated = parseDate(date);
            // e.g. date field "x" and label "y", with "x" matching neither pattern, give label "x
            // y" and a null Date.
            return new DatedLabelEvent(source, (dated != null) ? label : date + ' ' + label, dated);
        }

        // Reached when a label was read but the date field came back null.
        throw new IllegalArgumentException();
    }

    private Date parseDate(String date) {
        // A new SimpleDateFormat per call, since that class keeps parse state and is not
        // thread-safe; returns null rather than throwing when both patterns fail.
        try {
            return new SimpleDateFormat(strings[1]).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(strings[2]).parse(date);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions, so index 5 reuses the index-0 key.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharKey(String text) {
        char[] chars = text.toCharArray();
        // Only one-character inputs get this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 16;
        }

        return chars;
    }

    /**
     * Evaluated in order at class initialisation; the methods above use indexes 0 to 4.
     */
    private static final String[] strings = new String[]{decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
}
