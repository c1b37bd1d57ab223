/*
 * Pairs a Swing component with an untyped value that callers read and write through getValue and
 * setValue.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;

public interface ValueComponent {
    Object getValue();
    void setValue(Object value);

    JComponent getComponent();
}
