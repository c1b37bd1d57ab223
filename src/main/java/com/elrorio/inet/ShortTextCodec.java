/*
 * Converts a ShortTextMessage to and from a name token followed by one text field, using CodecIo.
 * read checks the first token against getName, ignoring case, and returns null on a mismatch;
 * otherwise it reads the text. Here messages[0] holds the help text and messages[2] holds the
 * argument passed to every CodecIo call, the reverse of TextCodec's layout.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShortTextCodec implements Codec2 {

  // Statics
  private static final String[] messages;


  public String getName() {
    return messages[0x01];
  }

  public Class getCommandClass() {
    return ShortTextMessage.class;
  }

  public String getHelp() {
    return messages[0x00];
  }

  public boolean isFeature() {
    return false;
  }

  public void write(Command msg, OutputStream out)
      throws IOException {

    ShortTextMessage m = (ShortTextMessage) msg;

    // The name is written with both flags false and the text with the last flag true, while read
    // passes false for the name and true for the text, so the two sides must change in step.
    CodecIo.writeString(getName(), messages[0x02], false, false, out);
    CodecIo.writeString(m.getText(), messages[0x02], false, true, out);
  }

  public Command read(Session s, InputStream in)
      throws IOException {

    String id = CodecIo.readString(in, false, messages[0x02]);

    // On a mismatch the text that follows is left unread.
    if (!id.equalsIgnoreCase(getName()))
    {
      return null;
    }

    String text = CodecIo.readString(in, true, messages[0x02]);

    return new ShortTextMessage(s, text);
  }

  /**
   * A one-character input is XORed with 0x55; inputs of other lengths pass through unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1) {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x55);
    }
    return tmp;
  }

  /**
   * The keys by index modulo 5 are 100, 31, 48, 69 and 85, and the result is interned.
   */
  private static String decodeString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 100);
        break;
      case 1:
        c = (char)(c ^ 31);
        break;
      case 2:
        c = (char)(c ^ 48);
        break;
      case 3:
        c = (char)(c ^ 69);
        break;
      default:
        c = (char)(c ^ 85);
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
