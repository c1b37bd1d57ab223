/*
 * Requests the PGP keystore from handlers; setKeystore stores a non-null keystore and marks the
 * event handled.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class KeystoreEvent extends Event {

  private PgpKeystore keystore;

  public KeystoreEvent(EventContext context) {
    super(context);
  }

  public PgpKeystore getKeystore() {
    return keystore;
  }

  public void setKeystore(PgpKeystore keystore) {
    Assert.notNull(keystore);
    this.keystore = keystore;
    setHandled();
  }

  /**
   * Handler iteration is followed by assertHandled, so a request nobody answered fails here
   * instead of returning a null keystore.
   */
  public KeystoreEvent dispatchChecked() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((KeystoreEventHandler) eventHandler).onKeystoreEvent(this);
  }

}
