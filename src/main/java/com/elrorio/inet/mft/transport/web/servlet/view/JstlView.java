/*
 * InternalResourceView whose dispatched URL is the configured one wrapped between two constant
 * parts. Before dispatch it installs a JSTL localization context built from the request's domain
 * resources. Because the parent's render calls getUrl, the wrapped URL is the one dispatched.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    /**
     * Index 1 goes before the configured URL and index 0 after it.
     */
    private final static String[] urlWrapper = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")) };

    public JstlView(String url) {
        super(url);
    }

    @Override
    public String getUrl() {
        // For a configured URL u, the result is urlWrapper[1] + u + urlWrapper[0].
        return urlWrapper[1] + super.getUrl() + urlWrapper[0];
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // The localization context is set before the parent dispatches, so the target page can
        // already use it.
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties domainMessages = createRequestContext(request).getDomainResources();
        // With no domain resources, an empty TaggedProperties is used, so a localization context
        // is still installed.
        if (domainMessages == null) {
            domainMessages = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, domainMessages));
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here with 0x31, then with key 29 in decodeString.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Position modulo 5 picks the key, so position 4 uses 49. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
