/*
 * Reads and writes a message that has no fields, only a terminating newline, and maps it to one
 * shared DirectoryEntry. write emits the type byte 0x45 followed by a newline, while read consumes
 * only the newline byte and not the type byte.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EndOfMessageCodec extends BaseMessageCodec {

  //Statics
  private static final byte typeCode = 0x45;
  private static final DirectoryEntry emptyMessage = new DirectoryEntry();
  private static final String errorMessage = xorDecode(toXorChars(""));

  //IMPL
  @Override
  public byte getId() {
    return typeCode;
  }

  @Override
  public Class getMessageClass() {
    return DirectoryEntry.class;
  }

  @Override
  public FileJob read(InputStream in) throws IOException {
    int b;

    b = in.read();

    // Both end of stream (-1) and any byte other than a newline fail with an IOException.
    if ((b == -1) || (b != '\n')) {
      throw new IOException(errorMessage);
    }

    // The same shared instance is returned for every read.
    return emptyMessage;
  }

  @Override
  public void write(FileJob msg, OutputStream out) throws IOException {
    // If checkType throws, nothing has been written to the stream yet.
    checkType(msg);
    out.write(new byte[] {
      typeCode, '\n'
    });
  }

  /**
   * Only a single-character input is XORed, with 0x3a; inputs of other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1) {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x3a);
    }
    return tmp;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5 (45, 63, 114, 2, then 58) and
   * returns the interned result.
   */
  private static String xorDecode(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 45);
        break;
      case 1:
        c = (char)(c ^ 63);
        break;
      case 2:
        c = (char)(c ^ 114);
        break;
      case 3:
        c = (char)(c ^ 2);
        break;
      default:
        c = (char)(c ^ 58);
      }
      tmp[i] = c;
    }
    return new String(tmp).intern();
  }
}
