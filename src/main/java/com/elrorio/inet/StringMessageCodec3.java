package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code Codec} which handles {@link StringRequest} messages.
 */
public final class StringMessageCodec3 implements Codec2 {

  static {
    strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeString(char[] cs) {
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? '\u000b'
          : i % 5 == 1 ? '+'
          : i % 5 == 2 ? 'P'
          : i % 5 == 3 ? ';'
          : 'v');
    return new String(cs).intern();
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 'v';
    return cs;
  }

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return StringRequest.class;
  }

  public String getHelp() {
    return strings[0];
  }

  public boolean isFeature() {
    return true;
  }

  public void write(Command command, OutputStream out) throws IOException {
    StringRequest request = (StringRequest) command;
    CodecIo.writeTags(getName(), strings[1], false, false, out);
    CodecIo.writeTags(request.getArgument(), strings[1], false, true, out);
  }

  public Command read(Session session, InputStream in) throws IOException {
    if (!CodecIo.readTags(in, false, strings[1]).equalsIgnoreCase(getName()))
      return null;
    String argument = CodecIo.readTags(in, true, strings[1]);
    return new StringRequest(session, argument);
  }

  private final static String[] strings;
}
