/*
 * Keeps the file log panel's size spinner enabled exactly while its default-strategy button is
 * selected, checking again on every change event from the component this listener is registered
 * on.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CheckBoxEnableListener implements ChangeListener {
   
    final FileLogServicePanel fileLogServicePanel;


    CheckBoxEnableListener(FileLogServicePanel fileLogServicePanel) {
        this.fileLogServicePanel = fileLogServicePanel;
    }


    public void stateChanged(ChangeEvent e) {
        FileLogServicePanel.getSizeSpinner(fileLogServicePanel).setEnabled(FileLogServicePanel.getDefaultStrategyButton(fileLogServicePanel).isSelected());
    }
}
