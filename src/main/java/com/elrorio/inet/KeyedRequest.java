package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event asking its handlers to supply a public key for the given name and data.
 */
public class KeyedRequest extends HandledEvent {

  private final String name;
  private final byte[] data;
  private PublicKey publicKey;

  /**
   * Creates the {@code KeyedRequest} object for the specified session and keyed request name and data.
   *
   * @param session the session.
   * @param name    the name of the request.
   * @param data    the request data.
   */
  public KeyedRequest(Session session, String name, byte[] data) {
    super(session);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(data);
    this.data = data;
  }

  /**
   * Gets the request name.
   *
   * @return the request name.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the request data.
   *
   * @return the request data.
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Gets the public key.
   *
   * @return the public key.
   */
  public PublicKey getPublicKey() {
    return publicKey;
  }

  /**
   * Sets the public key and marks this event as handled.
   *
   * @param publicKey the public key.
   */
  public void setPublicKey(PublicKey publicKey) {
    Assert.notNull(publicKey);
    this.publicKey = publicKey;
    setHandled();
  }

  /**
   * Iterates through the handlers and ensures this message is handled.
   *
   * @return this {@code KeyedRequest}.
   * @throws HandleException failure while processing this message.
   */
  public KeyedRequest dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((KeyEventListener) handler).handleKeyedRequest(this);
  }
}
