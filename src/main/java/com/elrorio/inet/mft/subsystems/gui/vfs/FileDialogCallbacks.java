package com.elrorio.inet.mft.subsystems.gui.vfs;

/**
 * <p/>
 * interface which declares behavioral contract of {@link FileSelectionDialog2}
 * <p/>
 * contains set of callbacks for performing operations when different actions are invoked through GUI
 *
 */
public interface FileDialogCallbacks {

    void save(FileSelectionDialog2 model);

    void cancel(FileSelectionDialog2 model);

    void selectLocal(FileSelectionDialog2 model);

    void selectRemote(FileSelectionDialog2 model);

    void applyPath(FileSelectionDialog2 model);

    void resolveVariables(FileSelectionDialog2 model);
}
