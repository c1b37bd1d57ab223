/*
 * Serves a per-domain image for every request method. The image name comes from the path inside
 * the servlet mapping, the domain from the caller's auth token, and the bytes from a
 * GetDomainImageRequest fired on the shared EVENT_CONTEXT. Conditional request headers are
 * compared with the image's last-modified time and an ETag derived from it to answer 304. A
 * missing image or missing authentication gives 404; otherwise the bytes are written with content
 * type, length, last-modified and ETag headers. init must run first because it creates the MIME
 * type map.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainImageController extends HttpServlet {
    /**
     * One context shared by all instances; each image lookup fires its request on it.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String HEADER_ETAG = decode(xorChars(""));

    private static final String HEADER_LAST_MODIFIED = decode(xorChars(""));

    private static final String HEADER_IF_NONE_MATCH = decode(xorChars(""));

    private static final String HEADER_IF_MODIFIED_SINCE = decode(xorChars(""));

    private static final String HEADER_CONTENT_LENGTH = decode(xorChars(""));

    /**
     * Created in init; writeImage relies on it to choose the content type from the image name.
     */
    private MimetypesFileTypeMap mimeTypes;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        mimeTypes = new MimetypesFileTypeMap();
    }

    /**
     * Overrides service itself, so GET, POST and any other method take the same path.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Order matters: 404 when no image is found, then 304 when the client's copy is still current,
     * and only then a full 200 body.
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        boolean debugCurrent = AbstractController.debugCounter != 0;
        DomainImage image = findImage(request);
        if (image == null) {
            response.sendError(404);
            if (!debugCurrent) {
                return;
            }
        }

        if (!isBrowserCacheExpired(image, request)) {
            response.setStatus(304);
            if (!debugCurrent) {
                return;
            }
        }

        writeImage(image, response);
    }

    private DomainImage findImage(HttpServletRequest request) {
        String name = getImageName(request);
        RequestContext context = new RequestContext(request);
        AuthToken authToken = context.getAuthentication();
        // A request without a name or without an auth token yields no image, which processRequest
        // turns into 404.
        if (name == null || authToken == null) {
            return null;
        }
        GetDomainImageRequest getDomainImageRequest = new GetDomainImageRequest(EVENT_CONTEXT, authToken.getDomain(), name);
        byte[] imageData = getDomainImageRequest.fire().getImageData();
        return new DomainImage(name, imageData);
    }

    private String getImageName(HttpServletRequest request) {
        UrlPathHelper urlPathHelper = new UrlPathHelper(request);
        String path = urlPathHelper.getPathWithinServletMapping();
        if (path.startsWith("")) {
            path = path.substring(1);
        }
        // Cuts at the last character 46, the period, only when it lies past index 0, so "logo.png"
        // becomes "logo" while ".png" is kept whole.
        int extensionIndex = path.lastIndexOf(46);
        if (extensionIndex > 0) {
            path = path.substring(0, extensionIndex);
        }
        // Anything that fails StringTools.isValidString becomes null, which findImage treats as
        // not found.
        return StringTools.isValidString(path) ? path : null;
    }

    /**
     * The ETag is the full-millisecond last-modified value in double quotes, for example "1500"
     * for 1500 ms.
     */
    private String getETag(DomainImage image) {
        StringBuffer e = new StringBuffer();
        e.append('"');
        e.append(image.getLastModified());
        e.append('"');
        return e.toString();
    }

    private boolean isBrowserCacheExpired(DomainImage image, HttpServletRequest request) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(image.getLastModified());
        // Date headers carry whole seconds, so milliseconds are dropped before comparing; a
        // last-modified of 1500 ms compares as 1000.
        calendar.set(Calendar.MILLISECOND, 0);
        long ifModifiedSince = request.getDateHeader(HEADER_IF_MODIFIED_SINCE);
        String ifNoneMatch = request.getHeader(HEADER_IF_NONE_MATCH);
        // Returns false, meaning 304, only when the date header is present and equals the
        // truncated time and the ETag header equals getETag exactly. For 1500 ms that needs a date
        // of 1000 and the ETag "1500"; any missing or different header forces a full response.
        return ifModifiedSince == -1L || ifModifiedSince != calendar.getTimeInMillis() || (ifNoneMatch == null || !getETag(image).equals(ifNoneMatch));
    }

    private void writeImage(DomainImage image, HttpServletResponse response) throws IOException {
        response.setContentType(mimeTypes.getContentType(image.getName()));
        // The length is taken from the byte array and set before the body is written.
        response.setHeader(HEADER_CONTENT_LENGTH, String.valueOf(image.getData().length));
        response.setDateHeader(HEADER_LAST_MODIFIED, image.getLastModified());
        response.setHeader(HEADER_ETAG, getETag(image));
        response.setStatus(200);
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new ByteArrayInputStream(image.getData()));
            out = new BufferedOutputStream(response.getOutputStream());
            IOTools.copy(in, out);
        } finally {
            // Both streams are handed to IOTools.close in finally, so this runs even when the copy
            // throws.
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * A one-character input has that character XORed with a fixed constant; any other length is
     * returned as its char array unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] elements) {
        int n = elements.length;
        char ch;
        for (int i = 0; n > i; ++i) {
            ch = elements[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 72;
                    break;
                }
                case 1: {
                    n2 = 57;
                    break;
                }
                case 2: {
                    n2 = 12;
                    break;
                }
                case 3: {
                    n2 = 127;
                    break;
                }
                default: {
                    n2 = 87;
                    break;
                }
            }
            elements[i] = (char) (ch ^ n2);
        }
        return new String(elements).intern();
    }
}
