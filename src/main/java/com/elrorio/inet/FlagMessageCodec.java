/*
 * Writes and reads NoArgsEvent commands as a single tagged name with no arguments, using the same
 * decoded constant with CodecIo in both directions; read returns null when the name token does not
 * match.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code Codec} which handles {@link NoArgsEvent} messages.
 */
public final class FlagMessageCodec implements Codec2 {

  static {
    // Decoded once at class load; getHelp uses index 0, getName index 1, both CodecIo calls index
    // 2 and the class check in write index 3.
    strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeString(char[] cs) {
    // Each character is XORed with one of five mask characters chosen by its index modulo 5, so
    // index 7 uses the third one.
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? '>'
          : i % 5 == 1 ? '\r'
          : i % 5 == 2 ? 'N'
          : i % 5 == 3 ? '~'
          : ' ');
    return new String(cs).intern();
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    // A one-character input is XORed here before decodeString masks it again.
    if (cs.length == 1) cs[0] ^= ' ';
    return cs;
  }

  public String getName() {
    return strings[1];
  }

  public Class getCommandClass() {
    return NoArgsEvent.class;
  }

  public String getHelp() {
    return strings[0];
  }

  public boolean isFeature() {
    return true;
  }

  public void write(Command command, OutputStream out) throws IOException {
    Assert.areEqual(command.getClass(), getCommandClass(), strings[3]);
    CodecIo.writeTags(getName(), strings[2], false, false, out);
  }

  public Command read(Session session, InputStream in) throws IOException {
    // The name is compared ignoring case, and any other name yields null instead of a command.
    if (!CodecIo.readTags(in, false, strings[2]).equalsIgnoreCase(getName()))
      return null;
    return new NoArgsEvent(session);
  }

  private final static String[] strings;
}
