/*
 * Writes and reads NamedValueEvent records as two tokens: the codec's name, then the event's
 * value, with decodedStrings[0] passed to each CodecIo call. On read, the first token is compared
 * with getName, ignoring case, and only a match leads to reading the value token and building the
 * event. The codec reports itself as not a feature and takes its help text from decodedStrings[2].
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedRecordCodec implements Codec2 {

    /**
     * Three strings set once in the static block: [0] is passed to every CodecIo call, [1] is the
     * codec name and [2] is the help text.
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
        return NamedValueEvent.class;
    }
    
    public String getHelp() {
        return decodedStrings[2];
    }
    
    public String getName() {
        return decodedStrings[1];
    }

    public void write(Command command, OutputStream out) throws IOException {
        NamedValueEvent namedValueEvent = (NamedValueEvent) command;
        
        CodecIo.writeToken(getName(), decodedStrings[0], false, false, out);
        // Only this second token passes true as its last flag.
        CodecIo.writeToken(namedValueEvent.getValue(), decodedStrings[0], false, true, out);
    }

    public Command read(Session connection, InputStream in) throws IOException {
        String codecName = CodecIo.readToken(in, false, decodedStrings[0]);
        
        // records written by another codec are not ours to read
        if (!codecName.equalsIgnoreCase(getName())) {
            // When null is returned, the name token has already been consumed from the stream.
            return null;
        }
        
        String key = CodecIo.readToken(in, true, decodedStrings[0]);
        
        return new NamedValueEvent(connection, key);
    }


    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x2e;
                    break;
                case 1 : chars[i] ^= 0x65;
                    break;
                case 2 : chars[i] ^= 0xd;
                    break;
                case 3 : chars[i] ^= 0x64;
                    break;
                default: chars[i] ^= 0xa;break;
            }
        }

        return new String(chars).intern();
    }

}
