/*
 * Declares notifications that each carry the VfsFileListView they concern: row-range, single-row
 * and row-removal updates, a whole-list change, and descriptor additions or removals at an index.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VfsFileListListener {

    void onRowsChanged(VfsFileListView view, int startIndex, int endIndex);
    void onRowChanged(VfsFileListView view, int index);
    void onRowRemoved(VfsFileListView view, int index);
    void onListChanged(VfsFileListView view);
    void onFileAdded(VfsFileListView view, VirtualFileDescriptor descriptor, int index);
    void onFileRemoved(VfsFileListView view, VirtualFileDescriptor descriptor, int index);
}
