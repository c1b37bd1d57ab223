/*
 * Drives a FileSelectionDialog2 form to create or edit a virtual file descriptor. chooseFile and
 * chooseFileFrom prepare the form's fields and open it with this object as the callbacks. After
 * open returns, they either throw EditorCancelledException or return the descriptor that the form
 * holds. While the form is open, save checks the fields, builds a local or a remote descriptor and
 * closes the form, and cancel closes it without building anything. The confirmed flag carries the
 * outcome: save sets it false, cancel sets it true, and both choose methods treat true as
 * cancellation. resolveVariables lets the user pick one of the constructor's variables through a
 * VariableProvider over a new VariableRegistry.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableProvider;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableRegistry;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableResolver;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;

/**
 * <p/>
 * Default single file chooser based on virtual file system
 *
 */
public class VirtualFileEditor implements VfsChooser, FileDialogCallbacks {

    private final FileSelectionDialog2 model;
    /**
     * Offered only by resolveVariables; the varargs passed to the choose methods go to model.open
     * instead.
     */
    private final String[] variables;
    private final VariableResolver variableResolver;

    public VirtualFileEditor(FileSelectionDialog2 model, String[] variables) {
        Assert.notNull(model);
        this.model = model;
        this.variables = variables;
        // A single resolver and dialog are built per editor and reused on every resolveVariables
        // call.
        this.variableResolver =
                new VariableProvider(
                        new VariableRegistry());
    }

    public VirtualFileDescriptor chooseFile(boolean resetFields, String... variables) throws EditorCancelledException {
        // Passing true restores the defaults from resetFields; passing false keeps the values left
        // from the previous use of the form.
        if (resetFields) resetFields();

        model.setShowHidden(true);
        // The directory radio is enabled only when at least one variable is passed; with no
        // variables it is disabled.
        model.setDirectoryRadioEnabled(variables.length > 0);
        model.open(this, variables);
        // A true flag, as set by cancel, is reported as cancellation.
        if (model.isConfirmed()) throw new EditorCancelledException();

        // After save, this is the descriptor that buildDescriptor produced.
        return model.getSelectedDescriptor();
    }

    public VirtualFileDescriptor chooseFileFrom(VirtualFileDescriptor descriptor, String... variables) throws EditorCancelledException {
        // The form is always reset first, so no values from an earlier use survive; the descriptor
        // must be non-null, because populate reads it directly.
        resetFields();
        populate(descriptor);

        model.setShowHidden(false);
        model.setDirectoryRadioEnabled(variables.length > 0);
        model.open(this, variables);
        if (model.isConfirmed()) throw new EditorCancelledException();

        return model.getSelectedDescriptor();
    }

    /**
     * The checks run in a fixed order and stop at the first failure; each exception type picks a
     * different reaction from the form, and close is reached only when all three checks pass.
     */
    public void save(FileSelectionDialog2 dialog) {
        try {
            validateName(dialog);
            validatePath(dialog);
            validateSource(dialog);
            // The descriptor and the flag are set before close, so both are ready when the choose
            // method reads them after open returns.
            dialog.setSelectedDescriptor(buildDescriptor(dialog));
            dialog.setConfirmed(false);
            dialog.close();
        } catch (VfsCancelledException e1) {
            dialog.showDialog();
        } catch (VfsListException e2) {
            dialog.hideDialog();
        } catch (VfsTransferException e3) {
            dialog.resetDialog();
        }
    }

    public void cancel(FileSelectionDialog2 dialog) {
        // Setting true here is what the choose methods read as cancellation.
        dialog.setConfirmed(true);
        dialog.close();
    }

    public void selectLocal(FileSelectionDialog2 model) {
        // Local mode enables the path section and disables remote choice; selectRemote sets the
        // exact opposite.
        model.setPathSectionEnabled(true);
        model.setChoiceEnabled(false);
    }

    public void selectRemote(FileSelectionDialog2 model) {
        model.setPathSectionEnabled(false);
        model.setChoiceEnabled(true);
    }

    public void applyPath(FileSelectionDialog2 model) {
        try {
            // Copies the form's selected path into the target path; any exception is ignored, so
            // the previous target is kept.
            model.setTargetPath(model.getSelectedPath());
        } catch (Exception ignore) {
        }
    }

    public void resolveVariables(FileSelectionDialog2 model) {
        try {
            // Shows the variable dialog with the constructor's variables and sets the wrapped
            // choice as the filter; a cancellation or any other exception is ignored, leaving the
            // filter unchanged.
            model.setFilter(ReplacerFactory.wrap(variableResolver.resolve(variables)));
        } catch (Exception ignore) {
        }
    }

