/*
 * Reacts to file list view events by enabling actions, moving the selection, and adding or
 * inserting files that it obtains from a chooser. The chooser is a VirtualFileEditor over a
 * VfsFileDialog, limited to the given extensions and searched under the stored root paths. When a
 * newly chosen file duplicates a listed path, the duplicate is removed from the view and the user
 * is asked again. Failures in these callbacks are swallowed, so the view is simply left as it was.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public class VfsEntryBrowser implements VfsFileListListener {

    private final String[] rootPaths;
    private final VfsChooser descriptorSource;

    /**
     * The rootPaths array reference is kept as given, so later changes to that array are visible
     * to every chooser call.
     */
    public VfsEntryBrowser(String[] rootPaths, String[] extensions) {
        this.rootPaths = rootPaths;
        descriptorSource = new VirtualFileEditor(new VfsFileDialog(), extensions);
    }

    /**
     * Copy needs minIndex above 0, so it is off for the first row. Move needs at least two rows
     * between the bounds: minIndex 2 and maxIndex 4 give 2 < 3 and enable it, while minIndex 3 and
     * maxIndex 4 give 3 < 3 and disable it. Rename and refresh only need minIndex of at least 0,
     * so -1 disables all four.
     */
    public void onRowsChanged(VfsFileListView view, int minIndex, int maxIndex) {
        view.setCopyEnabled(minIndex > 0);
        view.setMoveEnabled(minIndex > -1 && minIndex < maxIndex - 1);
        view.setRenameEnabled(minIndex > -1);
        view.setRefreshEnabled(minIndex > -1);
    }

    public void onRowChanged(VfsFileListView view, int offset) {
        view.setSelectedIndex(view.translateIndex(offset));
    }

    public void onRowRemoved(VfsFileListView view, int offset) {
        view.setSelectedIndex(view.translateBackIndex(offset));
    }

    /**
     * The first prompt passes selectSource true, and each retry after a duplicate passes false.
     * The loop ends when a file with a new path is added, or when any other exception escapes to
     * the outer catch and nothing is added.
     */
    public void onListChanged(VfsFileListView view) {
        boolean selectSource = true;
        try {
            while (true) {
                try {
                    VirtualFileDescriptor vfd = descriptorSource.chooseFile(
                        selectSource, rootPaths
                    );
                    ensureUnique(vfd, view);
                    view.addFile(vfd);
                    return;
                } catch (DescriptorHolderException e) {
                    // The exception carries the newly chosen descriptor, and that descriptor is
                    // what gets removed from the view before the retry.
                    view.removeFile(e.getDescriptor());
                    selectSource = false;
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The chooser starts from the given descriptor, and its result is inserted at the same offset.
     * A failure inserts nothing.
     */
    public void onFileAdded(VfsFileListView view, VirtualFileDescriptor vfd, int offset) {
        try {
            view.insertFile(descriptorSource.chooseFileFrom(vfd, rootPaths), offset);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The offset of the removed row becomes the view's item limit, and it is applied only after
     * openFile succeeds.
     */
    public void onFileRemoved(VfsFileListView view, VirtualFileDescriptor vfd, int offset) {
        try {
            view.openFile(vfd);
            view.setMaxItems(offset);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Paths are compared with equals, so a duplicate means an exact string match. An empty view
     * never throws.
     */
    private void ensureUnique(VirtualFileDescriptor vfd, VfsFileListView view) throws DescriptorHolderException {
        for (VirtualFileDescriptor descriptor : view.getFiles()) {
            if (descriptor.getPath().equals(vfd.getPath())) {
                throw new DescriptorHolderException(vfd);
            }
        }
    }
}
