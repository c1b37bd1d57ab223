/*
 * Provides the common base for WebDAV request handlers. It collects helpers for reading protocol
 * headers, deriving request and destination paths, reaching the virtual file system and account
 * through session options, and streaming file content with events dispatched around each read and
 * write. It also builds the applet JSTL view together with its login model, using the AuthToken
 * kept in the servlet session. All header names and the 22-entry messageTexts table are decoded in
 * the static initializer before any instance or logger exists.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BinaryTransferStrategy;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.AccessEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.OpenEvent;
import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.PositionEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMessageHandler implements DispatchEventHandler {

    protected static final String CONTENT_LENGTH_HEADER;
    protected static final String LAST_MODIFIED_HEADER;
    protected static final String DESTIONATION_HEADER;
    protected static final String OVERWRITE_HEADER;
    
    private static final String WEB_DAV_PATH_PARAM;
    private static final String DEPTH_HEADER;

    private static final String OVERWRITE_TRUE = "";
    private static final String CURRENT_DIR = "";
    private static final String SEPARATOR = "";
    private static final String HTTPS_SCHEME;

    /**
     * This instance initializer reads messageTexts, which works because class initialization has
     * already filled the table before any constructor runs.
     */
    protected final Logger logger = Logger.getLogger(messageTexts[10]);

    /**
     * Public and static, so one value is shared by every handler instance and can be changed from
     * outside the class.
     */
    public static boolean enabled;

    /**
     * The table is indexed by position. 0 is a log message, 1 to 4 are fragments for
     * getAllowedMethods and 10 is the logger name. 11 to 14 are session option keys, and 5 to 9
     * and 15 to 21 are model keys for the view.
     */
    private static final String[] messageTexts;

    //~--- static initializers --------------------------------------------------------------------

    static {
        // The texts are filled into a local array and only then assigned to messageTexts, so the
        // final field is set exactly once with a complete table.
        String lDeobfuscated[] = new String[22];
        LAST_MODIFIED_HEADER = xorDecode(toXorChars(""));
        CONTENT_LENGTH_HEADER = xorDecode(toXorChars(""));
        OVERWRITE_HEADER = xorDecode(toXorChars(""));
        DEPTH_HEADER = xorDecode(toXorChars(""));
        WEB_DAV_PATH_PARAM = xorDecode(toXorChars(""));
        DESTIONATION_HEADER = xorDecode(toXorChars(""));
        HTTPS_SCHEME = xorDecode(toXorChars(""));
        lDeobfuscated[0] = xorDecode(toXorChars(""));
        lDeobfuscated[1] = xorDecode(toXorChars(""));
        lDeobfuscated[2] = xorDecode(toXorChars(""));
        lDeobfuscated[3] = xorDecode(toXorChars(""));
        lDeobfuscated[4] = xorDecode(toXorChars(""));
        lDeobfuscated[5] = xorDecode(toXorChars(""));
        lDeobfuscated[6] = xorDecode(toXorChars(""));
        lDeobfuscated[7] = xorDecode(toXorChars(""));
        lDeobfuscated[8] = xorDecode(toXorChars(""));
        lDeobfuscated[9] = xorDecode(toXorChars(""));
        lDeobfuscated[10] = xorDecode(toXorChars(""));
        lDeobfuscated[11] = xorDecode(toXorChars(""));
        lDeobfuscated[12] = xorDecode(toXorChars(""));
        lDeobfuscated[13] = xorDecode(toXorChars(""));
        lDeobfuscated[14] = xorDecode(toXorChars(""));
        lDeobfuscated[15] = xorDecode(toXorChars(""));
        lDeobfuscated[16] = xorDecode(toXorChars(""));
        lDeobfuscated[17] = xorDecode(toXorChars(""));
        lDeobfuscated[18] = xorDecode(toXorChars(""));
        lDeobfuscated[19] = xorDecode(toXorChars(""));
        lDeobfuscated[20] = xorDecode(toXorChars(""));
        lDeobfuscated[21] = xorDecode(toXorChars(""));
        messageTexts = lDeobfuscated;
    }

    //~--- constructors ---------------------------------------------------------------------------

    protected AbstractMessageHandler() {
    }

    //~--- methods --------------------------------------------------------------------------------

    protected void sendError(HttpServletResponse aResponse, int aSc) {
        // Delegates with a null message text.
        sendError(aResponse, aSc, null);
    }

    /**
     * The checked IOException is rethrown as an unchecked RuntimeException, so callers need no
     * throws clause but still see I/O failures.
     */
    protected void sendError(HttpServletResponse aResponse, int aSc, String aMessage) {
        try {
            aResponse.sendError(aSc, aMessage);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Starts from a base list, adds one fragment when the file exists and another when it is also
     * a directory. A missing file gets a different fragment instead.
     */
    protected String getAllowedMethods(VirtualFile aFile) {
        StringBuffer lBuffer = new StringBuffer(messageTexts[3]);

        if (aFile.exists()) {
            lBuffer.append(messageTexts[2]);

            if (aFile.isDirectory()) {
                lBuffer.append(messageTexts[4]);

                if (enabled) {
                    lBuffer.append(messageTexts[1]);
                }
            }
        } else {
            lBuffer.append(messageTexts[1]);
        }

        return lBuffer.toString();
    }
    
    protected boolean isOverwrite(HttpServletRequest aRequest) {
        // Only an exact, case-sensitive match counts as true; a missing header gives false,
        // because equals on null returns false.
        return OVERWRITE_TRUE.equals(aRequest.getHeader(OVERWRITE_HEADER));
    }
    
    protected Depth getDepth(HttpServletRequest aRequest) {
        return Depth.valueOf(aRequest.getHeader(DEPTH_HEADER));
    }

    protected String getParentPath(String aPath) {
        // Everything before the last SEPARATOR is the parent; a path without SEPARATOR yields
        // null, so callers must handle null.
        int lIndex = aPath.lastIndexOf(SEPARATOR);

        return (lIndex != -1) ? aPath.substring(0, lIndex) : null;
    }

    protected String getRelativePath(HttpServletRequest aRequest) {
        UrlPathHelper lHelper = new UrlPathHelper(aRequest);
        // Path info is preferred; the servlet path is used only when the request carries no extra
        // path info.
        String lPath = lHelper.getPathInfo();

        if (lPath == null) {
            lPath = lHelper.getServletPath();
        }

        // A value rejected by StringTools is replaced with CURRENT_DIR, so this method never
        // returns null.
        if (!StringTools.isValidString(lPath)) {
            lPath = CURRENT_DIR;
        }

        return lPath;
    }

    protected String getDestinationPath(HttpServletRequest aRequest) {
        String lDestination = aRequest.getHeader(DESTIONATION_HEADER);

        try {
            // The destination is relativized against a base built from the request's scheme, host,
            // context path and servlet path. Neither URI keeps a port, so they are compared on
            // scheme, host and path only. A destination outside that base stays absolute after
            // relativize.
            URI lDestinationUri = createPathURI(lDestination);
            URI lRequestUri = new URI(aRequest.getRequestURL().toString());
            URI lBaseUri = new URI(lRequestUri.getScheme(), lRequestUri.getHost(),
                    aRequest.getContextPath() + aRequest.getServletPath(), null, null);
            URI lRelativeUri = lBaseUri.relativize(lDestinationUri);
            URLDecoder lDecoder = new URLDecoder();

            return lDecoder.decode(lRelativeUri.normalize().toString());
        } catch (Exception ex) {
            return null;
        }
    }

    protected URI createPathURI(String aPath) throws URISyntaxException, UnsupportedEncodingException {
        URI lPathUri = null;

        try {
            // A path that URI rejects is retried after URLEncoder encoding, with '/' and ':'
            // registered as safe characters.
            lPathUri = new URI(aPath).normalize();
        } catch (URISyntaxException ex) {
            URLEncoder lEncoder = new URLEncoder();

            lEncoder.addSafeCharacter('/');
            lEncoder.addSafeCharacter(':');

            String lEncodedPath = lEncoder.encode(aPath);

            lPathUri = new URI(lEncodedPath).normalize();
        }

        // The URI is rebuilt from scheme, host and path alone, so port, user info, query and
        // fragment are dropped.
        return new URI(lPathUri.getScheme(), lPathUri.getHost(), lPathUri.getPath(), null);
    }

    protected FileSystem getVFS(Session aSession) {
        // The session option must hold a FileSystem, otherwise the cast throws ClassCastException.
        return (FileSystem) aSession.getOption(messageTexts[14]);
    }

    protected Account getAccount(Session aSession) {
        return (Account) aSession.getOption(messageTexts[13]);
    }

    protected VirtualFile resolvePath(String aPath, Session aSession)
        throws HandleException, PathNotFoundException {
        // The path is resolved against the session's FileSystem from getVFS.
        return getVFS(aSession).getFile(aPath);
    }

    protected FileInfo[] getDirListing(String aPath, Session aSession, HttpServletRequest aRequest)
        throws IOException, HandleException, PermissionException, PathNotFoundException {
        return getDirListing(getVFS(aSession).getFile(aPath), aSession, aRequest);
    }

    protected FileInfo[] getDirListing(VirtualFile aFile, Session aSession, HttpServletRequest aRequest)
        throws IOException, HandleException, PermissionException {
        boolean lFlag = enabled;
        // The access event and the scheme check both run before listFiles, so a secured file
        // requested without a matching scheme throws SecurityException before anything is listed.
        new AccessEvent(aSession, getAccount(aSession), aFile).dispatch();
        checkSecurity(aFile, aRequest);

        List<FileInfo> lResult = new ArrayList<FileInfo>();
        FileInfo[] lFileList = getVFS(aSession).listFiles(aFile);

        for (int i = 0; i < lFileList.length; i++) {
            FileInfo lFileInfo = lFileList[i];

            // Entries whose name equals OVERWRITE_TRUE are kept out of the result.
            if (!OVERWRITE_TRUE.equals(lFileInfo.getName())) {
                lResult.add(lFileInfo);
            }

            if (lFlag) {
                break;
            }
        }

        return (FileInfo[]) lResult.toArray(new FileInfo[lResult.size()]);
    }

    protected InputStream getFileContent(VirtualFile aFile, Session aSession)
        throws IOException, PermissionException {
        // Offset 0 reads from the start of the file.
        return getFileContent(aFile, aSession, 0);
    }

    protected InputStream getFileContent(VirtualFile aFile, Session aSession, long aOffset)
        throws IOException, PermissionException {
        // The event is dispatched before the stream is opened, so handlers see the read even if
        // opening fails.
        new PositionEvent(aSession, getAccount(aSession), aFile).dispatch();

        return aFile.getInputStream(aOffset);
    }

    protected void setFileContent(VirtualFile aFile, InputStream aInput, Session aSession)
        throws IOException, PermissionException {
        setFileContent(aFile, aInput, aSession, 0);
    }

    protected void setFileContent(VirtualFile aFile, InputStream aInput, Session aSession, long aOffset)
        throws IOException, PermissionException {
        boolean lFlag = enabled;
        // Events run in a fixed order: OffsetEvent before the output stream is opened, OpenEvent
        // after it is opened and before the copy, and PositionEvent2 after the copy.
        new OffsetEvent(aSession, getAccount(aSession), aFile).dispatch();

        try {
            Transfer lTransfer = new BinaryTransferStrategy();
            UploadListener lUploader = new UploadListener(aSession, getAccount(aSession), aFile);
            OutputStream lOutput = aFile.getOutputStream(aOffset);
            new OpenEvent(aSession, getAccount(aSession), aFile).dispatch();
            lTransfer.transfer(aInput, lOutput, lUploader);
            // The byte count and the success flag both come from the UploadListener; success means
            // the listener recorded no error.
            new PositionEvent2(aSession, getAccount(aSession), aFile, lUploader.getTotalBytes(),
                lUploader.getError() == null).dispatch();
        } finally {
            // The caller's input stream is closed here even if the transfer throws, so the caller
            // must not reuse it.
            IOTools.close(aInput);
        }

        if (Event.counter != 0) {
            enabled = !lFlag;
        }
    }


    protected View createAppletView(String aViewName, WebMsg aMessage) {
        boolean lFlag = enabled;
        Session lSession = aMessage.getSession();
        HttpServletRequest lRequest = aMessage.getRequest();
        // An AuthToken must already be in the servlet session; if there is none, the token
        // accessors below throw NullPointerException.
        AuthToken lToken = getAuthToken(lRequest);
        View lView = new JstlView(aViewName);
        lView.addModel(createLoginInfoModel(aMessage));
        lView.addObject(aMessage.getResult());
        lView.addObject(messageTexts[15], createWebDavUrl(lRequest));
        // Username and domain are joined and passed through encrypt, which applies Base64 encoding
        // only.
        lView.addObject(messageTexts[20],
            encrypt(lToken.getUsername() + "" + lToken.getDomain()));
        lView.addObject(messageTexts[19], encrypt(lToken.getPassword()));
        lView.addObject(messageTexts[21], Boolean.TRUE);
        lView.addObject(messageTexts[17], lRequest.getLocale().getLanguage());
        lView.addObject(messageTexts[18], isHtmlUiAllowed(lSession, lRequest));
        lView.addObject(messageTexts[16], getAppletLicenseKey(lSession));

        if (lFlag) {
            Event.counter++;
        }

        return lView;
    }

    /**
     * The login model holds the token's domain and username, the two session-option flags, and a
     * fixed FALSE entry.
     */
    protected Map createLoginInfoModel(WebMsg aMessage) {
        Session lSession = aMessage.getSession();
        AuthToken lToken = getAuthToken(aMessage.getRequest());
        Map lModel = new HashMap();
        lModel.put(messageTexts[9], lToken.getDomain());
        lModel.put(messageTexts[7], lToken.getUsername());
        lModel.put(messageTexts[5], isLoginInfoVisible(lSession));
        lModel.put(messageTexts[8], isShowAccountLink(lSession));
        lModel.put(messageTexts[6], Boolean.FALSE);

        return lModel;
    }

    protected void checkSecurity(VirtualFile aFile, HttpServletRequest aRequest) {
        // Secured files need a request scheme equal to HTTPS_SCHEME, ignoring case; otherwise
        // SecurityException is thrown.
        if (aFile.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(aRequest.getScheme())) {
            throw new SecurityException();
        }
    }
    
     //~--- get methods ----------------------------------------------------------------------------

    protected AuthToken getAuthToken(HttpServletRequest aRequest) {
        // The token is stored under AuthToken's fully qualified class name. getSession() creates a
        // servlet session if none exists.
        return (AuthToken) aRequest.getSession().getAttribute(AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest aRequest, AuthToken aToken) {
        aRequest.getSession().setAttribute(AuthToken.class.getName(), aToken);
    }

    protected Boolean isLoginInfoVisible(Session aSession) {
        return (Boolean) aSession.getOption(messageTexts[12]);
    }

    private Boolean isShowAccountLink(Session aSession) {
        return (Boolean) aSession.getOption(messageTexts[11]);
    }

    private Boolean isHtmlUiAllowed(Session aSession, HttpServletRequest aRequest) {
        // Fires a request through the domain context and passes the request scheme, so whether the
        // HTML UI is allowed can depend on the connection type.
        return new GetAllowedWebUiRequest(getDomainContext(aSession), aRequest.getScheme()).fire()
            .isHtmlUiAllowed();
    }

    private String getAppletLicenseKey(Session aSession) {
        // The license request goes one context level above the domain context returned by
        // getDomainContext.
        return new GetAppletLicenseKeyRequest(getDomainContext(aSession).getEnclosedContext()).fire()
            .getLicenseKey();
    }

    private EventContext getDomainContext(Session aSession) {
        // The domain context sits two levels up the session's enclosing-context chain.
        return aSession.getEnclosedContext().getEnclosedContext();
    }

    private String encrypt(String aText) {
        // getBytes uses the platform default charset, so the same text can encode differently on
        // other platforms.
        return new String(new Base64().encode(aText.getBytes()));
    }

    private String createWebDavUrl(HttpServletRequest aRequest) {
        try {
            // The URL uses the request's scheme and server name, the local port the request
            // arrived on, and a servlet-context init parameter as its path.
            return new URI(aRequest.getScheme(), null, aRequest.getServerName(), aRequest.getLocalPort(),
                    aRequest.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM), null, null)
                .toString();
        } catch (URISyntaxException ex) {
            // A URI syntax failure is logged, and the view receives an empty string instead of a
            // URL.
            logger.log(Level.WARNING, messageTexts[0]);

            return "";
        }
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // Only a one-character input gets this extra XOR.
        if (lChars.length == 1) {
            lChars[0] ^= 0x4a;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // The key cycles through five values by index modulo five.
            switch (i % 5) {
                case 0:
                    lKey = 115;
                    break;
                case 1:
                    lKey = 55;
                    break;
                case 2:
                    lKey = 98;
                    break;
                case 3:
                    lKey = 38;
                    break;
                default:
                    lKey = 74;
                    break;
            }

            // The characters are decoded in place in the given array.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        return new String(aChars).intern();
    }
}
