/*
 * GuiException subclass that carries a single int index, fixed at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

public class RowIndex extends GuiException {

  private final int index;

  public RowIndex(int idx) {
    index = idx;
  }

  public int getIndex() {
    return index;
  }
}
