/*
 * Asks registered handlers for the key pair record stored under a name. A handler answers by
 * calling setKeyPairRecord, which stores the record and marks the event handled. dispatch does not
 * check that anyone answered, so the caller gets the event back either way.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyPairEvent extends Event {

  private final String name;
  private KeyPairRecord keyPairRecord;

  public KeyPairEvent(EventContext context, String name) {
    super(context);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Every key accessor dereferences keyPairRecord, so calling one before a handler has supplied a
   * record throws NullPointerException.
   */
  public PublicKey getPublicKey() {
    return keyPairRecord.getPublic();
  }

  public PrivateKey getPrivateKey() {
    return keyPairRecord.getPrivate();
  }

  public KeyPair getKeyPair() {
    return keyPairRecord.getKeyPair();
  }

  public Certificate[] getCertificates() {
    return keyPairRecord.getCertificates();
  }

  public KeyPairRecord getKeyPairRecord() {
    return keyPairRecord;
  }

  public void setKeyPairRecord(KeyPairRecord keyPairRecord) {
    Assert.notNull(keyPairRecord);
    this.keyPairRecord = keyPairRecord;
    setHandled();
  }

  public KeyPairEvent dispatch() {
    iterateHandlers();
    return this;
  }

  /**
   * Any handler reached here must implement KeyPairEventHandler, or the cast throws
   * ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((KeyPairEventHandler) eventHandler).onKeyPairEvent(this);
  }

}
