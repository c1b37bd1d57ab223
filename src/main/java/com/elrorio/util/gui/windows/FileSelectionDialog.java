package com.elrorio.util.gui.windows;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Choosers of files and folders; closing one without a choice cancels.
 */
public final class FileSelectionDialog {

    private FileSelectionDialog() {
    }

    public static File getDirectory(String title, String approveButtonText) throws CancelledException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showDialog(null, approveButtonText) != JFileChooser.APPROVE_OPTION
            || chooser.getSelectedFile() == null) {
            throw new CancelledException();
        }
        return chooser.getSelectedFile();
    }
}
