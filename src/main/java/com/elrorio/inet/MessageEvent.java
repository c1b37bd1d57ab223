/*
 * Event carrying a required message text and a success flag. fire walks the registered handlers
 * through iterateHandlers, and accept delivers the event to each one as a MessageEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessageEvent extends Event {
  private final String message;
  private final boolean success;

  public MessageEvent(EventContext source, String message, boolean success) {
    super(source);
    Assert.notNull(message);
    this.message = message;
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }

  public void fire() {
    iterateHandlers();
  }

  /**
   * A handler of any other type makes this cast throw ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((MessageEventHandler)handler).onMessageEvent(this);
  }
}
