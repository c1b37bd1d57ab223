/*
 * Handles each web request: marks the response with a cache time of zero, wraps multipart uploads,
 * builds a WebRequest on the shared event context and fires it. If firing throws, the login page
 * is rendered instead, with an error key chosen from the session state, the HTTP method and the
 * submitted domain. The login view is a JstlView whose model combines the request's ResponseResult
 * with web configuration values fetched through a WebConfigurationEvent. Multipart cleanup sits in
 * a finally block, so it runs whether the event succeeds or fails.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.impl.CommonsMultipartResolver;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * Name of the request parameter that renderLoginView reads to get the domain the user
     * submitted.
     */
    public static final String PARAM_DOMAIN = decodeString(decodeChars(""));
    /**
     * Static, so one context is shared by every FrontController instance; createLoginView also
     * fires its UiSelectionRequest on it.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();
    // reads the files of upload forms; each account's size limit is checked as the file is written
    private final CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
    /**
     * Constants are picked by position: index 11 names the logger, 10 the expired-session request
     * attribute, 13 the login view URL, 12 and 14 to 16 the login model keys, and 0 to 9 the
     * messages and error keys. Reordering entries changes what each use picks up.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public FrontController() {
        super(Logger.getLogger(strings[11]));
        multipartResolver.setMaxUploadSize(-1);
    }

    /**
     * Always throws; requests are handled through doService.
     */
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        applyCacheSeconds(response, 0);

        // The local request is reassigned to the multipart wrapper before the WebRequest is built,
        // so the event sees the parsed parts and the finally block can recognise the wrapper.
        if (multipartResolver.isMultipart(request)) {
            request = multipartResolver.resolveMultipart(request);
        }
        final WebRequest webRequest = new WebRequest(EVENT_CONTEXT, request, response);
        try {
            webRequest.fire();
        } catch (HandleException sue) {
            logger.log(Level.FINE, strings[8]);
            renderLoginView(webRequest);
        } catch (Throwable t) {
            logger.log(Level.INFO, strings[9], t);
            renderLoginView(webRequest);
        } finally {
            if (request instanceof MultipartHttpServletRequest) {
                multipartResolver.cleanupMultipart((MultipartHttpServletRequest) request);
            }
        }
    }

    /**
     * Error keys are set in order: the expired-session key first, then, only for POST, a
     * domain-related key or key 0 with the service name as its argument.
     */
    private void renderLoginView(WebRequest request) throws IOException, ServletException {
        final ResponseResult responseResult = request.getResponseResult();
        final String domain = request.getRequest().getParameter(PARAM_DOMAIN);

        if (isExpiredSessionRequest(request)) {
            responseResult.setErrorKey(strings[1]);
        }
        if (isPostMethod(request.getRequest())) {
            // An unknown domain gives key 3 when StringTools.isValidString accepts the parameter
            // and key 2 when it does not.
            if (isBadDomain(domain)) {
                responseResult.setErrorKey(StringTools.isValidString(domain) ? strings[3] : strings[2]);
                if(debugCounter != 0)
                responseResult.setErrorKey(strings[0], new Object[]{getServiceName(request)});
            } else {
                responseResult.setErrorKey(strings[0], new Object[]{getServiceName(request)});
            }
        }

        // The view is built again on every call, so configuration changes show up on the next
        // rendering.
        createLoginView(request).render(request.getRequest(), request.getResponse());
    }

    private View createLoginView(WebRequest request) {
        // The event is dispatched for each login page, so the view shows the current
        // lost-password, domain-visibility and default-domain settings.
        WebConfiguration webConfiguration = new WebConfigurationEvent(getApplicationContext())
                .dispatch()
                .getWebConfiguration();

        // The ResponseResult is added without a name, so AbstractView keys it by its lowercased
        // simple class name.
        View result = new JstlView(strings[13])
                .addObject(request.getResponseResult());
        // Stores whether a fresh UiSelectionRequest fired on the shared context was denied.
        result.addObject(strings[16], Boolean.valueOf(new UiSelectionRequest( EVENT_CONTEXT).fire().isDenied()));
        result.addObject(strings[15], webConfiguration.getLostPasswordEnabled());
        result.addObject(strings[14], webConfiguration.getDomainVisible());
        result.addObject(strings[12], webConfiguration.getDefaultDomain());
        return result;
    }

    private boolean isExpiredSessionRequest(WebRequest request) {
        // Boolean.TRUE.equals yields false when the attribute is absent or is not a Boolean.
        return Boolean.TRUE.equals(request.getRequest().getAttribute(strings[10]));
    }

    private boolean isBadDomain(String domain) {
        // A null domain short-circuits before any lookup; otherwise the domain counts as bad when
        // DomainFinder finds no domain for it.
        return domain == null || new DomainFinder(getApplicationContext(), domain).find().getDomain() == null;
    }

    /**
     * Four cases: applet UI over HTTP gives index 7, applet UI otherwise 6, other UI over HTTP 4,
     * and otherwise 5.
     */
    private String getServiceName(WebRequest request) {
        if (request.isAppletUi()) {
            return request.isHttpScheme() ? strings[7] : strings[6];
        }
        return request.isHttpScheme() ? strings[4] : strings[5];
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        // A one-character input is XORed here with 0x4a, then again in decodeString with key 20,
        // the key for position 0.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so position 7 (7 % 5
        // = 2) uses key 33. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
