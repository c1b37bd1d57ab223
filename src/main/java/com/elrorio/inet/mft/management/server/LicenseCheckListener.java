/*
 * Answers LicensePermissionRequest events by asking a remote HTTPS endpoint about the license. The
 * query URL is built from the base URL, the normalized owner, the host and the normalized type.
 * The request is denied only when the trimmed reply equals the expected text, ignoring case. Every
 * other reply and every caught failure leaves the request as it was.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.http.HttpSession;
import com.elrorio.inet.https.HttpsConnection;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class LicenseCheckListener implements HostAccessRule {

    private static final String DEFAULT_BASE_URL = decodeString(prepareChars(""));
    private static final String EXPECTED_RESPONSE = decodeString(prepareChars(""));
    private final String baseUrl;
    private static final String[] STRINGS = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    /**
     * Rejects an invalid base URL before binding, so each bound listener has a usable base
     * address.
     */
    public LicenseCheckListener(EventContext context, String baseUrl) {
        Assert.isValidString(baseUrl);
        this.baseUrl = baseUrl;
        context.bind(LicensePermissionRequest.class, this);
    }

    public LicenseCheckListener(EventContext context) {
        this(context, DEFAULT_BASE_URL);
    }

    public void checkLicense(LicensePermissionRequest request) {
        License license = request.getLicense();
        String url;
        try {
            // A null host is replaced by a fixed fallback segment. A null owner or type makes
            // normalize throw NullPointerException, which the RuntimeException catch absorbs.
            url = baseUrl + STRINGS[4] + normalize(license.getOwner()) + STRINGS[2] + (license.getHost() != null ? license.getHost() : STRINGS[1]) + STRINGS[3] + normalize(license.getType());
            HttpsConnection connection = new HttpsConnection();
            // Bounds how long a slow endpoint can stall the license check.
            connection.setTimeout(10000);
            HttpSession session = new HttpSession(connection);
            String response = session.get(url).getText().trim();
            // The reply is trimmed first, so surrounding whitespace or line breaks do not stop a
            // match.
            if (EXPECTED_RESPONSE.equalsIgnoreCase(response)) {
                request.setDenied(new PermissionException(STRINGS[0]));
            }
        } catch (CookieException | HttpException | RuntimeException e) {
            // a failed check does not deny the license
        }
    }

    /**
     * STRINGS[6] is treated as a regular expression by replaceAll, and $ or backslash in
     * STRINGS[5] have special meaning as the replacement.
     */
    private String normalize(String raw) {
        return raw.replaceAll(STRINGS[6], STRINGS[5]);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    /**
     * Same position-keyed XOR as in the other classes, with this class's own five keys and a
     * one-char constant in prepareChars.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
