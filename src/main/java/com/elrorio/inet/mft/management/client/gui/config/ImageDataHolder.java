/*
 * Hands bytes loaded by a LoadDataAction to its TaggedPropertiesPanel, which displays them as the
 * image and keeps them for getImageData.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.LoadDataAction.DataHolder;

class ImageDataHolder implements DataHolder {
    final TaggedPropertiesPanel panel;

    ImageDataHolder(TaggedPropertiesPanel panel) {
        this.panel = panel;
    }

    public void setData(byte[] data) {
        TaggedPropertiesPanel.setImage(this.panel, data);
    }
}
