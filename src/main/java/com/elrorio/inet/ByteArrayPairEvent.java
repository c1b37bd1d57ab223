/*
 * Event carrying a key, a salt and an auth mechanism for a session; all three must be non-null,
 * and accept hands the event to a ByteArrayPairEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ByteArrayPairEvent extends InetEvent {
  private final byte[] key;
  private final byte[] salt;
  private final AuthMechanism mechanism;

  public ByteArrayPairEvent(Session session, byte[] key, byte[] salt, AuthMechanism mechanism) {
    super(session);
    Assert.notNull(key);
    this.key = key;
    Assert.notNull(salt);
    this.salt = salt;
    Assert.notNull(mechanism);
    this.mechanism = mechanism;
  }

  public byte[] getKey() {
    return key;
  }

  public byte[] getSalt() {
    return salt;
  }

  public AuthMechanism getMechanism() {
    return mechanism;
  }

  /**
   * The cast expects a ByteArrayPairEventHandler; any other handler type throws
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((ByteArrayPairEventHandler) handler).onByteArrayPairEvent(this);
  }
}
