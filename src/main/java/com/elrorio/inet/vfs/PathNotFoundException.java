package com.elrorio.inet.vfs;

import java.io.IOException;

/**
 * A virtual path that no mount of the file system holds, or that cannot be resolved.
 */
public class PathNotFoundException extends IOException {

    /**
     * An IOException, so IOException handlers catch a missing path too.
     */
    public PathNotFoundException() {
        super();
    }

    public PathNotFoundException(String message) {
        super(message);
    }
}
