/*
 * Event that carries the peer's version line as a VersionInfo. On dispatch, accept hands it to an
 * ItemEvent2Handler's onCommandReceived.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the peer's version line was received.
 */
public class ItemEvent2 extends InetEvent {

  private final VersionInfo item;

  public ItemEvent2(Session connection, VersionInfo item) {
    super(connection);
    // A null item is refused here, so getItem never returns null.
    Assert.notNull(item);
    this.item = item;
  }

  public VersionInfo getItem() {
    return item;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((ItemEvent2Handler) handler).onCommandReceived(this);
  }
}
