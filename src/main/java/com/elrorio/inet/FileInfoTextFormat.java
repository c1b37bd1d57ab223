/*
 * Turns a FileInfo into a single text line and parses such a line back. format writes PREFIX, then
 * key/value tokens for inode, type, length, modification time and permissions, then SEPARATOR, the
 * file name and SUFFIX. parse checks PREFIX and SUFFIX, takes the name after the last SEPARATOR
 * and walks the tokens before it. Both directions share the key and permission constants, several
 * of which the static block builds at class initialization, so changing one changes both the
 * written form and what parse accepts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * Concrete <code>FileInfoFormat</code> implementation that writes the fields of a
 * <code>FileInfo</code> as key/value tokens followed by the file name, and parses
 * that form back into a <code>FileInfo</code>.
 *
 * @see FileInfoFormat
 */
public final class FileInfoTextFormat implements FileInfoFormat {

  //Statics
  public static final String PREFIX = "";
  /**
   * A tab separates the token list from the name; parse splits on the last tab, so a name that
   * contains a tab would be cut there.
   */
  public static final String SEPARATOR = "\t";
  public static final String SUFFIX;
  public static final String FILE_TYPE_KEY = "";
  public static final String DIRECTORY_TYPE_KEY = "";
  public static final String LENGTH_KEY = "";
  public static final String INODE_KEY = "";
  public static final String MODIFICATION_TIME_KEY = "";
  public static final String PERMISSIONS_KEY;
  public static final String EMPTY_VALUE = "";
  public static final String READ_ONLY;
  public static final String WRITE_ONLY;
  public static final String READ_WRITE;
  public static final String NO_ACCESS;
  public static final int FIELD_COUNT = 3;

  //Statics
  private static final String[] messages;

  //IMPL

  public String format(FileInfo info) {
    Assert.notNull(info);

    StringBuffer buf = new StringBuffer(PREFIX);
    buf.append(new KeyValueToken(INODE_KEY, info.getInode()));

    // Only '-' and 'd' produce a type token, and only '-' also writes a length; any other type
    // value writes neither.
    if (info.getType() == '-') {
      buf.append(new KeyValueToken(FILE_TYPE_KEY));
      buf.append(new KeyValueToken(LENGTH_KEY, info.getLength()));
    } else if (info.getType() == 'd') {
      buf.append(new KeyValueToken(DIRECTORY_TYPE_KEY));
    }

    buf.append(new KeyValueToken(MODIFICATION_TIME_KEY, info.getModificationTime()));

    // Permissions are written only when canUpdatePermissions is true; without that token, parse
    // leaves the readable and writable flags of the new FileInfo untouched.
    if (info.canUpdatePermissions()) {
      //Set permissions
      if (info.isReadable() && info.isWritable()) {
        buf.append(new KeyValueToken(PERMISSIONS_KEY, READ_WRITE));
      } else if (info.isReadable()) {
        buf.append(new KeyValueToken(PERMISSIONS_KEY, READ_ONLY));
      } else if (info.isWritable()) {
        buf.append(new KeyValueToken(PERMISSIONS_KEY, WRITE_ONLY));
      } else {
        buf.append(new KeyValueToken(PERMISSIONS_KEY, NO_ACCESS));
      }
	}


    buf.append(SEPARATOR);
    buf.append(info.getName());
    buf.append(SUFFIX);

    return buf.toString();
  }

  public FileInfo parse(String str) {
    Assert.notNull(str);
    // Every structural check below fails through Assert with messages[1] as its text.
    Assert.isTrue(str.startsWith(PREFIX), messages[1]);
    Assert.isTrue(str.endsWith(SUFFIX), messages[1]);

    int separatorIndex = str.indexOf(SEPARATOR);
    Assert.greater(separatorIndex, 0L, messages[1]);
    Assert.greater(str.length(), messages[0].length() + 1, messages[1]);

    // The name runs from just after the last SEPARATOR up to the start of SUFFIX, and the token
    // text is everything between PREFIX and that separator.
    int nameIndex = str.lastIndexOf(SEPARATOR);
    String name = str.substring(nameIndex + 1, str.length() - SUFFIX.length());

    KeyValueToken token;
    String formatStr = str.substring(PREFIX.length(), nameIndex);

    FileInfo fi = new FileInfo();
    fi.setName(name);

    // Each pass parses one token at position i. Keys are compared with ==, so a token matches only
    // if getKey returns the very same String instance as the constant. Unknown keys and
    // unrecognised permission values are ignored. Length, inode and time values go through
    // parseLong or parseInt, which throw NumberFormatException on bad digits.
    for (int i = 0; i < formatStr.length(); i++) {
      token = KeyValueToken.parse(formatStr, i);
      if (token.getKey() == FILE_TYPE_KEY) {
        fi.setType('-');
      } else if (token.getKey() == DIRECTORY_TYPE_KEY) {
        fi.setType('d');
      } else if (token.getKey() == LENGTH_KEY) {
        fi.setLength(Long.parseLong(token.getValue()));
      } else if (token.getKey() == INODE_KEY) {
        fi.setInode(Integer.parseInt(token.getValue()));
      } else if (token.getKey() == MODIFICATION_TIME_KEY) {
        fi.setModificationTime(Long.parseLong(token.getValue()));
      } else if (token.getKey() == PERMISSIONS_KEY) {
        if (token.getValue().equals(READ_WRITE)) {
          fi.setReadable(true);
          fi.setWritable(true);
        } else if (token.getValue().equals(READ_ONLY)) {
          fi.setReadable(true);
          fi.setWritable(false);
        } else if (token.getValue().equals(WRITE_ONLY)) {
          fi.setReadable(false);
          fi.setWritable(true);
        } else if (token.getValue().equals(NO_ACCESS)) {
          fi.setReadable(false);
          fi.setWritable(false);
        }
      }
      // The scan resumes at the next occurrence of EMPTY_VALUE at or after i and ends when indexOf
      // finds none.
      i = formatStr.indexOf(EMPTY_VALUE, i);
      if (i == -1) {
        break;
      }
    }

    return fi;

  }


  /**
   * Only a one-character input is XORed, with 0x46; inputs of other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1)
    {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x46);
    }
    return tmp;
  }

  /**
   * XORs each character with a key picked by its index modulo 5 (6, 81, 100, 26, then 70) and
   * returns the interned result.
   */
  private static String decodeString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 6);
        break;
      case 1:
        c = (char)(c ^ 81);
        break;
      case 2:
        c = (char)(c ^ 100);
        break;
      case 3:
        c = (char)(c ^ 26);
        break;
      default:
        c = (char)(c ^ 70);
      }
      tmp[i] = c;
    }
    return new String(tmp).intern();
  }

  static {
    // The public final constants assigned here are set once, at class initialization, before
    // format or parse can run.
    String[] tmp = new String[2];
    NO_ACCESS = decodeString(toXorChars(""));
    PERMISSIONS_KEY = decodeString(toXorChars(""));
    WRITE_ONLY = decodeString(toXorChars(""));
    READ_WRITE = decodeString(toXorChars(""));
    READ_ONLY = decodeString(toXorChars(""));
    SUFFIX = decodeString(toXorChars(""));
    tmp[0] = decodeString(toXorChars(""));
    tmp[1] = decodeString(toXorChars(""));
    messages = tmp;
  }
}
