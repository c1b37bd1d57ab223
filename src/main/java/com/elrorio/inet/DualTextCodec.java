/*
 * Encodes and decodes a command made of a name token followed by two text fields, converting
 * between DualTextMessage objects and a byte stream through CodecIo. write emits the name returned
 * by getName and then both texts, and read checks the leading token against that name before
 * reading the two texts back. The name, the help text and the extra argument passed to every
 * CodecIo call all come from the messages array, which the static block fills once at class
 * initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DualTextCodec implements Codec2 {

  //Statics
  private static final String[] messages;

  //IMPL
  public String getName() {
    return messages[1];
  }

  public Class getCommandClass() {
    return DualTextMessage.class;
  }

  public String getHelp() {
    return messages[2];
  }

  public boolean isFeature() {
    return false;
  }

  public void write(Command msg, OutputStream out)
      throws IOException {

    // The cast throws ClassCastException if a command of any other type is passed in.
    DualTextMessage m = (DualTextMessage) msg;

    CodecIo.writeString(getName(), messages[0], false, true, out);
    CodecIo.writeString(m.getFirstText(), messages[0], false, true, out);
    CodecIo.writeString(m.getSecondText(), messages[0], false, true, out);
  }

  public Command read(Session s, InputStream in)
      throws IOException {

    String id = CodecIo.readString(in, false, messages[0]);

    // The name match ignores case; on a mismatch null is returned instead of an exception, and
    // nothing after the first token is read.
    if (!id.equalsIgnoreCase(getName()))
    {
      return null;
    }

    // Both texts are optional on the wire; a missing one comes back as null and is replaced below
    // by an empty string, so the message never holds null.
    String text1 = CodecIo.readOptionalString(in, messages[0]);
    String text2 = CodecIo.readOptionalString(in, messages[0]);

    if (text1 == null)
    {
      text1 = "";
    }
    if (text2 == null)
    {
      text2 = "";
    }

    return new DualTextMessage(s, text1, text2);
  }

  /**
   * Only a one-character input has its character XORed, with 0x43, the same key decodeString uses
   * at index 4; inputs of any other length pass through unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1)
    {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x43);
    }
    return tmp;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, for example index 7
   * gives 7 % 5 = 2 and key 109, then returns the interned result.
   */
  private static String decodeString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 21);
        break;
      case 1:
        c = (char)(c ^ 126);
        break;
      case 2:
        c = (char)(c ^ 109);
        break;
      case 3:
        c = (char)(c ^ 35);
        break;
      default:
        c = (char)(c ^ 67);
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
