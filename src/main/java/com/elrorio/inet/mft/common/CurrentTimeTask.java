/*
 * Fires a fresh CurrentTimeEvent for its owning Domain each time a Timer runs it.
 */
package com.elrorio.inet.mft.common;

import java.util.TimerTask;

class CurrentTimeTask extends TimerTask {

  final Domain owner;

  CurrentTimeTask(Domain owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    new CurrentTimeEvent(owner).fire();
  }

}
