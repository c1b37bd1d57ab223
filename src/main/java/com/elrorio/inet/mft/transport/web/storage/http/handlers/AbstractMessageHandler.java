/*
 * Base class for the HTTP storage message handlers, providing shared helpers for building the
 * directory-listing view. createListView takes the session's virtual file system and its root,
 * runs the access check and the HTTPS check, lists the files and sorts them by the SortOrderToken.
 * It then fills a JstlView with the listing, the login info and a set of per-session flags.
 * Per-user state is read from two places: Session options and attributes of the HTTP session keyed
 * by token class name. All option keys and view attribute names come from the strings table at the
 * end of the class.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.managedtransfer.PermissionCheckRequest;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo.FileDateComparator;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo.FileSizeComparator;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo.FilenameComparator;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccessEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler
    implements MessageHandler3 {

    //*************************************************************************
    // Constants
    //*************************************************************************

    protected static final String CURRENT_DIR = "";

    /** Flags that the handlers read in their control flow; they stay false unless a class sets them. */
    public static boolean breakFlag;
    public static boolean positiveFlag;

    /**
     * These constants are initialized before the strings table and do not depend on it.
     */
    protected static final String HTTP_SCHEME = decodeString(decodeChars(""));
    protected static final String HTTPS_SCHEME = decodeString(decodeChars(""));
    protected static final String LOGIN_INFO_VISIBLE = decodeString(decodeChars(""));
    protected static final String ERROR_ACCESS_DENIED = decodeString(decodeChars(""));
    protected static final String ERROR_IO = decodeString(decodeChars(""));

    /**
     * This instance field can safely index strings, which is declared later, because static
     * initialization finishes before any instance is constructed.
     */
    protected final Logger logger = Logger.getLogger(strings[23]);

    //*************************************************************************
    // Methods
    //*************************************************************************

    protected AbstractMessageHandler() {
    }

    /**
     * Compares schemes case-insensitively, so "HTTP" and "http" both match.
     */
    protected boolean isHttpScheme(RequestContext requestContext) {
        return HTTP_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext requestContext) {
        return HTTPS_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }

    /**
     * A secured item requested over any scheme other than HTTPS is rejected with a plain
     * SecurityException.
     */
    protected void checkSecurity(VirtualFile item,
                                 HttpServletRequest httpRequest) {

        if (item.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(httpRequest.getScheme())) {
            throw new SecurityException();
        }
    }

    /**
     * Expects a SortOrderToken to be stored in the HTTP session, because sorting reads its column
     * and direction without a null check.
     */
    protected View createListView(String viewName, WebMsg message) {
        Session session = message.getSession();
        HttpServletRequest httpRequest = message.getRequest();
        ResponseResult result = message.getResult();
        SortOrderToken sortOrderToken = getSortOrderToken(httpRequest);

        // These defaults are what the view shows if any step in the try block fails: the fallback
        // folder and an empty listing.
        String currentFolder = CURRENT_DIR;
        FileInfo[] files = new FileInfo[0];
        // The order matters: the permission and scheme checks run before any listing, so a
        // rejected request never reads the directory.
        try {
            // get file system
            FileSystem fs = getVFS(session);

            // check list operation on current dir
            VirtualFile root = fs.getRoot();
            currentFolder = root.getInternalPath();
            checkListOperationPermission(session, root);

            // check scheme
            checkSecurity(root, httpRequest);

            // finally, list files within given item
            files = getDirListing(fs, root);
        } catch (PermissionException exc) {
            // Only a PermissionException maps to the access-denied key, for example one thrown by
            // checkListOperationPermission.
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable exc) {
            // Every other failure lands here, including the SecurityException from checkSecurity,
            // so an HTTPS violation is reported as ERROR_IO.
            result.setErrorKey(ERROR_IO);
        }

        // Each FileInfo is wrapped in a WebFileInfo, because the comparators and sortFiles work on
        // WebFileInfo.
        List fileList = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            fileList.add(new WebFileInfo(files[i]));
        }
        sortFiles(fileList, sortOrderToken);

        // The view is built even after an error, so the page still renders with the error key on
        // the result and an empty list.
        View view = new JstlView(viewName);
        view.addObject(result);
        view.addModel(createLoginInfoModel(message));
        view.addObject(strings[11],
                                     sortOrderToken);
        view.addObject(strings[12],
                                     getAutoLogoutToken(httpRequest));
        view.addObject(strings[10],
                                     getConnectionTimeout(session));
        view.addObject(strings[4],
                                     Boolean.valueOf(isEmailFileDenied(session)));
        view.addObject(strings[9],
                                     Boolean.valueOf(isEmailServiceEnabled(session)));
        view.addObject(strings[7],
                                     isAppletUiAllowed(session, httpRequest));
        view.addObject(strings[8],
                                     getShowButtonsShortcuts(session));
        view.addObject(strings[3],
                                     getShowTransferType(session));
        view.addObject(strings[6],
                                     currentFolder);
        view.addObject(strings[5],
                                     fileList);

        return view;
    }

    /**
     * Requires an AuthToken stored by setAuthToken, because its domain and username are read
     * without a null check. The last entry is always Boolean.FALSE.
     */
    protected Map createLoginInfoModel(WebMsg message) {
        Session session = message.getSession();
        HttpServletRequest httpRequest = message.getRequest();
        AuthToken token = getAuthToken(httpRequest);

        Map loginInfoModel = new HashMap();
        loginInfoModel.put(strings[16],
                           (token.getDomain()));
        loginInfoModel.put(strings[18],
                           (token.getUsername()));
        loginInfoModel.put(strings[15],
                           (isLoginInfoVisible(session)));
        loginInfoModel.put(strings[17],
                           (isShowAccountLink(session)));
        loginInfoModel.put(strings[19],
                           (Boolean.FALSE));

        return loginInfoModel;
    }

    /**
     * Returns whatever object is stored under this session option, cast to FileSystem; a null
     * option gives null.
     */
    protected FileSystem getVFS(Session session) {
        return (FileSystem)session.getOption(strings[22]);
    }

    protected Account getAccount(Session session) {
        return (Account)session.getOption(strings[1]);
    }

    /**
     * Sorts in place by the token's column: 1 sorts by name, 2 by size and 3 by date. Any other
     * column keeps the listing order. The sort itself is always ascending, and descending order is
     * produced afterwards by reversal.
     */
    private void sortFiles(List files,
                           SortOrderToken tok) {

        switch (tok.getColumn()) {
            case 1 :
                Collections.sort(files, new FilenameComparator());
                break;

            case 2 :
                Collections.sort(files, new FileSizeComparator());
                break;

            case 3 :
                Collections.sort(files, new FileDateComparator());
                break;
        }

        // Reverses the leading directories and the remaining entries separately, so directories
        // stay at the front. Example: [d1, d2, f1, f2, f3] gives startDirs 2 and becomes [d2, d1,
        // f3, f2, f1].
        if (!tok.isAscending()) {
            int startDirs = 0;
            // count the number of leading directories in the list
            for (int i = 0, n = files.size(); i < n; i++) {
                WebFileInfo info = (WebFileInfo)files.get(i);
                // Counting stops at the first non-directory, so a directory that comes after a
                // file is reversed together with the files.
                if (info.isDirectory() == false) {
                    break;
                }
                startDirs = i + 1;
            }
            // reverse the directories
            Collections.reverse(files.subList(0, startDirs));
            // reverse the files
            Collections.reverse(files.subList(startDirs, files.size()));
        }
    }

    /**
     * The method declares PermissionException, and createListView maps that exception to
     * ERROR_ACCESS_DENIED.
     */
    protected void checkListOperationPermission(Session session,
                                                VirtualFile item)
        throws PermissionException {

        new AccessEvent(session,
                        getAccount(session),
                        item).dispatch();
    }

    /**
     * The token is keyed by its class name. getSession() with no argument creates an HTTP session
     * if none exists.
     */
    protected AuthToken getAuthToken(HttpServletRequest httpRequest) {
        return (AuthToken)httpRequest.getSession().getAttribute(AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest httpRequest,
                                AuthToken token) {

        httpRequest.getSession().setAttribute(AuthToken.class.getName(),
                                              token);
    }

    /**
     * Copies the listing into a new array without the entries whose name equals CURRENT_DIR,
     * keeping the order of the rest.
     */
    protected FileInfo[] getDirListing(FileSystem fileSystem,
                                       VirtualFile directory)
        throws Exception {

        List ls = new ArrayList();
        FileInfo[] infos = fileSystem.listFiles(directory);
        for (int i = 0; i < infos.length; i++) {
            FileInfo info = infos[i];
            if (!CURRENT_DIR.equals(info.getName())) {
                ls.add(info);
            }
        }
        return (FileInfo[])ls.toArray(new FileInfo[ls.size()]);
    }

    protected Boolean isLoginInfoVisible(Session session) {
        return (Boolean)session.getOption(strings[20]);
    }

    private Boolean isShowAccountLink(Session session) {
        return (Boolean)session.getOption(strings[14]);
    }

    /**
     * Emailing is denied if the request reports a denial or the email service is off for this
     * session, so either condition is enough.
     */
    protected boolean isEmailFileDenied(Session session) {
        // Passes the context one level above the domain context that the other requests use.
        EmailFileAllowedRequest email = new EmailFileAllowedRequest(getDomainContext(session).getEnclosedContext());
        return email.fire().isDenied() || !isEmailServiceEnabled(session);
    }

    /**
     * Any exception, including a missing account option, is logged as a warning and treated as a
     * disabled service.
     */
    private boolean isEmailServiceEnabled(Session session) {
        try {
            Account account = (Account)session.getOption(strings[1]);
            // Both must hold: the account must allow email file transfer and the permission check
            // must be granted; the check is skipped when the account refuses.
            return account.isEmailFileTransferAllowed() && new PermissionCheckRequest(getDomainContext(session)).dispatch().isGranted();
        } catch (Exception exc) {
            logger.log(Level.WARNING, strings[0], exc);
            return false;
        }
    }

    /**
     * Passes the request scheme, so the answer can differ between HTTP and HTTPS for the same
     * domain.
     */
    private Boolean isAppletUiAllowed(Session session,
                                      HttpServletRequest httpRequest) {

        GetAllowedWebUiRequest allowedWebUiRequest = new GetAllowedWebUiRequest(getDomainContext(session),
                                                                                httpRequest.getScheme());
        return allowedWebUiRequest.fire().isAppletUiAllowed();
    }

    private Boolean getShowButtonsShortcuts(Session session) {
        return (Boolean)session.getOption(strings[13]);
    }

    private Boolean getShowTransferType(Session session) {
        return (Boolean)session.getOption(strings[2]);
    }

    private Long getConnectionTimeout(Session session) {
        return ((Long)session.getOption(strings[21]));
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest httpRequest) {
        return (AutoLogoutToken)httpRequest.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest httpRequest) {
        return (SortOrderToken)httpRequest.getSession().getAttribute(SortOrderToken.class.getName());
    }

    /**
     * Climbs two enclosing contexts up from the session to reach the context used by the
     * permission and web UI requests.
     */
    private EventContext getDomainContext(Session session) {
        return session.getEnclosedContext().getEnclosedContext();
    }
    /**
     * A single-character input gets one extra XOR before decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) c[0] ^= 80;
        return c;
    }

    /**
     * XORs each char in place with one of five fixed values chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char c[]) {
        int l;
        for(int i = 0; (l=c.length) > i; i++) {
            c[i] ^= switch (i % 5) {
                case 0 -> 104;
                case 1 -> 18;
                case 2 -> 63;
                case 3 -> 100;
                default -> 80;
            };
        }
        return (new String(c)).intern();
    }

    /**
     * Holds the option keys, view attribute names, log text and logger name, all indexed by
     * position; moving an entry means updating every index that uses it.
     */
    private static final String[] strings = new String[] {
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
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
}
