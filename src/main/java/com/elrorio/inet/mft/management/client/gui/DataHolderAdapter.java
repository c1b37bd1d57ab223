/*
 * Adapts LoadDataAction's data callback to a WebDavConfigPanel: each byte array received is
 * passed, together with the owning panel, to the panel's static setLogoOf.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

class DataHolderAdapter implements LoadDataAction.DataHolder {

    final WebDavConfigPanel owner;

    DataHolderAdapter(WebDavConfigPanel owner) {

        this.owner = owner;
    }

    public void setData(byte[] value) {

        WebDavConfigPanel.setLogoOf(owner, value);
    }

}
