/*
 * Request message for creating a user, built on AccountMsg. It reads the form's group, expiration,
 * flag and quota fields from request parameters and converts them to typed values. A flag is true
 * when its parameter is present at all. Quota sizes are converted from megabytes to bytes and
 * reset periods from days to milliseconds, and a missing or non-numeric number becomes -1 before
 * that scaling. accept passes the message to an AddUserMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg
    extends AccountMsg {

    /**
     * Like the inherited names, these are computed once when the class loads.
     */
    public static final String PARAM_PASSWORD_CONFIRM = decodeString(toXorChars(""));
    public static final String PARAM_ASSIGN_TO_GROUP = decodeString(toXorChars(""));
    public static final String PARAM_GROUP = decodeString(toXorChars(""));
    public static final String PARAM_EXPIRES_ON_DATE = decodeString(toXorChars(""));
    public static final String PARAM_EXPIRATION_DATE = decodeString(toXorChars(""));
    public static final String PARAM_ENABLED = decodeString(toXorChars(""));
    public static final String PARAM_SECURED = decodeString(toXorChars(""));

    public static final String PARAM_ALLOW_PASSWORD_CHANGE = decodeString(toXorChars(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = decodeString(toXorChars(""));
    public static final String PARAM_USE_PHONE_AUTH = decodeString(toXorChars(""));
    public static final String PARAM_PATH = decodeString(toXorChars(""));
    public static final String PARAM_UPLOADS_QUOTA = decodeString(toXorChars(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = decodeString(toXorChars(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = decodeString(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA = decodeString(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = decodeString(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = decodeString(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA = decodeString(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = decodeString(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = decodeString(toXorChars(""));

    /**
     * 1024 * 1024 = 1048576 bytes in a megabyte.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;
    private static final String msgName = decodeString(toXorChars(""));


    public AddUserMsg(RequestContext rc,
                      ResponseContext rsc) {

        super(rc, rsc);
    }

    @Override
    public String getName() {
        return msgName;
    }


    //////////////////////////////////////////////////
    // Message methods
    //////////////////////////////////////////////////
    public boolean isAssignToGroup() {
        // Presence decides the result, so any value the request carries for the flag counts as
        // true.
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName() {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate() {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    public Date getExpirationDate(DateFormat dateFormat) throws ParseException {
        // The text must match the given format, or ParseException propagates to the caller.
        return dateFormat.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
    }

    public boolean isEnabled() {
        return getBooleanParameter(PARAM_ENABLED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isAllowedPasswordChange() {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

    public boolean isEnabledEmailFileTransfer() {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public boolean isUsePhoneAuthentication() {
        return getBooleanParameter(PARAM_USE_PHONE_AUTH);
    }

    public String getRootPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    // upload quota
    public boolean isUploadsQuotaEnabled() {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes() {
        // For example, "5" gives 5 * 1048576 = 5242880 bytes. Invalid input gives -1 * 1048576 =
        // -1048576, so callers should test for a negative value rather than exactly -1.
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod() {
        // For example, "2" gives 2 * 86400000 = 172800000 ms. Invalid input gives -86400000.
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }


    // download quota
    public boolean isDownloadsQuotaEnabled() {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes() {
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod() {
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    // transfer quota
    public boolean isTransfersQuotaEnabled() {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes() {
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod() {
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }

    private long getBytesParameter(String name) {
        return getLongParameter(name) * BYTES_PER_MB;
    }

    private long getPeriodParameter(String name) {
        // days to milliseconds
        return getLongParameter(name) * 1000 * 60 * 60 * 24;
    }

    private boolean getBooleanParameter(String name) {
        return null != requestContext.getParameter(name);
    }

    private long getLongParameter(String name) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so a missing parameter
            // also yields -1.
            return Long.parseLong(requestContext.getParameter(name));
        } catch (NumberFormatException x) {
            return -1;
        }
    }

    /////////////////////////////////////////////////
    // EventHandler hook
    /////////////////////////////////////////////////
    @Override
    protected void accept(EventHandler handler) {
        ((AddUserMsg.Handler) handler).handle(this);
    }

    /**
     * Only a one-character input gets the extra XOR with 0x2d.
     */
    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u002d';
        }
        return chars;
    }

    /**
     * Same position-keyed scheme with this class's own keys; for example, index 3 uses key 89.
     */
    private static String decodeString(char[] chars) {
        char key;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 45;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Implemented by the code that processes add-user requests. accept casts its handler to this
     * type, so passing any other EventHandler throws ClassCastException.
     */
    public interface Handler extends EventHandler {
        void handle(AddUserMsg message);
    }
}
