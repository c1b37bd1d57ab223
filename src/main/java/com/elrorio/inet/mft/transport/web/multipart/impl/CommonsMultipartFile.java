/*
 * Adapts one commons-fileupload FileItem to the MultipartFile interface. The size is read once at
 * construction and kept, so getSize and isEmpty report the upload as received, and the content
 * accessors compare the item's current state with it. getBytes and getInputStream first check that
 * the content is still present, in memory or in its disk file, and throw IllegalStateException if
 * it is not. They replace a null result from the item with empty content. delete passes straight
 * through to the item.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

/**
 * Multipart implementation based on an underlying commons-upload {@link FileItem}.
 * 
 * 
 */

public class CommonsMultipartFile implements MultipartFile, Serializable {

    /**
     * Message of the IllegalStateException thrown when the content is no longer available.
     */
    private static final String NOT_AVAILABLE_MESSAGE = xorDecode(toChars(""));

    private FileItem fileItem;
    private long size;


    public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
        this.fileItem = fileItem;
        // Captured here so that isAvailable can later detect a change in the item's size.
        this.size = this.fileItem.getSize();
    }


    public String getName() {
        // FilenameUtils.getName keeps only the part after the last forward or back slash, so a
        // client that sends a full path yields just the file name.
        return FilenameUtils.getName(fileItem.getName());
    }

    public String getFieldName() {
        return fileItem.getFieldName();
    }

    public long getSize() {
        return size;
    }

    public boolean isEmpty() {
        // Zero means the upload had no content when this object was built, not that the content
        // has since gone.
        return (getSize() == 0);
    }


    public String getContentType() {
        return fileItem.getContentType();
    }


    /**
     * Never null, if the file is not available an {@link IllegalStateException} is thrown.
     */
    public byte[] getBytes() throws IOException {
        assertAvailable();
        byte[] bytes = fileItem.get();
        return (bytes != null ? bytes : new byte[0]);
    }

    /**
     * Never null, if the stream is not available an {@link IllegalStateException} is thrown.
     */
    public InputStream getInputStream() throws IOException {
        assertAvailable();
        InputStream inputStream = fileItem.getInputStream();
        return (inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]));
    }


    public void delete() {
        fileItem.delete();
    }


    /**
     * In-memory content always counts as present. For a DiskFileItem the backing file must still
     * exist, so this fails after delete removes that file. For any other item type the only test
     * is that the current size still equals the captured one.
     */
    private boolean isAvailable() {
        if (fileItem.isInMemory()) {
            return true;
        } else if (fileItem instanceof DiskFileItem) {
            return ((DiskFileItem) fileItem).getStoreLocation().exists();
        }
        return (fileItem.getSize() == size);
    }

    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(NOT_AVAILABLE_MESSAGE);
        }
    }

    /**
     * Copies the literal into a char array; only a one-character literal is also XORed with a
     * fixed value before xorDecode runs on it.
     */
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x53);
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
                    mask = 122;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 103;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[keyIndex] = (char) (chars[keyIndex] ^ mask);
        }
        return new String(chars).intern();
    }
}
