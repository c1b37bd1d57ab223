/*
 * Writes and reads NamedStringEvent records as two tokens: the codec's name, then the event's
 * value, with decodedStrings[1] passed to each CodecIo call. On read, the first token is compared
 * with getName, ignoring case, and only a match leads to reading the value token and building the
 * event. The codec reports itself as not a feature and takes its help text from decodedStrings[2].
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringRecordCodec implements Codec2 {

    /**
     * Three strings set once in the static block: [0] is the codec name, [1] is passed to every
     * CodecIo call and [2] is the help text.
     */
    private static final String[] decodedStrings;

    static {
        String testStr1 = xorDecode(toXorChars(""));
        String testStr2 = xorDecode(toXorChars(""));
        String testStr3 = xorDecode(toXorChars(""));

        decodedStrings = new String[] {testStr1, testStr2, testStr3};
    }

    public boolean isFeature() {
        return false;
    }
    
    public Class getCommandClass() {
        return NamedStringEvent.class;
    }
    
    public String getHelp() {
        return decodedStrings[2];
    }
    
    public String getName() {
        return decodedStrings[0];
    }

    public void write(Command command, OutputStream out) throws IOException {
        NamedStringEvent namedStringEvent = (NamedStringEvent) command;
        
        CodecIo.writeToken(getName(), decodedStrings[1], false, false, out);
        // Only this second token passes true as its last flag.
        CodecIo.writeToken(namedStringEvent.getValue(), decodedStrings[1], false, true, out);
    }

    public Command read(Session connection, InputStream in) throws IOException {
        String codecName = CodecIo.readToken(in, false, decodedStrings[1]);
        
        // records written by another codec are not ours to read
        if (!codecName.equalsIgnoreCase(getName())) {
            // When null is returned, the name token has already been consumed from the stream.
            return null;
        }
        
        String key = CodecIo.readToken(in, true, decodedStrings[1]);
        
        return new NamedStringEvent(connection, key);
    }


    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x75;
                    break;
                case 1 : chars[i] ^= 0x7;
                    break;
                case 2 : chars[i] ^= 0x32;
                    break;
                case 3 : chars[i] ^= 0x40;
                    break;
                default: chars[i] ^= 0x75;break;
            }
        }

        return new String(chars).intern();
    }

}
