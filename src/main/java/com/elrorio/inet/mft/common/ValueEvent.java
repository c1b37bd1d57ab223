/*
 * Requests a named string setting from handlers; a handler answers with setValue, which stores the
 * value and marks the event handled.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ValueEvent extends Event {

  private final String name;
  private String value;

  public ValueEvent(EventContext context, String name) {
    super(context);
    // The name must pass Assert.isValidString before the event is usable.
    Assert.isValidString(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Falls back to defaultValue whenever the stored value fails StringTools.isValidString, so an
   * answer that fails that check counts the same as no answer.
   */
  public String getValueOr(String defaultValue) {
    return StringTools.isValidString(value) ? value : defaultValue;
  }

  public void setValue(String value) {
    this.value = value;
    setHandled();
  }

  public ValueEvent dispatch() {
    iterateHandlers();
    return this;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((ValueEventHandler) eventHandler).onValueEvent(this);
  }

}
