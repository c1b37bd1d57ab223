package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file of a multipart request, kept in memory or on disk until the request is done.
 */
public interface MultipartFile {

    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    /**
     * Holds the whole content in memory. getInputStream avoids that for large files.
     */
    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    /** Removes what keeps the file's content. */
    void delete();
}
