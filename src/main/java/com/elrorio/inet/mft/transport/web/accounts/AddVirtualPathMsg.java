/*
 * Reads the form fields for adding a virtual path to an account: the path, a real path or
 * resource, the path type, a list of actual paths and a set of permission flags. Each getter reads
 * one parameter through the requestContext inherited from AccountMsg. A flag counts as set when
 * its parameter is present, whatever its value. accept casts the handler to the nested Handler
 * interface, so dispatch only reaches handlers that implement AddVirtualPathMsg.Handler. The
 * parameter names and the message name are constants assigned once in the static initializer.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends AccountMsg {
    public static final String PATH_TYPE_REAL;
    public static final String PARAM_DENIED;
    public static final String PARAM_REAL_PATH;
    public static final String PARAM_PATH_TYPE;
    public static final String PARAM_PATH;
    public static final String PARAM_DIR_DELETION_ALLOWED;
    public static final String PARAM_SECURED;
    public static final String PARAM_FILE_DELETION_ALLOWED;
    public static final String PARAM_FILE_LISTING_ALLOWED;
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED;
    public static final String PARAM_DIR_MAKING_ALLOWED;
    public static final String PARAM_RESOURCE;
    public static final String PARAM_FILE_UPLOADING_ALLOWED;
    public static final String PARAM_FILE_APPENDING_ALLOWED;
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED;
    public static final String PARAM_DIR_LISTING_ALLOWED;
    public static final String PARAM_CREATE_IF_NOT_EXISTS;
    /**
     * Index 0 holds the message name returned by getName, and index 1 holds the parameter name
     * read by getActualPaths.
     */
    private static final String[] STRINGS;

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return STRINGS[0];
    }

    /**
     * Splits with the delimiter pattern owned by EditUserMsg, so both messages parse path lists
     * the same way. Returns null rather than an empty array when the parameter is absent, unlike
     * EditUserMsg.getPaths, so callers must check for null.
     */
    public String[] getActualPaths() {
        String actualPaths = requestContext.getParameter(STRINGS[1]);
        return actualPaths != null ? EditUserMsg.DELIM_PATTERN.split(actualPaths) : null;
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath() {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    /**
     * equals is called on the constant, so a missing path-type parameter gives false instead of
     * throwing.
     */
    public boolean isRealPath() {
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists() {
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isFileDownloadingAllowed() {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed() {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed() {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return getBooleanParameter(PARAM_DENIED);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AddVirtualPathMsg.Handler) handler).handle(this);
    }

    /**
     * Tests presence only: any value, including the text false or an empty value, yields true, and
     * only an absent parameter yields false.
     */
    private boolean getBooleanParameter(String paramName) {
        return requestContext.getParameter(paramName) != null;
    }

    /**
     * Only a single-character input is XORed with 0x14; empty or longer input is returned
     * unchanged. toCharArray returns a new array, so decodeString can overwrite it in place
     * without touching the source string.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Restores a hidden string by XOR with a repeating five-value key.
    private static String decodeString(char[] data) {
        // The key is chosen by position modulo 5; for example, index 7 takes the case 2 key
        // because 7 % 5 = 2, and index 10 starts the cycle again at case 0.
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 20;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // Interning makes equal results share one instance across all the message classes that
        // decode the same text.
        return new String(data).intern();
    }

    static {
        // Every final field declared without an initializer must be assigned exactly once here.
        // The array is filled completely before it is stored in STRINGS.
        String[] strings = new String[2];
        PARAM_DENIED = decodeString(toXorChars(""));
        PARAM_FILE_UPLOADING_ALLOWED = decodeString(toXorChars(""));
        PARAM_REAL_PATH = decodeString(toXorChars(""));
        PARAM_CREATE_IF_NOT_EXISTS = decodeString(toXorChars(""));
        PARAM_DIR_DELETION_ALLOWED = decodeString(toXorChars(""));
        PARAM_SECURED = decodeString(toXorChars(""));
        PARAM_SUBDIR_BROWSING_ALLOWED = decodeString(toXorChars(""));
        PARAM_DIR_MAKING_ALLOWED = decodeString(toXorChars(""));
        PARAM_RESOURCE = decodeString(toXorChars(""));
        PARAM_FILE_APPENDING_ALLOWED = decodeString(toXorChars(""));
        PARAM_FILE_LISTING_ALLOWED = decodeString(toXorChars(""));
        PARAM_DIR_LISTING_ALLOWED = decodeString(toXorChars(""));
        PARAM_FILE_DOWNLOADING_ALLOWED = decodeString(toXorChars(""));
        PARAM_PATH = decodeString(toXorChars(""));
        PARAM_FILE_DELETION_ALLOWED = decodeString(toXorChars(""));
        PARAM_PATH_TYPE = decodeString(toXorChars(""));
        PATH_TYPE_REAL = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        STRINGS = strings;
    }

    /**
     * A handler must implement this interface to receive the message, because accept casts to it.
     */
    public interface Handler extends EventHandler {
        void handle(AddVirtualPathMsg message);
    }
}
