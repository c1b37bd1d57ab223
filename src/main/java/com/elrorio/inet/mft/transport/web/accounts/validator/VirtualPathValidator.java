package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.StringTools;

import java.io.File;

/**
 * Checks a virtual folder of the account form: its path is given and, for a new one, not taken
 * yet by the account; a folder of the disk is given and lies under the administrator's restricted
 * folder, if any; a resource mapping only where the administrator may map resources. A fault sets
 * the key of its message in the result.
 */
public class VirtualPathValidator {
    static final String ERROR_PATH_EMPTY = "error.virtualPath.empty";
    static final String ERROR_PATH_EXISTS = "error.virtualPath.exists";
    static final String ERROR_REAL_PATH_EMPTY = "error.realPath.empty";
    static final String ERROR_REAL_PATH_RESTRICTED = "error.realPath.restricted";
    static final String ERROR_RESOURCE_NOT_ALLOWED = "error.resource.notAllowed";

    private final String login;
    private final VirtualFileDescriptor[] resources;
    private final String restrictDir;
    private final boolean allowProxyMapping;

    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, String restrictDir,
                                boolean allowProxyMapping) {
        this.login = login;
        // A null list is treated as empty, so the duplicate check then always passes.
        this.resources = resources != null ? resources : new VirtualFileDescriptor[0];
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    public void validate(WebMsg message, ResponseResult result) {
        AddVirtualPathMsg msg = (AddVirtualPathMsg) message;
        String path = msg.getPath();
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(ERROR_PATH_EMPTY);
            return;
        }
        // Only new folders are checked against existing paths; an edit may keep a path the list
        // already holds.
        if (!(msg instanceof EditVirtualPathMsg)) {
            for (int i = 0; i < resources.length; i++) {
                // The comparison is exact and case-sensitive: "/Docs" and "/docs" count as
                // different paths.
                if (path.equals(resources[i].getPath())) {
                    result.setErrorKey(ERROR_PATH_EXISTS, path);
                    return;
                }
            }
        }
        if (msg.isRealPath()) {
            String realPath = msg.getRealPath();
            if (!StringTools.isValidString(realPath)) {
                result.setErrorKey(ERROR_REAL_PATH_EMPTY);
            } else if (StringTools.isValidString(restrictDir) && !isUnder(realPath, restrictDir)) {
                result.setErrorKey(ERROR_REAL_PATH_RESTRICTED, restrictDir);
            }
        } else if (!allowProxyMapping) {
            result.setErrorKey(ERROR_RESOURCE_NOT_ALLOWED);
        }
    }

    private static boolean isUnder(String path, String dir) {
        // Both paths are made absolute and normalized first: with /data restricted, /data/../etc
        // becomes /etc and fails. Symbolic links are not resolved.
        String base = new File(dir).getAbsoluteFile().toPath().normalize().toString();
        String target = new File(path).getAbsoluteFile().toPath().normalize().toString();
        // The separator is appended before the prefix test so /data2 is not taken as under /data;
        // the restricted folder itself passes.
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
