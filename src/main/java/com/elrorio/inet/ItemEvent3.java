/*
 * Event that carries a non-null VersionInfo for a session and delivers itself to an
 * ItemEventHandler through onReplySent; the handler is cast without a check, so any other handler
 * type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ItemEvent3 extends InetEvent {

  private final VersionInfo item;

  public ItemEvent3(Session connection, VersionInfo item) {
    super(connection);
    Assert.notNull(item);
    this.item = item;
  }

  public VersionInfo getItem() {
    return item;
  }

  @Override
  protected void accept(EventHandler handler) {
    ItemEventHandler concrete = (ItemEventHandler)handler;
    concrete.onReplySent(this);
  }
}
