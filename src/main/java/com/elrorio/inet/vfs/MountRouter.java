/*
 * Presents several mounted directories as one file system. It keeps a fixed array of mounts plus a
 * current root, resolves path names against that root, and passes each resolved path to the most
 * specific mount that contains it. The constructor validates and copies the mounts once, and
 * setRoot may move the root only into a directory that some accepted mount owns. listFiles
 * assembles a directory listing from three parts: the directory itself, mounts that sit directly
 * beneath it, and the directory's own entries filtered by its listing permissions. Message texts
 * come from a static array built by the XOR helpers when the class loads.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to allow browsing of multiple directories as a contiguous virtual file system.
 *
 */
public final class MountRouter implements FileSystem {

    /**
     * validate runs before the copy, because it rejects a null or empty array. The copy keeps
     * later changes to the caller's array away from this router, and the first mount becomes the
     * initial root.
     */
    public MountRouter(VirtualFile[] roots) {
        validate(roots);
        this.roots = roots.clone();
        this.current = this.roots[0];
    }

    public VirtualFile[] listRoots() {
        // Returns a copy, so changing the returned array does not affect the mounts that findMount
        // searches.
        return roots.clone();
    }

    /**
     * Resolves pathname against the current root's internal path. resolve returns null for an
     * invalid component. A path that no mount contains, or whose best mount is denied, also gives
     * PathNotFoundException. Example: with the root at /pub and pathname ./docs, the target is
     * /pub/docs, and the owning mount builds the file through createSuccessor.
     */
    public VirtualFile getFile(String pathname) throws PathNotFoundException {
        String targetPath = PathUtils.resolve(current.getInternalPath(), pathname);
        if (targetPath == null) {
            throw new PathNotFoundException();
        }

        VirtualFile owningMount = findMount(targetPath);
        if (owningMount != null) {
            return owningMount.createSuccessor(targetPath);
        }

        throw new PathNotFoundException();
    }

    public VirtualFile getRoot() {
        return current;
    }

    /**
     * root must be a directory and must lie in a mount that findMount accepts, which excludes
     * denied mounts. These Assert checks come before current is replaced.
     */
    public void setRoot(VirtualFile root) {
        Assert.isTrue(root.isDirectory(), messages[4]);
        Assert.isTrue(findMount(root.getInternalPath()) != null, messages[5]);
        current = root;
    }

    /**
     * A non-directory returns file.list() as it is. For a directory, the list starts with the
     * directory itself renamed to currentDir(). Next come the mounts whose parent is this
     * directory, under their base names. Last come the directory's own entries that pass
     * isVisible.
     */
    public FileInfo[] listFiles(VirtualFile file) throws IOException {
        Assert.notNull(file, messages[0]);

        FileInfo[] fileList = file.list();
        if (!file.isDirectory()) {
            return fileList;
        }

        List list = new ArrayList();
        FileInfo current = file.asFileInfo();
        current.setName(PathUtils.currentDir());
        list.add(current);

        addMountedChildren(file.getInternalPath(), list);

        AccessPermissions pers = file.getAccessPermissions();
        // Adds an entry only if its type is visible under the directory's own permissions and the
        // list does not already contain it by equals.
        for (int i = 0; i < fileList.length; i++) {
            FileInfo info = fileList[i];
            if (isVisible(info, pers) && !list.contains(info)) {
                list.add(info);
            }
        }

        return (FileInfo[])list.toArray(new FileInfo[list.size()]);
    }


    /**
     * Find the single mount that owns this path.  If multiple mounts contain this path,
     * the most specific one (i.e., with the longest path) is returned. A denied mount
     * yields null.
     */
    private VirtualFile findMount(String path) {
        // pathLength starts at -1, so any containing mount beats having none. A later mount
        // replaces the owner only with a strictly longer internal path, so on a tie the earlier
        // array entry wins. Example: if /a and /a/b both contain /a/b/c, then /a/b (length 4)
        // beats /a (length 2).
        VirtualFile owner = null;
        int pathLength = -1;
        for (int i = 0; i < roots.length; i++) {
            VirtualFile thisMount = roots[i];
            if (thisMount.containsPath(path) && pathLength < thisMount.getInternalPath().length()) {
                owner = thisMount;
                pathLength = thisMount.getInternalPath().length();
            }
        }

        // Only the winning mount is checked for denial. A denied inner mount therefore hides the
        // path even when an outer, allowed mount also contains it.
        return owner != null && !owner.isDenied() ? owner : null;
    }

    /**
     * Called from the constructor before anything is stored. It rejects a null array, an empty
     * array, two mounts with the same path, and any mount that is not a directory.
     */
    private void validate(VirtualFile[] roots) {
        Assert.notNull(roots);
        Assert.greater(roots.length, 0, messages[2]);
        checkNoOverlap(roots);
        checkDirectoryRoots(roots);
    }

    /**
     * Compares each unordered pair once, with j starting past i, so n mounts cost n(n-1)/2
     * isSamePath checks.
     */
    private void checkNoOverlap(VirtualFile[] roots) {
        for (int i = 0; i < roots.length; i++) {
            VirtualFile current = roots[i];
            for (int j = i + 1; j < roots.length; j++) {
                Assert.isFalse(current.isSamePath(roots[j]), messages[1]);
            }
        }
    }

    /**
     * A LocalVirtualFile that is not a directory fails with its real path appended to the message;
     * other mount types use the generic message.
     */
    private void checkDirectoryRoots(VirtualFile[] roots) {
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] instanceof LocalVirtualFile) {
                LocalVirtualFile current = (LocalVirtualFile)roots[i];
                Assert.isTrue(current.isDirectory(), messages[3] + current.getRealPath());
            } else {
                Assert.isTrue(roots[i].isDirectory(), messages[4]);
            }
        }
    }

    /**
     * Type 'd' needs directory-listing permission and '-' needs file-listing permission. Entries
     * with any other type character are never shown.
     */
    private boolean isVisible(FileInfo info, AccessPermissions pers) {
        return (info.getType() == 'd' && pers.isDirectoriesListingAllowed())
            || (info.getType() == '-' && pers.isFileListingAllowed());
    }

    /**
     * Adds each mount whose parent path equals currentPath, named by its last component. Example:
     * at /pub, a mount at /pub/docs appears as docs. The thisPath test keeps a mount from being
     * listed inside itself.
     */
    private void addMountedChildren(String currentPath, List list) {
        for (int i = 0; i < roots.length; ++i) {
            VirtualFile thisRoot = roots[i];
            String thisPath = thisRoot.getInternalPath();
            String baseName = PathUtils.baseName(thisPath);
            if (!thisPath.equals(currentPath) &&
                PathUtils.parentOf(thisPath).equals(currentPath)) {
                FileInfo info = thisRoot.asFileInfo();
                info.setName(baseName);
                list.add(info);
            }
        }
    }

    /**
     * current is the only mutable state, and only setRoot changes it; roots is fixed after
     * construction.
     */
    private VirtualFile current;
    private final VirtualFile[] roots;

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5 and
     * interns the result.
     */
    private static String fromXorChars(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 0x4f;
                    break;
                case 1:
                    c = 0x1c;
                    break;
                case 2:
                    c = 0x77;
                    break;
                case 3:
                    c = 0x1b;
                    break;
                default:
                    c = 77;
            }
            value[i] = (char) (value[i] ^ c);
        }
        return new String(value).intern();
    }

    private static final String[] messages = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
}
