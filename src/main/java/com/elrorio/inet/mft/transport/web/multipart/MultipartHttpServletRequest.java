package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A multipart request: its form fields as parameters, and its files.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    /** The names of the fields that hold files. */
    Iterator getFieldNames();

    MultipartFile getFile(String name);

    MultipartFile[] getFileValues(String name);

    /** Each field name with its files (a {@link MultipartFile} array). */
    Map getFileMap();
}
