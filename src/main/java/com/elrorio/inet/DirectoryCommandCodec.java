/*
 * Encodes a DirectoryHeader, under type code 0x44, as one text line: the letter D, a mode string,
 * a space, a literal 0, a space, the path and a newline. The line is turned into bytes with a
 * charset name held in a static field. Reading takes one line and keeps only its third
 * space-separated token as the header path. Both static strings are built once at class load by
 * the XOR helpers at the end of the class.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DirectoryCommandCodec extends BaseMessageCodec {

    private static final byte TYPE_CODE = 0x44;

    private static final String mode = xorDecode(toXorChars(""));

    private static final String charsetName = xorDecode(toXorChars(""));

    @Override
    public byte getId() {

        return TYPE_CODE;
    }

    @Override
    public Class getMessageClass() {

        return DirectoryHeader.class;
    }

    @Override
    public FileJob read(InputStream in) throws IOException {

        // Index 2 is the third token, after the letter-plus-mode token and the 0 token; a line
        // that splits into fewer than three parts throws ArrayIndexOutOfBoundsException.
        String header = StringTools.split(readLine(in), " ", false)[2];
        return new DirectoryHeader(header);
    }

    @Override
    public void write(FileJob command,
                      OutputStream out) throws IOException {

        checkType(command);
        StringBuffer buffer = new StringBuffer();
        buffer.append('D');
        buffer.append(mode);
        buffer.append(" ");
        buffer.append(0);
        buffer.append(" ");
        buffer.append(((DirectoryHeader)command).getPath());
        buffer.append('\n');
        // String.getBytes(String) throws UnsupportedEncodingException, which is an IOException, if
        // the stored charset name is not supported.
        out.write(buffer.toString().getBytes(charsetName));
    }

    private static char[] toXorChars(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input is flipped with 0x1B; input of any other length passes
        // through unchanged to xorDecode.
        if (chars.length == 1) {
            chars[0] ^= 0x1B;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {

        // Each char is XORed in place with one entry of a five-value cycle picked by index mod 5.
        // For example, index 7 gives 7 % 5 = 2, which selects 108. Interning makes equal results
        // share one String instance.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 90;
                case 1 -> 78;
                case 2 -> 108;
                case 3 -> 25;
                default -> 27;
            };
        }
        return new String(chars).intern();
    }
}
