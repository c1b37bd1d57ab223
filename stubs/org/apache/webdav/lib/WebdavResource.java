/*
 * STAND-IN for the WebdavResource of the changed copy of the Slide WebDAV library that
 * com.elrorio.WebdavStorage was written against, which can't be had. It shadows the served
 * slide-webdavlib 2.1's class of the same name (stubs/ compiles into target/classes, ahead of the
 * jars) and has only the members that WebdavStorage calls. The work is handed on to the served
 * jar's method classes (PROPFIND, MKCOL, DELETE, MOVE), its WebdavResources, and
 * commons-httpclient 3.1 (GET, PUT).
 */
package org.apache.webdav.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.methods.DeleteMethod;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.methods.MkcolMethod;
import org.apache.webdav.lib.methods.MoveMethod;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

/**
 * A resource (file or collection) on a WebDAV server, at a path that {@link #setPath} moves;
 * the paths that the methods take are the server's (unescaped) paths. Its children are those of
 * the last listing. Transfers tell the listeners how far they have come.
 */
public class WebdavResource {

    private final HttpClient client;
    private final HttpURL httpURL;
    private final Vector listeners;
    private String path;
    private boolean collection;
    private long contentLength;
    private long lastModified;
    private String displayName;
    private WebdavResources childResources = new WebdavResources();
    private int debug;
    private volatile HttpMethodBase current;

