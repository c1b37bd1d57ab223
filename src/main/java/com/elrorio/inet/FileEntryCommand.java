/*
 * Describes one file-system entry on a data channel: the path as encoded bytes, a set of flag
 * bits, and a target payload. The String constructor encodes the path with the encoding named in
 * strings[5] and takes a fresh channel id from nextId(session); getPath decodes the bytes with
 * that same encoding. The is* methods each test flag bits, and getParametersString prints the
 * flags in binary.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FileEntryCommand extends AbstractDataCommand
{
  /**
   * The low three bits are permissions and 0x08 marks a directory; isHidden and isLink honour 0x10
   * and 0x20 only when the directory bit is also set.
   */
  public static final int FLAG_READ     = 0x0001;
  public static final int FLAG_WRITE    = 0x0002;
  public static final int FLAG_EXEC     = 0x0004;
  public static final int FLAG_DIR      = 0x0008;

  public static final int FLAG_HIDDEN   = 0x0010;
  public static final int FLAG_LINK     = 0x0020;
  private static final String[] 
      strings = 
        { 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")), 
          decodeString(toMaskedChars("")) };
  private final byte[] pathBytes;
  private final int flags;
  private final CommandPayload target;

  public FileEntryCommand(
      Session session, long channelId, byte[] pathBytes, int flags, CommandPayload target)
  {
    super(session, channelId);
    Assert.notNull(pathBytes);
    this.pathBytes = pathBytes;
    this.flags = flags;
    Assert.notNull(target);
    this.target = target;
  }

  public FileEntryCommand(Session session, String path, int flags, CommandPayload target)
  {
    this(session, nextId(session), StringTools.encode(path, strings[5]), flags, target);
  }

  public byte[] getPathBytes() {
    return pathBytes;
  }

  public String getPath() {
    return StringTools.decode(pathBytes, strings[5]);
  }

  public int getFlags() {
    return flags;
  }

  public CommandPayload getTarget() {
    return target;
  }

  public boolean isDirectory() {
    return (flags & 0x8) != 0;
  }

  public boolean isHidden() {
    // For example, flags 0x18 make isHidden true, but 0x10 alone gives false because the directory
    // bit 0x08 is clear.
    return isDirectory() && ((flags & 0x10) != 0);
  }

  public boolean isLink() {
    return isDirectory() && ((flags & 0x20) != 0);
  }

  public boolean isRead() {
    return (flags & 0x1) != 0;
  }

  public boolean isWrite() {
    return (flags & 0x2) != 0;
  }

  public boolean isExecutable() {
    return (flags & 0x4) != 0;
  }

  public String getName() {
    return strings[4];
  }

  public String getParametersString() {
    return strings[3] +
        id + strings[0] + getPath() +
        strings[1] + Integer.toBinaryString(flags) +
        strings[2] + target + "";
  }

  protected void accept(EventHandler handler) {
    ((FileEntryHandler)handler).onFileEntryCommand(this);
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '\002';
    return chars;
  }

  /**
   * Each character is XORed in place with one of five keys, picked by index modulo 5, and the
   * result is interned.
   */
  private static String decodeString(char[] chars) {
    int i = 0; for (int n = chars.length; i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ '\f'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'w'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ ','));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'Z'));
        break;
      default:
        chars[i] = ((char)(chars[i] ^ '\002'));
      }
    return new String(chars).intern();
  }
}
