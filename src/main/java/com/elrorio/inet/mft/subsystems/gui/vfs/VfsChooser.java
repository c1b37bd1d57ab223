/*
 * Declares two ways to obtain a VirtualFileDescriptor, with or without a starting source; both may
 * throw EditorCancelledException.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VfsChooser {

    VirtualFileDescriptor chooseFile(boolean multiple, String... controlId) throws EditorCancelledException;

    VirtualFileDescriptor chooseFileFrom(VirtualFileDescriptor source, String... controlId) throws EditorCancelledException;
}
