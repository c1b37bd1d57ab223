/*
 * Parses a multipart request with commons-fileupload and returns a wrapper that exposes the result
 * as parameters and files. Parameters the container already reports are copied first. Each form
 * field from the body is then appended to the value array for its name, and each file part becomes
 * a CommonsMultipartFile under its field name. Items are written through a factory that is given a
 * FileUploadListener, using the temp directory and size limit from the base class. Parse failures
 * surface as MultipartException.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.FileUploadListener;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Multipart resolver implementation using commons-upload to parse multipart requests. Writes files to the
 * configured upload temporary directory.
 * 
 */

public class CommonsMultipartResolver extends AbstractMultipartResolver {

    /**
     * Text placed before the commons-fileupload error message in the thrown MultipartException.
     */
    private static final String PARSE_ERROR_PREFIX = xorDecode(toChars(""));

    public CommonsMultipartResolver() {
    }

    /**
     * Uses the commons-upload library to parse multipart content requests and builds a
     * {@link DefaultMultipartHttpServletRequest} based on them. 
     */
    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
        // Keys are field names; values are String[] here and MultipartFile[] in fileValues, the
        // types DefaultMultipartHttpServletRequest casts to.
        Map parameters = new HashMap();
        Map fileValues = new HashMap();

        // Runs before parsing, so when a name appears in both places the container's values come
        // first and body values are appended after them.
        populateParameters(parameters, request);

        // The listener receives the request through a RequestContext and reads the content length
        // from it when tracking starts.
        FileUploadListener fileUploadListener = new FileUploadListener(new RequestContext(request));
        DiskFileItemFactory factory = new MonitoredDiskFileItemFactory(fileUploadListener);

        // Stored items go to uploadTempDir, which is still null if setUploadTempDir was never
        // called.
        factory.setRepository(uploadTempDir);

        ServletFileUpload multipartParser = new ServletFileUpload(factory);
        // ServletFileUpload applies this limit to the size of the whole request, not to each file.
        multipartParser.setSizeMax(maxUploadSize);

        try {
            // Items come back in body order, which sets the order of values for repeated names.
            List fileItems = multipartParser.parseRequest(request);
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem fileItem = (FileItem) fileItems.get(i);

                String fieldName = fileItem.getFieldName();
                // Form fields become string parameters, and every other part is wrapped as a file,
                // even one with no content.
                if (fileItem.isFormField()) {
                    putParameterValues(parameters, fieldName, fileItem.getString());
                } else {
                    putFileValues(fileValues, fieldName, new CommonsMultipartFile(fileItem));
                }
            }
        } catch (FileUploadException ex) {
            // Only the message text of the FileUploadException is carried into the new exception.
            throw new MultipartException(PARSE_ERROR_PREFIX + ex.getMessage());
        }

        return new DefaultMultipartHttpServletRequest(request, parameters, fileValues);
    }


    /**
     * Stores each name with the array the container returns for it; the array is shared, not
     * copied.
     */
    private void populateParameters(Map parameterMap, HttpServletRequest request) {
        for (Enumeration enumeration = request.getParameterNames(); enumeration.hasMoreElements();) {
            String parameter = (String) enumeration.nextElement();
            String[] values = request.getParameterValues(parameter);
            parameterMap.put(parameter, values);
        }
    }

    /**
     * Appends by copying into an array one longer: an existing {a} plus b gives {a, b}, and a name
     * seen for the first time gets a one-element array.
     */
    private synchronized void putParameterValues(Map parameterMap, String name, String value) {
        String[] values = (String[]) parameterMap.get(name);
        if (values != null) {
            int length = values.length;
            String[] newValues = new String[length + 1];
            System.arraycopy(values, 0, newValues, 0, length);
            newValues[length] = value;
            parameterMap.put(name, newValues);
        } else {
            parameterMap.put(name, new String[]{value});
        }
    }

    /**
     * Same append rule as putParameterValues, so several files under one field name keep their
     * body order.
     */
    private synchronized void putFileValues(Map fileMap, String name, MultipartFile value) {
        MultipartFile[] files = (MultipartFile[]) fileMap.get(name);
        if (files != null) {
            int length = files.length;
            MultipartFile[] newValues = new MultipartFile[length + 1];
            System.arraycopy(files, 0, newValues, 0, length);
            newValues[length] = value;
            fileMap.put(name, newValues);
        } else {
            fileMap.put(name, new MultipartFile[]{value});
        }
    }

    /**
     * Copies the literal into a char array; only a one-character literal is also XORed with a
     * fixed value before xorDecode runs on it.
     */
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }
    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // keyIndex advances with charsIndex, so each character is XORed in place with the mask
        // picked by its position modulo 5; the result is interned.
        int keyIndex = 0;
        for (int charsIndex = 0, charsLength = chars.length; charsIndex < charsLength; charsIndex++, keyIndex++) {
            int mask;
            switch (charsIndex % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[keyIndex] = (char) (chars[keyIndex] ^ mask);
        }
        return new String(chars).intern();
    }
}
