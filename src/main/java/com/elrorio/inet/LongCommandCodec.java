/*
 * Encodes and decodes LongCommand through CodecIo as two fields, both using the separator in
 * strings[1]: the command name, then the value as decimal text. read compares the first field to
 * the name ignoring case and returns null when they differ. isFeature reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCommandCodec implements Codec2 {
  private static final String[] strings = { decodeString(toMaskedChars("")), decodeString(toMaskedChars("")), decodeString(toMaskedChars("")) };

  public String getName() {
    return strings[0];
  }

  public Class getCommandClass() {
    return LongCommand.class;
  }

  public String getHelp() {
    return strings[2];
  }

  public boolean isFeature() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    LongCommand longCommand = (LongCommand)command;
    CodecIo.writeField(getName(), strings[1], false, false, out);
    // Long.toString writes signed decimal, for example -42, which Long.parseLong in read accepts
    // back.
    CodecIo.writeField(Long.toString(longCommand.getValue()), strings[1], false, true, out);
  }

  public Command read(Session session, InputStream in) throws IOException {
    String code = CodecIo.readField(in, false, strings[1]);
    if (!code.equalsIgnoreCase(getName()))
      return null;
    String arg = CodecIo.readField(in, true, strings[1]);
    // A field that is not a valid long, or a null field, makes Long.parseLong throw
    // NumberFormatException, which is unchecked and not an IOException.
    long value = Long.parseLong(arg);
    return new LongCommand(session, value);
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'K';
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ '<'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'f'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '+'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'C'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ 'K'));
      }
    return new String(chars).intern();
  }
}
