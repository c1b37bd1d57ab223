/*
 * Declares the operations of a file selection dialog over virtual file descriptors. A caller opens
 * it with callbacks and zero or more root paths, and sets source, target and current paths, a
 * filter and a set of boolean attribute flags through paired getters and setters. It then reads
 * the result back as a path string or as a descriptor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.gui.windows.CancelledException;

public interface FileSelectionDialog2 {

    /**
     * rootPaths is varargs, so callers may pass no roots, several roots or an existing array.
     */
    void open(FileDialogCallbacks callbacks, String... rootPaths);

    void close();

    String getSourcePath();

    void setSourcePath(String path);

    void setShowHidden(boolean show);

    String getTargetPath();

    void setTargetPath(String path);

    void setAllowMultiple(boolean value);

    boolean isAllowMultiple();

    void setPathSectionEnabled(boolean value);

    /**
     * Callers must catch or propagate the checked CancelledException.
     */
    String getSelectedPath() throws CancelledException;

    String getCurrentPath();

    void setCurrentPath(String path);

    void setDirectoryRadioSelected(boolean selected);

    boolean isDirectoryRadioSelected();

    void setChoiceEnabled(boolean enabled);

    void setDirectoryRadioEnabled(boolean enabled);

    boolean isRecursive();

    void setRecursive(boolean recursive);

    boolean isVisible();

    void setVisible(boolean set);

    boolean isReadOnly();

    void setReadOnly(boolean allowed);

    boolean isSystem();

    void setSystem(boolean value);

    boolean isArchive();

    void setArchive(boolean value);

    boolean isCompressed();

    void setCompressed(boolean compressed);

    boolean isEncrypted();

    void setEncrypted(boolean encrypted);

    boolean isExecutable();

    void setExecutable(boolean executable);

    boolean isShared();

    void setShared(boolean shared);

    boolean isFollowLinks();

    void setFollowLinks(boolean follow);

    boolean isSkip();

    void setSkip(boolean skip);

    boolean isOverwrite();

    void setOverwrite(boolean overwrite);

    boolean isConfirmed();

    void setConfirmed(boolean set);

    /**
     * A second way to read the result, as a descriptor object instead of a path string.
     */
    VirtualFileDescriptor getSelectedDescriptor();

    void setSelectedDescriptor(VirtualFileDescriptor descriptor);

    void setFilter(String filter);

    /**
     * showDialog, hideDialog and resetDialog are declared apart from open, close and setVisible,
     * so an implementation may give each its own meaning.
     */
    void showDialog();

    void hideDialog();

    void resetDialog();
}
