/*
 * Data command that keeps its text as bytes produced by StringTools.encode with strings[0], along
 * with an id and a CommandPayload peer. The String constructor encodes the text and takes an id
 * from nextId(session). getText decodes the same bytes back with the same strings[0], so both
 * directions depend on that one constant. accept passes the message to a TransactionHandler's
 * handleCreateDirectory.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedMessage extends AbstractDataCommand {

  private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
  };

  private final byte[] data;
  private final CommandPayload peer;

  /**
   * Neither the data array nor the peer is copied; both are rejected if null.
   */
  public EncodedMessage(Session session, long id, byte[] data, CommandPayload peer) {
    super(session, id);
    Assert.notNull(data);
    this.data = data;
    Assert.notNull(peer);
    this.peer = peer;
  }

  public EncodedMessage(Session session, String data, CommandPayload peer) {
    // Arguments are evaluated left to right, so nextId(session) runs before the text is encoded
    // and before the main constructor's null checks.
    this(session, nextId(session), StringTools.encode(data, strings[0]), peer);
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Decodes again on every call instead of caching, so each call builds a new String from the
   * stored bytes.
   */
  public String getText() {
    return StringTools.decode(data, strings[0]);
  }

  public CommandPayload getPeer() {
    return peer;
  }

  @Override
  public String getName() {
    return strings[4];
  }

  @Override
  public String getParametersString() {
    // Appends id, then the decoded text, then the peer through its toString. The buffer starts at
    // 32 characters and grows as needed.
    StringBuffer sb = new StringBuffer(32);
    sb.append(strings[3]).append(id);
    sb.append(strings[2]).append(getText());
    sb.append(strings[1]).append(peer);
    sb.append("");
    return sb.toString();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((TransactionHandler)handler).handleCreateDirectory(this);
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x04);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 125; break;
        case 1: key = 91; break;
        case 2: key = 71; break;
        case 3: key = 11; break;
        default: key = 4; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
