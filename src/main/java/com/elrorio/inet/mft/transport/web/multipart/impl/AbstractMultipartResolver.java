/*
 * Supplies the shared parts of a multipart resolver: a maximum upload size and a temporary
 * directory, a check for whether a request is a multipart POST, and removal of uploaded files
 * after a request has been handled. Subclasses do the parsing and read maxUploadSize and
 * uploadTempDir directly. cleanupMultipart walks the request's file map and calls delete on every
 * file of every field.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base implementation for a typical {@link MultipartResolver}. Provides
 * facilities to set maximum upload size and a temp directory, common input
 * validation and a method to dispose multipart requests once the processing is
 * done, i.e. to delete temporary files.
 * 
 *
 */

public abstract class AbstractMultipartResolver implements MultipartResolver {

    /**
     * Text placed before the rejected path in the assertion message from setUploadTempDir.
     */
    private static final String DIR_ERROR_PREFIX = xorDecode(toChars(""));
    private static final String POST_METHOD = xorDecode(toChars(""));
    private static final String MULTIPART = xorDecode(toChars(""));

    /**
     * Stays at zero until setMaxUploadSize is called; no range check is made on the value.
     */
    protected long maxUploadSize;
    /**
     * Null until setUploadTempDir is called.
     */
    protected File uploadTempDir;

    
    public AbstractMultipartResolver() {
    }

    
    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    /**
     * The directory must already exist: isDirectory is false both for a missing path and for a
     * plain file, and either case fails the assertion with the path in the message.
     */
    public void setUploadTempDir(File uploadTempDir) {
        Assert.notNull(uploadTempDir);
        Assert.isTrue(uploadTempDir.isDirectory(), DIR_ERROR_PREFIX + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
    }


    /**
     * Only the content type is lower-cased before the prefix test, while the method is compared
     * ignoring case. A request with no content type is never multipart, and neither is a non-POST
     * request that has a multipart content type.
     */
    public boolean isMultipart(HttpServletRequest request) {
        Assert.notNull(request);
        String contentType = request.getContentType();
        return (contentType != null && contentType.toLowerCase().startsWith(MULTIPART)
                && request.getMethod().equalsIgnoreCase(POST_METHOD));
    }

    /**
     * Each field maps to an array of files and every element is deleted; getFileMap must return
     * MultipartFile[] values for the cast below to work.
     */
    public void cleanupMultipart(MultipartHttpServletRequest request) {
        Assert.notNull(request);

        Map fileMap = request.getFileMap();
        for (Iterator iterator = fileMap.values().iterator(); iterator.hasNext();) {
            MultipartFile[] multipartFiles = (MultipartFile[]) iterator.next();

            for (int i = 0; i < multipartFiles.length; i++) {
                MultipartFile file = multipartFiles[i];
                file.delete();
            }
        }
    }

    /**
     * Copies the literal into a char array; only a one-character literal is also XORed with a
     * fixed value before xorDecode runs on it.
     */
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x59);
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
                    mask = 7;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[keyIndex] = (char) (chars[keyIndex] ^ mask);
        }
        return new String(chars).intern();
    }
}
