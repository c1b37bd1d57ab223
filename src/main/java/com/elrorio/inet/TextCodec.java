/*
 * Converts a TextMessage to and from a name token followed by one text field, using CodecIo. write
 * emits getName and then the text, and read checks the first token against that name before
 * reading the text. messages[1] is the name, messages[2] the help text and messages[0] the
 * argument passed to every CodecIo call, all filled by the static block at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements Codec2 {

  //Statics
  private static final String[] messages;

  //IMPL
  public String getName() {
    return messages[1];
  }

  public Class getCommandClass() {
    return TextMessage.class;
  }

  public String getHelp() {
    return messages[2];
  }

  public boolean isFeature() {
    return false;
  }

  public void write(Command msg, OutputStream out)
      throws IOException {

    // The cast fails with ClassCastException for any command that is not a TextMessage.
    TextMessage m = (TextMessage) msg;

    CodecIo.writeString(getName(), messages[0], false, false,
                                    out);
    CodecIo.writeString(m.getText(), messages[0],
                                    false, true,
                                    out);
  }

  public Command read(Session s, InputStream in)
      throws IOException {

    String id = CodecIo.readString(in, false, messages[0]);

    // A different name, with case ignored, yields null and leaves the rest of the input unread.
    if (!id.equalsIgnoreCase(getName()))
    {
      return null;
    }

    // The text is read with the flag true while the name was read with false, matching the last
    // flag used by write for each field.
    String text = CodecIo.readString(in, true, messages[0]);

    return new TextMessage(s, text);
  }

  /**
   * Only a one-character input is XORed, with 0x0e; inputs of other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1)
    {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x0e);
    }
    return tmp;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5 (65, 51, 41, 108, then 14) and
   * returns the interned result.
   */
  private static String decodeString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 65);
        break;
      case 1:
        c = (char)(c ^ 51);
        break;
      case 2:
        c = (char)(c ^ 41);
        break;
      case 3:
        c = (char)(c ^ 108);
        break;
      default:
        c = (char)(c ^ 14);
      }
      tmp[i] = c;
    }
    return new String(tmp).intern();
  }

  static {
    String[] tmp = new String[3];
    tmp[0] = decodeString(toXorChars(""));
    tmp[1] = decodeString(toXorChars(""));
    tmp[2] = decodeString(toXorChars(""));
    messages = tmp;
  }
}
