/*
 * Receives bytes loaded through LoadDataAction and hands them, with the HttpConfigurationPanel
 * given at construction, to that panel class's static applyLogo.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

class ByteDataHolder implements LoadDataAction.DataHolder {

  final HttpConfigurationPanel owner;

  ByteDataHolder(HttpConfigurationPanel owner) {
    this.owner = owner;
  }

  public void setData(byte[] data) {
    HttpConfigurationPanel.applyLogo(owner, data);
  }
}