    public WebdavResource(HttpURL httpURL) throws HttpException, IOException {
        this.httpURL = httpURL;
        this.listeners = new Vector();
        client = new HttpClient(new MultiThreadedHttpConnectionManager());
        client.getHostConfiguration().setHost(httpURL.getHost(), httpURL.getPort(),
                Protocol.getProtocol(httpURL instanceof HttpsURL ? "https" : "http"));
        if (httpURL.getUser() != null) {
            client.getState().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(httpURL.getUser(), httpURL.getPassword()));
            client.getParams().setAuthenticationPreemptive(true);
        }
        String start = httpURL.getPath();
        setPath(start == null || start.length() == 0 ? "/" : start);
    }

    /** A child of a listing: shares the parent's connection. */
    private WebdavResource(WebdavResource parent, String path) {
        this.client = parent.client;
        this.httpURL = parent.httpURL;
        this.listeners = parent.listeners;
        this.path = path;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.addElement(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.removeElement(listener);
    }

    public HttpURL getHttpURL() {
        return httpURL;
    }

    /** Moves to the path, reading its properties and children; fails (staying) where there is none. */
    public void setPath(String path) throws HttpException, IOException {
        WebdavResources children = propFind(path, this);
        this.path = path;
        childResources = children;
        httpURL.setPath(path);
    }

    public String getPath() {
        return path;
    }

    /** The full path, without a collection's trailing separator. */
    public String getName() {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public boolean isCollection() {
        return collection;
    }

    public long getGetContentLength() {
        return contentLength;
    }

    public long getGetLastModified() {
        return lastModified;
    }

    /** The children, listed anew, by full path. */
    public WebdavResources getChildResources() throws HttpException, IOException {
        childResources = propFind(path, this);
        return childResources;
    }

    public WebdavResource[] listWebdavResources() throws HttpException, IOException {
        return getChildResources().listResources();
    }

    /** One String[] a child: display name, length, content type or COLLECTION, date, full path. */
    public Vector listBasic() throws HttpException, IOException {
        Vector list = new Vector();
        WebdavResource[] children = listWebdavResources();
        for (int i = 0; i < children.length; i++) {
            WebdavResource child = children[i];
            list.addElement(new String[] {child.displayName == null ? "" : child.displayName,
                    Long.toString(child.contentLength), child.collection ? "COLLECTION" : "",
                    DateFormat.getDateTimeInstance().format(new Date(child.lastModified)),
                    child.getName()});
        }
        return list;
    }

    /** The content from the byte at position on; the stream frees the connection when closed. */
    public InputStream getMethodData(String path, long position) throws HttpException, IOException {
        final GetMethod method = new GetMethod(escape(path));
        if (position > 0) {
            method.setRequestHeader("Range", "bytes=" + position + "-");
        }
        int status = execute(method);
        if (status != 200 && status != 206) {
            method.releaseConnection();
            throw new HttpException(method.getName() + " " + path + ": " + method.getStatusLine());
        }
        return new FilterInputStream(method.getResponseBodyAsStream()) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    method.releaseConnection();
                }
            }
        };
    }

    public boolean getMethod(String path, File file) throws HttpException, IOException {
        return get(path, file, new GetMethod(escape(path)), false, 200);
    }

    /** Fetches the bytes start to end (of total) and appends them to the file. */
    public boolean getMethod(String path, File file, long start, long end, long total)
            throws HttpException, IOException {
        GetMethod method = new GetMethod(escape(path));
        method.setRequestHeader("Range", "bytes=" + start + "-" + end);
        return get(path, file, method, true, 206);
    }

    public boolean putMethod(String path, File file) throws HttpException, IOException {
        InputStream input = new FileInputStream(file);
        try {
            return put(path, input, file.length(), null);
        } finally {
            input.close();
        }
    }

    public boolean putMethod(String path, InputStream input) throws HttpException, IOException {
        return put(path, input, -1, null);
    }

    public boolean putMethod(String path, byte[] data) throws HttpException, IOException {
        return put(path, new ByteArrayInputStream(data), data.length, null);
    }

    /** Sends the bytes start to end of the file, of total, to the same place of the resource. */
    public boolean putMethod(String path, File file, long start, long end, long total)
            throws HttpException, IOException {
        InputStream input = new FileInputStream(file);
        try {
            long skipped = 0;
            while (skipped < start) {
                skipped += input.skip(start - skipped);
            }
            return put(path, input, end - start + 1, "bytes " + start + "-" + end + "/" + total);
        } finally {
            input.close();
        }
    }

    public boolean deleteMethod(String path) throws HttpException, IOException {
        return isSuccess(execute(new DeleteMethod(escape(path))));
    }

    public boolean mkcolMethod(String path) throws HttpException, IOException {
        return isSuccess(execute(new MkcolMethod(escape(path))));
    }

    public boolean moveMethod(String source, String destination) throws HttpException, IOException {
        return isSuccess(execute(new MoveMethod(escape(source), escape(destination))));
    }

    /** Aborts the request under way. */
    public void interrupt() {
        HttpMethodBase method = current;
        if (method != null) {
            method.abort();
        }
    }

    public void close() throws IOException {
        ((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
    }

    private WebdavResources propFind(String path, WebdavResource self) throws HttpException, IOException {
        PropFindMethod method = new PropFindMethod(escape(path), DepthSupport.DEPTH_1);
        WebdavResources children = new WebdavResources();
        try {
            int status = execute(method);
            if (status != 207) {
                throw new HttpException(method.getName() + " " + path + ": " + method.getStatusLine());
            }
            String own = trim(path);
            for (Enumeration e = method.getResponses(); e.hasMoreElements();) {
                ResponseEntity response = (ResponseEntity) e.nextElement();
                String href = trim(new URI(response.getHref(), true).getPath());
                WebdavResource resource = href.equals(own) ? self : new WebdavResource(this, href);
                resource.readProperties(response);
                if (resource != self) {
                    children.addResource(resource.getName(), resource);
                }
            }
        } finally {
            method.releaseConnection();
        }
        return children;
    }

    private void readProperties(ResponseEntity response) {
        collection = false;
        for (Enumeration p = response.getProperties(); p.hasMoreElements();) {
            Property property = (Property) p.nextElement();
            String name = property.getLocalName();
            String value = property.getPropertyAsString();
            if (property instanceof ResourceTypeProperty) {
                collection = ((ResourceTypeProperty) property).isCollection();
            } else if ("getcontentlength".equals(name) && value.trim().length() > 0) {
                contentLength = Long.parseLong(value.trim());
            } else if ("getlastmodified".equals(name)) {
                try {
                    lastModified = DateUtil.parseDate(value.trim()).getTime();
                } catch (Exception e) {
                    lastModified = 0;
                }
            } else if ("displayname".equals(name)) {
                displayName = value;
            }
        }
    }

    private boolean get(String path, File file, GetMethod method, boolean append, int expected)
            throws HttpException, IOException {
        try {
            if (execute(method) != expected) {
                return false;
            }
            long total = method.getResponseContentLength();
            InputStream input = method.getResponseBodyAsStream();
            OutputStream output = new FileOutputStream(file, append);
            try {
                copy(input, output, path, total);
            } finally {
                output.close();
            }
            return true;
        } finally {
            method.releaseConnection();
        }
    }

    private boolean put(final String path, final InputStream input, final long length, String range)
            throws HttpException, IOException {
        PutMethod method = new PutMethod(escape(path));
        if (range != null) {
            method.setRequestHeader("Content-Range", range);
        }
        method.setRequestEntity(new RequestEntity() {
            public boolean isRepeatable() {
                return false;
            }

            public void writeRequest(OutputStream output) throws IOException {
                copy(input, output, path, length);
            }

            public long getContentLength() {
                return length;
            }

            public String getContentType() {
                return "application/octet-stream";
            }
        });
        try {
            return isSuccess(execute(method));
        } finally {
            method.releaseConnection();
        }
    }

    private void copy(InputStream input, OutputStream output, String path, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; (total < 0 || done < total) && (n = input.read(buffer, 0,
                total < 0 ? buffer.length : (int) Math.min(buffer.length, total - done))) != -1;) {
            output.write(buffer, 0, n);
            done += n;
            WebdavProgressEvent event = new WebdavProgressEvent(this, path, done, total);
            for (Enumeration e = ((Vector) listeners.clone()).elements(); e.hasMoreElements();) {
                ((WebdavListener) e.nextElement()).progress(event);
            }
        }
    }

    private int execute(HttpMethodBase method) throws HttpException, IOException {
        current = method;
        try {
            int status = client.executeMethod(method);
            if (debug > 0) {
                System.out.println(method.getName() + " " + method.getPath() + " " + method.getStatusLine());
            }
            return status;
        } finally {
            current = null;
        }
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    private static String escape(String path) throws IOException {
        return URIUtil.encodePath(path, "UTF-8");
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
