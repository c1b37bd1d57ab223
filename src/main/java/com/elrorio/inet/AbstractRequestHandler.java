/*
 * Base for request handlers that bind themselves to a session's chainable events when a dispatch
 * event arrives, and that later post a MessageEvent2 for that session. It keeps a non-negative
 * limit for subclasses and offers a helper that strips one trailing line ending from a buffer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class AbstractRequestHandler extends CommonEventContext implements MessageHandler3, ManagerEventReceiver {
  protected static final String DEFAULT_TEXT = decodeString(toMaskedChars(""));
  protected static final String ALTERNATE_TEXT = decodeString(toMaskedChars(""));
  protected static final byte[] EMPTY_BYTES = new byte[] {};
  protected static final byte[] LF = new byte[] { '\n' };
  protected static final byte[] CRLF = new byte[] { '\r', '\n' };
  protected static final byte[] LINE_SEPARATOR = CRLF;
  protected final long limit;
  private static final String LIMIT_MESSAGE = decodeString(toMaskedChars(""));

  public AbstractRequestHandler(long limit) {
    // A negative limit is rejected through Assert before the field is assigned.
    Assert.greaterOrEqual(limit, 0L, LIMIT_MESSAGE);
    this.limit = limit;
  }

  public void handle(DispatchEvent event) {
    // Binding waits until dispatch, so the handler attaches to the session that raised the event
    // rather than to one fixed at construction.
    registerHandlers(event.getSource());
  }

  protected void registerHandlers(Session session) {
    session.bind(ChainableEvent.class, this);
  }

  protected void dispatch(Session session) throws HandleException {
    MessageEvent2 event = new MessageEvent2(this, session);
    event.dispatch();
  }

  protected void stripLineEnding(Buffer buffer) {
    // CRLF is tested first because a buffer ending in CRLF also ends in LF; testing LF first would
    // remove only the newline and leave the carriage return. Only one ending goes, so "ab\r\n\r\n"
    // becomes "ab\r\n".
    if (buffer.endsWith(CRLF))
      buffer.delete(buffer.getLength() - CRLF.length, buffer.getLength());
    else if (buffer.endsWith(LF))
      buffer.delete(buffer.getLength() - LF.length, buffer.getLength());
  }

  private static char[] toMaskedChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 109;
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0;
    for (int n = chars.length;i < n; i++)
      switch (i % 5) {
      case 0:
        chars[i] = ((char) (chars[i] ^ 14));
        break;
      case 1:
        chars[i] = ((char) (chars[i] ^ 49));
        break;
      case 2:
        chars[i] = ((char) (chars[i] ^ 45));
        break;
      case 3:
        chars[i] = ((char) (chars[i] ^ 105));
        break;
      default:
        chars[i] = ((char) (chars[i] ^ 109));
      }
    return new String(chars).intern();
  }
}