    private void resetFields() {
        // The defaults are empty source and target paths, a local-style layout with multiple
        // allowed, recursion on, visible and read-only off, and all nine permission flags on.
        model.setSourcePath("");
        model.setTargetPath("");

        model.setAllowMultiple(true);
        model.setPathSectionEnabled(true);
        model.setDirectoryRadioSelected(false);
        model.setChoiceEnabled(false);
        model.setRecursive(true);
        model.setVisible(false);
        model.setReadOnly(false);

        model.setSystem(true);
        model.setArchive(true);
        model.setEncrypted(true);
        model.setCompressed(true);
        model.setExecutable(true);
        model.setFollowLinks(true);
        model.setShared(true);
        model.setSkip(true);
        model.setOverwrite(true);
    }

    private void populate(VirtualFileDescriptor descriptor) {
        // The fields for the descriptor's type are filled first; the flags and permissions that
        // both types share follow after the block.
        model.setSourcePath(descriptor.getPath());
        descriptorType:
        {
            // For a local descriptor, the real path goes to the target path and
            // create-if-not-exists goes to the recursive flag.
            if (descriptor instanceof VirtualLocalFileDescriptor) {
                model.setTargetPath(((VirtualLocalFileDescriptor) descriptor).getRealPath());

                model.setAllowMultiple(true);
                model.setPathSectionEnabled(true);
                model.setChoiceEnabled(false);
                model.setRecursive(((VirtualLocalFileDescriptor) descriptor).getCreateIfNotExists());
                if (!VirtualFileListPanel.toggleFlag) {
                    break descriptorType;
                }
            }
            // For a remote descriptor, the name goes to the current path, the path section is
            // disabled and the directory radio is selected with remote choice enabled.
            if (descriptor instanceof VirtualRemoteFileDescriptor) {
                model.setCurrentPath(((VirtualRemoteFileDescriptor) descriptor).getName());

                model.setPathSectionEnabled(false);
                model.setDirectoryRadioSelected(true);
                model.setChoiceEnabled(true);
                model.setRecursive(false);
            }
        }
        // isDenied fills the visible flag and isSecured fills the read-only flag; buildDescriptor
        // passes read-only and visible back to the constructors.
        model.setVisible(descriptor.isDenied());
        model.setReadOnly(descriptor.isSecured());

        AccessPermissions permissions = descriptor.getAccessPermissions();

        // Each of the nine permissions is stored in one form flag; buildDescriptor passes the same
        // flags to the AccessPermissions constructor in its own order, so this mapping and that
        // call must be changed together.
        model.setSystem(permissions.isFileDownloadingAllowed());
        model.setArchive(permissions.isFileUploadingAllowed());
        model.setEncrypted(permissions.isFileAppendingAllowed());
        model.setCompressed(permissions.isFileDeletionAllowed());
        model.setExecutable(permissions.isFileListingAllowed());
        model.setFollowLinks(permissions.isDirectoryMakingAllowed());
        model.setShared(permissions.isDirectoriesListingAllowed());
        model.setSkip(permissions.isDirectoryDeletionAllowed());
        model.setOverwrite(permissions.isSubdirectoriesBrowsingAllowed());
    }

    private void validateName(FileSelectionDialog2 dialog) throws VfsCancelledException {
        String path = dialog.getSourcePath();
        // A blank path, for example three spaces that trim to length 0, fails here, as does any
        // path that PathUtils.resolve cannot resolve against PathUtils.empty().
        if ((path.trim().length() == 0) || (PathUtils.resolve(PathUtils.empty(), path) == null))
            throw new VfsCancelledException(null);
    }

    private void validatePath(FileSelectionDialog2 dialog) throws VfsListException {
        // A target path is required only when multiple is allowed, and that same flag makes
        // buildDescriptor build a local descriptor.
        if (dialog.isAllowMultiple() && (dialog.getTargetPath().trim().length() == 0))
            throw new VfsListException(null);
    }

    private void validateSource(FileSelectionDialog2 dialog) throws VfsTransferException {
        // With the directory radio selected, only a null current path is rejected; any non-null
        // value passes.
        if (dialog.isDirectoryRadioSelected() && (dialog.getCurrentPath() == null))
            throw new VfsTransferException(null);
    }

    private VirtualFileDescriptor buildDescriptor(FileSelectionDialog2 dialog) {
        AccessPermissions permissions =
                new AccessPermissions(
                        dialog.isSystem(),
                        dialog.isArchive(),
                        dialog.isCompressed(),
                        dialog.isEncrypted(),
                        dialog.isExecutable(),
                        dialog.isShared(),
                        dialog.isFollowLinks(),
                        dialog.isOverwrite(),
                        dialog.isSkip());

        // isAllowMultiple chooses the type: true builds a local descriptor with the target path
        // and recursive flag, false builds a remote one with the current path.
        return dialog.isAllowMultiple()
                ? new VirtualLocalFileDescriptor(
                dialog.getSourcePath(),
                permissions,
                dialog.isReadOnly(),
                dialog.isVisible(),
                dialog.getTargetPath(),
                dialog.isRecursive())
                : new VirtualRemoteFileDescriptor(
                dialog.getSourcePath(),
                permissions,
                dialog.isReadOnly(),
                dialog.isVisible(),
                dialog.getCurrentPath());
    }

}
