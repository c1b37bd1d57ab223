/*
 * Answers PROPFIND messages with a 207 XML multistatus body written through XMLWriter, with one
 * response element per described resource. handle(PropfindMsg) checks that the resource exists,
 * opens the document, and then branches on request depth. For depth 0 it checks parent permissions
 * and describes the resource itself; otherwise recursiveParseProperties describes the entries of
 * its directory listing. parseProperties gets its values from loadFileData, either from a
 * listing's FileInfo or from a fresh VirtualFile lookup. The static flag
 * AbstractMessageHandler.enabled changes control flow throughout: when set, switch cases fall
 * through, loops stop after one item, and a changed root is not restored. Security and permission
 * failures map to 403 and all other failures to 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {
    private static final int INFINITY = 3;
    /**
     * These three codes select the branch of parseProperties' switch; handle passes only
     * FIND_ALL_PROP.
     */
    private static final int FIND_BY_PROPERTY = 0;
    private static final int FIND_ALL_PROP = 1;
    private static final int FIND_PROPERTY_NAMES = 2;

    protected static final String DEFAULT_NAMESPACE = xorDecode(toXorChars(""));
    protected static final String CREATION_DATE_FORMAT = xorDecode(toXorChars(""));
    protected static final TimeZone TIME_ZONE = TimeZone.getTimeZone(xorDecode(toXorChars("")));
    private static final String MULTISTATUS_ELEMENT = xorDecode(toXorChars(""));
    private static final String RESPONSE_ELEMENT = xorDecode(toXorChars(""));
    private static final String HREF_ELEMENT = xorDecode(toXorChars(""));
    private static final String STATUS_ELEMENT = xorDecode(toXorChars(""));
    private static final String PROPSTAT_ELEMENT = xorDecode(toXorChars(""));
    private static final String PROPERTY_ELEMENT = xorDecode(toXorChars(""));
    private static final String DISPLAY_NAME_PROP = xorDecode(toXorChars(""));
    private static final String CREATION_DATE_PROP = xorDecode(toXorChars(""));
    private static final String RESOURCE_TYPE_PROP = xorDecode(toXorChars(""));
    private static final String RESOURCE_TYPE_COLLECTION = xorDecode(toXorChars(""));
    private static final String GET_ETAG_PROP = xorDecode(toXorChars(""));
    private static final String GET_LAST_MODIFIED_PROP = xorDecode(toXorChars(""));
    private static final String GET_CONTENT_LENGTH_PROP = xorDecode(toXorChars(""));
    private static final String GET_CONTENT_TYPE_PROP = xorDecode(toXorChars(""));
    private static final String GET_CONTENT_LANGUAGE_PROP = xorDecode(toXorChars(""));
    private static final String CONTENT_TYPE = xorDecode(toXorChars(""));
    private static final String SERVLET_MAPPING = xorDecode(toXorChars(""));
    private static final String HTTP_DATE_FORMAT = xorDecode(toXorChars(""));
    private static final String ISO_DATE_FORMAT = xorDecode(toXorChars(""));
    private static final String ETAG_FORMAT = xorDecode(toXorChars(""));

    /**
     * Positions used: 11 is the registration option key, 9 the response content type, 10 the
     * opening root element, 4 to 6 request attribute names, 7 the ETag prefix, 2 and 0 status-line
     * prefixes, 1 and 3 property names, and 8 an exception message.
     */
    private static final String[] decodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Sets the PROPFIND option under decodedStrings[11] on the dispatching session and binds this
     * instance to PropfindMsg.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(decodedStrings[11], PropfindMsg.class);
        session.bind(PropfindMsg.class, this);
    }

    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);

            Session session = msg.getSession();
            // A missing resource ends the request with a 500 before any status or XML has been
            // set.
            if (!resolvePath(relativePath, session).exists()) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            // requestPath is the unmodified relative path, used for the permission check; path is
            // the cleaned form used in the XML output.
            String requestPath = getRelativePath(request);
            String path = getCleanPath(relativePath);
            // The status is 207 Multi-Status. It and the content type are set before getWriter is
            // called, so they go out with the body.
            response.setStatus(207);
            response.setContentType(decodedStrings[9]);

            XMLWriter writer = new XMLWriter(response.getWriter());
            writer.writeXMLHeader();
            // Across this class, writeElement with 0 opens an element, 1 closes it, and 2 writes
            // it as an empty element.
            writer.writeElement(null, decodedStrings[10], 0);

            Depth depth = getDepth(request);
            // Depth 0 describes only the requested resource, and only after the parent directory
            // allows subdirectory browsing. It also recurses into children when enabled is set.
            if (depth.getValue() == 0) {
                checkParentPermissionsPath(requestPath, getVFS(session));

                parseProperties(request, writer, path, FIND_ALL_PROP, null, null, session);
                if (AbstractMessageHandler.enabled) {
                    recursiveParseProperties(path, request, writer, FIND_ALL_PROP, null, depth.getValue(), null, session);
                }
            } else {
                // Any nonzero depth skips the resource itself and describes only its listed
                // entries.
                recursiveParseProperties(path, request, writer, FIND_ALL_PROP, null, depth.getValue(), null, session);
            }

            // Writes the closing MULTISTATUS_ELEMENT tag, then sendData pushes the accumulated XML
            // out through the response writer.
            writer.writeElement(null, MULTISTATUS_ELEMENT, 1);
            writer.sendData();

        } catch (SecurityException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (PermissionException pe) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected String getRelativePath(HttpServletRequest request) {
        // Path resolution order: when the attribute named by decodedStrings[4] is present, use
        // attribute [6], then attribute [5]. Otherwise use path info, and if that is null, a path
        // derived from the request URI.
        String path;
        resolved: {
            if (request.getAttribute(decodedStrings[4]) != null) {
                path = (String) request.getAttribute(decodedStrings[6]);
                if (path != null) {
                    break resolved;
                }
                path = (String) request.getAttribute(decodedStrings[5]);
                // When enabled is set, the value read from attribute [5] is replaced by path info
                // or the URI-derived path.
                if (!AbstractMessageHandler.enabled) {
                    break resolved;
                }
            }
            path = request.getPathInfo();
            if (path == null) {
                path = getServletPath(request);
            }
        }

        // Null or otherwise invalid paths, as judged by StringTools.isValidString, become an empty
        // string, so callers never receive null.
        if (!StringTools.isValidString(path)) {
            return "";
        }

        return path;
    }

    private String getServletPath(HttpServletRequest request) {
        // The whole URI is lowercased before the mapping is stripped, so the returned remainder is
        // lowercase as well.
        String filesDir = request.getRequestURI();

        if (StringTools.isValidString(filesDir)) {
            filesDir = filesDir.toLowerCase();

            // A URI equal to SERVLET_MAPPING maps to the root (an empty path); one that starts
            // with it keeps only the text after the mapping.
            if (filesDir.equals(SERVLET_MAPPING)) {
                filesDir = "";
            } else if (filesDir.startsWith(SERVLET_MAPPING)) {
                filesDir = filesDir.substring(SERVLET_MAPPING.length());
            }
        }
        return filesDir;
    }

    private String getCleanPath(String rawPath) {
        String path = rawPath;
        // A path of length zero or one is returned unchanged.
        if (path.endsWith("") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    /**
     * The tag combines the content length and last-modified text, so a change to either gives a
     * different ETag.
     */
    private String getETag(String davPath, String contentLength, String lastModFull) throws IOException {
        return decodedStrings[7]
                + contentLength + ""
                + lastModFull + "";
    }


    /**
     * Returns four positional values that parseProperties casts back: ISO creation date, Boolean
     * directory flag, HTTP last-modified date, and content length as text. Both dates come from
     * the modification time.
     */
    private Object[] loadFileData(String resourcePath, FileInfo currFileInfo, Session session) throws IOException, HandleException, PathNotFoundException {
        String creationDateIso;
        boolean directory;
        String lastModificationDate;
        String contentLength;
        long ts;
        // Listing entries supply their own data, which avoids a second file-system lookup per
        // child. A FileInfo type of 'd' means directory, and its length is reported even for
        // directories.
        if(currFileInfo != null){
           return new Object[] {getDate(currFileInfo.getModificationTime(), ISO_DATE_FORMAT),
                                currFileInfo.getType() == 'd',
                                getDate(currFileInfo.getModificationTime(), HTTP_DATE_FORMAT),
                                String.valueOf(currFileInfo.getLength())} ;
        }
        
        FileSystem fileSystem = getVFS(session);
        VirtualFile file = fileSystem.getFile(resourcePath);
        directory = file.isDirectory();
        // Without a FileInfo, directories get an empty content length while files get their byte
        // length.
        contentLength = directory ? "" : String.valueOf(file.getLength());
        ts = file.getModificationTime();
        creationDateIso = getDate(ts, ISO_DATE_FORMAT);
        lastModificationDate = getDate(ts, HTTP_DATE_FORMAT);

        return new Object[] {creationDateIso, directory, lastModificationDate, contentLength};
    }

    /**
     * Writes one response element for resourcePath. The href is the URL-encoded SERVLET_MAPPING
     * plus the path. The FIND_ALL_PROP and FIND_PROPERTY_NAMES branches each write a propstat
     * carrying the 200 status. FIND_BY_PROPERTY writes found values under 200, then a 404 propstat
     * for requested names that were not found.
     */
    private void parseProperties(HttpServletRequest request,
                                 XMLWriter writer, String resourcePath, int type, Vector<String> properties, FileInfo currFileInfo, Session session)
            throws IOException, HandleException, PathNotFoundException {
        boolean enabled = AbstractMessageHandler.enabled;

        // All values are computed once, before any output, so a lookup failure throws before this
        // resource's response element is opened.
        Object[] data = loadFileData(resourcePath, currFileInfo, session);
        
        final String creationDateIso = (String)data[0];
        final boolean directory = (Boolean)data[1];
        final String lastModificationDate = (String)data[2];
        final String contentLength = (String)data[3];

        writer.writeElement(null, RESPONSE_ELEMENT, 0);
        String status = new StringBuffer(decodedStrings[2]).
                append(Status.getStatusText(HttpServletResponse.SC_OK)).toString();

        writer.writeElement(null, HREF_ELEMENT, 0);
        writer.writeText(new URLEncoder().encode(SERVLET_MAPPING + resourcePath));
        writer.writeElement(null, HREF_ELEMENT, 1);

        String resourceName = PathUtils.baseName(resourcePath);

        switch (type) {
            case FIND_ALL_PROP:
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                writer.writeProperty(null, CREATION_DATE_PROP, creationDateIso);

                // Directories get last-modified and a collection resourcetype. With enabled set
                // they also get the file block below, which leaves two resourcetype entries.
                if (directory) {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModificationDate);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                    writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                }
                if (!directory || enabled) {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModificationDate);
                    writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);

                    // The MIME type is looked up from the path via the servlet context; content
                    // type is left out when no mapping exists.
                    String mimeType = request.getSession().getServletContext().getMimeType(resourcePath);
                    if (mimeType != null) {
                        writer.writeProperty(null, GET_CONTENT_TYPE_PROP, mimeType);
                    }

                    writer.writeProperty(null, GET_ETAG_PROP, getETag(resourcePath, contentLength, lastModificationDate));
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                }

                // This property is written with an empty value for every resource in
                // FIND_ALL_PROP.
                writer.writeProperty(null, decodedStrings[1], "");
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                // Without enabled, the response element is closed here. With enabled, control
                // falls through into FIND_PROPERTY_NAMES, which appends a second propstat.
                if (!enabled) {
                    writer.writeElement(null, RESPONSE_ELEMENT, 1);
                    return;
                }
            case FIND_PROPERTY_NAMES:
                // Lists property names only, as empty elements; files list five more names than
                // directories.
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);
                writer.writeElement(null, CREATION_DATE_PROP, 2);
                writer.writeElement(null, DISPLAY_NAME_PROP, 2);
                if (!directory) {
                    writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
                    writer.writeElement(null, GET_ETAG_PROP, 2);
                    writer.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
                }

                writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                writer.writeElement(null, decodedStrings[1], 2);
                writer.writeElement(null, decodedStrings[3], 2);

                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                if (!enabled) {
                    writer.writeElement(null, RESPONSE_ELEMENT, 1);
                    return;
                }
            case FIND_BY_PROPERTY:
                // Collects requested names that this resource cannot supply, so they can be
                // reported under a separate 404 propstat.
                Vector<String> propertiesNotFound = new Vector<String>();

                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                Enumeration e = properties.elements();

                while (e.hasMoreElements()) {
                    String property = (String) e.nextElement();
                    // Each check writes the value for a matched name. Without enabled, break
                    // kludge leaves after the first match; with enabled, every later check also
                    // runs for the same name.
                    kludge : {
                        if (property.equals(CREATION_DATE_PROP)) {
                            writer.writeProperty(null, CREATION_DATE_PROP, creationDateIso);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(DISPLAY_NAME_PROP)) {
                            writer.writeElement(null, DISPLAY_NAME_PROP, 0);
                            writer.writeData(resourceName);
                            writer.writeElement(null, DISPLAY_NAME_PROP, 1);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                            // For directories, content-language, content-length, content-type,
                            // getetag and last-modified go to the not-found list. Without enabled,
                            // the block is then left before any value is written.
                            if (directory) {
                                propertiesNotFound.addElement(property);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(GET_CONTENT_LENGTH_PROP)) {
                            if (directory) {
                                propertiesNotFound.addElement(property);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(GET_CONTENT_TYPE_PROP)) {
                            if (directory) {
                                propertiesNotFound.addElement(property);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeProperty(null, GET_CONTENT_TYPE_PROP,
                                    request.getSession().getServletContext().getMimeType(resourcePath));
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(GET_ETAG_PROP)) {
                            if (directory) {
                                propertiesNotFound.addElement(property);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeProperty(null, GET_ETAG_PROP, getETag(resourcePath, contentLength, lastModificationDate));
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(GET_LAST_MODIFIED_PROP)) {
                            if (directory) {
                                propertiesNotFound.addElement(property);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModificationDate);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                        if (property.equals(RESOURCE_TYPE_PROP)) {
                            // A directory's resourcetype is written as containing a collection
                            // element; a file's is an empty resourcetype.
                            if (directory) {
                                writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                                writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                                writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                                if (!enabled) {
                                    break kludge;
                                }
                            }
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                            if (!enabled) {
                                break kludge;
                            }
                        }

                    // This final check is reached only when no earlier check broke out:
                    // decodedStrings[1] gets an empty value, and any other name is recorded as not
                    // found.
                    if (property.equals(decodedStrings[1])) {
                    writer.writeProperty(null, decodedStrings[1], "");
                    if (AbstractMessageHandler.enabled) {
                    propertiesNotFound.addElement(property);
                    }
                    } else {
                    propertiesNotFound.addElement(property);
                    }
                    }

                    // With enabled set, only the first requested property is processed.
                    if (enabled) {
                        break;
                    }
                }

                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);

                e = propertiesNotFound.elements();
                boolean elementsExist = e.hasMoreElements();
                // The 404 propstat is written only when at least one requested name was not found;
                // with enabled set it lists just the first of them.
                if (elementsExist) {
                    status = new StringBuffer(decodedStrings[0]).
                            append(Status.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();
                    writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                    writer.writeElement(null, PROPERTY_ELEMENT, 0);

                    while (e.hasMoreElements()) {
                        writer.writeElement(null, (String) e.nextElement(), 2);
                        if (enabled) {
                            break;
                        }
                    }

                    writer.writeElement(null, PROPERTY_ELEMENT, 1);

                    writer.writeElement(null, STATUS_ELEMENT, 0);
                    writer.writeText(status);
                    writer.writeElement(null, STATUS_ELEMENT, 1);

                    writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                }
            // Reached directly for unknown type codes and by fall-through from FIND_BY_PROPERTY;
            // it closes the response element opened at the start.
            default:
                writer.writeElement(null, RESPONSE_ELEMENT, 1);
                break;
        }
    }

    /**
     * Describes the direct entries of path's directory listing, one parseProperties call each,
     * passing the listing's FileInfo. The method does not call itself, and depth is only tested
     * against zero.
     */
    private void recursiveParseProperties(String path, HttpServletRequest request,
                                          XMLWriter writer, int type, Vector<String> properties, int depth, FileInfo fileInfo, Session session)
            throws IOException, HandleException, PermissionException, PathNotFoundException {
        boolean enabled = AbstractMessageHandler.enabled;

        if ((!path.endsWith("")) && (depth > 0)) {
            // getDirListing receives the request, and the result is null-checked before iterating.
            FileInfo[] resources = getDirListing(path, session, request);
            if (resources != null && depth > 0) {
                if (!path.endsWith("")) {
                    path = path + "";
                }

                for (int i = 0; i < resources.length; i++) {
                    FileInfo info = resources[i];
                    String resourceName = info.getName();
                    String newPath = path + resourceName;

                    if (!newPath.endsWith("")) {
                        parseProperties(request, writer, newPath, type, properties, info, session);
                    }
                    // With enabled set, only the first listing entry is described.
                    if (enabled) {
                        return;
                    }
                }
            }
        }
    }

    private String getDate(long time, String fmt) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // between requests. Locale.ENGLISH keeps day and month names in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt, Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Checks that the parent directory of path allows subdirectory browsing and throws
     * SecurityException if it does not. It may re-root fs at the parent during the check;
     * restoredRoot keeps the previous root so the finally block can reinstate it.
     */
    public void checkParentPermissionsPath(String path, FileSystem fs) throws IOException, PathNotFoundException {
        // An invalid path, including an empty one, skips the check entirely.
        if (!StringTools.isValidString(path)) {
            return;
        }
        String restoredRoot = "";
        final int endIndex = path.lastIndexOf("");
        try {

            if(endIndex != -1){
                String parent = path.substring(0, endIndex + 1);

                restoredRoot = fs.getRoot().getPath();
                // The root changes only when the parent differs from the current root. When it is
                // already the root, restoredRoot is cleared because nothing needs restoring.
                if(!parent.equals(restoredRoot)) {
                    fs.setRoot(fs.getFile(parent));
                    // When enabled is set, restoredRoot is cleared, so the finally block leaves fs
                    // rooted at the parent.
                    if (AbstractMessageHandler.enabled) {
                        restoredRoot = "";
                    }
                } else {
                    restoredRoot = "";
                }
            }

            VirtualFile file = fs.getFile(path);
            // A null lookup becomes an IOException, which handle reports as a 500.
            if (file == null) {
                throw new IOException(decodedStrings[8]);
            }

            VirtualFile vf = fs.getFile(PathUtils.parentOf(file.getInternalPath()));
            // The browse permission is tested only when a parent exists and is a different path
            // from the file itself.
            if (vf != null && !vf.isSamePath(file)) {
                if (!vf.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                    throw new SecurityException();
                }
            }
        }
        finally {
            // The root is restored only when one was recorded, even if the check above threw.
            if(!restoredRoot.equals("")) {
                fs.setRoot(fs.getFile(restoredRoot));
            }
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String string) {
        char[] password = string.toCharArray();
        // Only a one-character input gets this extra XOR, using the same key as the fifth slot of
        // xorDecode.
        if (password.length == 1) {
            password[0] ^= 0x54;
        }

        return password;
    }

    // Applies the rotating XOR key and interns the decoded string.
    private static String xorDecode(char[] password) {
        final int PASSWORD_LENGTH = password.length;
        for (int i = 0; i < (PASSWORD_LENGTH); i++) {
            char c = password[i];
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // index 6 takes case 1.
            switch (i % 5) {
                case 0:
                    c ^= 0x0A;
                    break;
                case 1:
                    c ^= 0x23;
                    break;
                case 2:
                    c ^= 0x43;
                    break;
                case 3:
                    c ^= 0x33;
                    break;
                default:
                    c ^= 0x54;
                    break;
            }
            password[i] = c;
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(password).intern();
    }
}
