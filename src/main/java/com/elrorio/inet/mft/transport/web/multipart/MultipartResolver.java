package com.elrorio.inet.mft.transport.web.multipart;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the files and fields of multipart requests.
 */
public interface MultipartResolver {

    boolean isMultipart(HttpServletRequest request);

    /**
     * Throws MultipartException when the request cannot be read or is too large. The files it
     * keeps are removed through cleanupMultipart.
     */
    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /** Removes the files that resolving the request kept. */
    void cleanupMultipart(MultipartHttpServletRequest request);
}
