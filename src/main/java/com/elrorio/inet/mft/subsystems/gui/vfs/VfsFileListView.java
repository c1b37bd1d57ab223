/*
 * Declares what a file-list view must support: one enable switch per action, index translation in
 * both directions, selection, adding, inserting, removing, and getting or setting all
 * VirtualFileDescriptor entries at once, an item limit, and opening a descriptor, which is the
 * only method declared to throw CancelledException.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.gui.windows.CancelledException;

public interface VfsFileListView {

    void setCopyEnabled(boolean enabled);

    void setMoveEnabled(boolean enabled);

    void setDeleteEnabled(boolean enabled);

    void setRenameEnabled(boolean enabled);

    void setRefreshEnabled(boolean enabled);

    int translateIndex(int index);

    int translateBackIndex(int index);

    void setSelectedIndex(int index) ;

    void addFile(VirtualFileDescriptor descriptor) ;

    void insertFile(VirtualFileDescriptor descriptor, int index) ;

    void setMaxItems(int filter) ;

    void openFile(VirtualFileDescriptor descriptor) throws CancelledException;

    VirtualFileDescriptor[] getFiles();

    void setFiles(VirtualFileDescriptor[] files) ;

    void removeFile(VirtualFileDescriptor descriptor) ;
}
