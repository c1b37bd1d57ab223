package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.Validator;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p/>
 * Encapsulates a connection to an HTTP server. The connection manages the sending of an <code>HttpRequest</code>
 * over the socket connection.
 *
 * @see HttpRequest
 * @see NameValuePair
 * @see HttpResponse
 */
public class HttpConnection implements Serializable {

    private static final char xorChars[] = {
        '&', 'L', 't', '\021', 'C'
    };

    private static final String DEFAULT_PROXY_HOST;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String messages[];

    static {
        messages = (new String[] {
            decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars(""))
        });
        DEFAULT_PROXY_HOST = decodeXorString(toXorChars(""));
    }

    protected transient Vector listeners;
    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected HttpRequest request;
    protected int timeout;
    protected boolean debug;
    private transient PrintStream debugStream;
    private int writeBufferSize;
    private int readBufferSize;
    private String socksHost;
    private int socksPort;
    private String socksUser;
    private String socksPassword;
    private String proxyHost;

    /**
     * Creates a new <code>HttpConnection</code>.
     */
    public HttpConnection() {
        listeners = new Vector();
        debugStream = System.out;
        writeBufferSize = 1024;
        readBufferSize = 1024;
        socksHost = null;
        socksPort = DEFAULT_PROXY_PORT;
        socksUser = null;
        socksPassword = null;
        proxyHost = DEFAULT_PROXY_HOST;

        Validator d = new Validator();
        if(!d.isValid()) {
            throw new RuntimeException(d.getMessage());
        }
    }

    protected void connect()
        throws IOException {
        boolean flag = HttpException.flowFlag;
        synchronized(this) {
            URLParser urlparser = new URLParser(request.getUrl());
            String s = urlparser.getHost();
            int i = urlparser.getPort();
            if(i == -1) {
                i = 80;
            }
            openSocket:
            {
                if(request.getProxy() == null) {
                    if(socksHost == null) {
                        socket = TimedSocket.getSocket(s, i, timeout);
                        if(flag) {
                            socket = TimedSocket.getSocket(s, i, timeout, socksHost, socksPort, socksUser, socksPassword,
                                proxyHost);
                        }
                    } else {
                        socket = TimedSocket.getSocket(s, i, timeout, socksHost, socksPort, socksUser, socksPassword,
                            proxyHost);
                    }
                    if(timeout > 0) {
                        socket.setSoTimeout(timeout);
                    }
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    if(!flag) {
                        break openSocket;
                    }
                }
                proxySocket:
                {
                    if(socksHost == null) {
                        socket = TimedSocket.getSocket(request.getProxy(), request.getProxyPort(), timeout);
                        if(!flag) {
                            break proxySocket;
                        }
                    }
                    socket = TimedSocket.getSocket(request.getProxy(), request.getProxyPort(), timeout, socksHost,
                        socksPort, socksUser, socksPassword, proxyHost);
                }
                if(timeout > 0) {
                    socket.setSoTimeout(timeout);
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            fireRequestEvent(request.getUrl());
        }
    }

    /**
     * @return the User-Agent that the request names (null when it names none)
     */
    protected String getUserAgent() {
        return request == null ? null : request.getHeaderValue("User-Agent");
    }

    protected void disconnect() {
        synchronized(this) {
            try {
                socket.close();
            }
            catch(Exception exception) {
                socket = null;
            }
            finally {
                fireStatusEvent(request.getUrl());
            }
        }
    }

    public synchronized void addListener(ConnectionListener connectionlistener) {
        listeners.addElement(connectionlistener);
    }

    public synchronized void removeListener(ConnectionListener connectionlistener) {
        listeners.removeElement(connectionlistener);
    }

    protected void fireRequestEvent(String s) {
        boolean flag = HttpException.flowFlag;
        Object obj = new Vector();
        RequestEvent requestevent = new RequestEvent(this, s);
        synchronized(this) {
            obj = (Vector) listeners.clone();
        }
        for(int i = 0; i < ((Vector) (obj)).size(); i++) {
            ((ConnectionListener) ((Vector) (obj)).elementAt(i)).onEvent(requestevent);
            if(flag) {
                break;
            }
        }

    }

    protected void fireProgressEvent(String s, long l, int i) {
        boolean flag = HttpException.flowFlag;
        Object obj = new Vector();
        ProgressEvent progressevent = new ProgressEvent(this, s, l, i);
        synchronized(this) {
            obj = (Vector) listeners.clone();
        }
        for(int j = 0; j < ((Vector) (obj)).size(); j++) {
            ((ConnectionListener) ((Vector) (obj)).elementAt(j)).onEvent(progressevent);
            if(flag) {
                break;
            }
        }

    }

    protected void fireStatusEvent(String s) {
        boolean flag = HttpException.flowFlag;
        Object obj = new Vector();
        DisconnectEvent disconnectevent = new DisconnectEvent(this, s);
        synchronized(this) {
            obj = (Vector) listeners.clone();
        }
        for(int j = 0; j < ((Vector) (obj)).size(); j++) {
            ((ConnectionListener) ((Vector) (obj)).elementAt(j)).onEvent(disconnectevent);
            if(flag) {
                break;
            }
        }

    }

    protected HttpResponse sendPost(HttpRequest httprequest)
        throws HttpException {
        boolean flag;
        String s;
        byte abyte0[];
        int i;
        int j;
        ByteArrayOutputStream bytearrayoutputstream;
        LineReader linereader;
        flag = HttpException.flowFlag;
        s = null;
        abyte0 = null;
        try {
            connect();
            String s1 = httprequest.buildRequestLine() + messages[0];
            output.write(s1.getBytes());
            abyte0 = httprequest.getRawBody();
            i = abyte0.length;
            j = 0;
            do {
                if(j >= i) {
                    break;
                }
                if(i - j >= writeBufferSize) {
                    output.write(abyte0, j, writeBufferSize);
                    j += writeBufferSize;
                    fireProgressEvent(httprequest.getUrl(), j, 1);
                    if(!flag) {
                        continue;
                    }
                    Event.counter++;
                }
                output.write(abyte0, j, i - j);
                j += i - j;
                fireProgressEvent(httprequest.getUrl(), j, 1);
                if(flag) {
                    break;
                }
            } while(true);
            output.flush();
            bytearrayoutputstream = new ByteArrayOutputStream();
            linereader = new LineReader(input);
            s = linereader.readLine();
            debugLog(messages[5]);
            debugLog(s);
            abyte0 = new byte[readBufferSize];
            j = 0;
            long l = 0L;
            int k;
            while((k = input.read(abyte0)) != -1) {
                bytearrayoutputstream.write(abyte0, 0, k);
                l += k;
                fireProgressEvent(httprequest.getUrl(), l, 0);
                if(flag) {
                    break;
                }
            }
            abyte0 = bytearrayoutputstream.toByteArray();
            debugLog(messages[3]);
            debugLog(new String(abyte0));
            HttpResponse httpresponse = new HttpResponse(abyte0);
            debugLog(messages[1]);
            httpresponse.setSize(parseStatusCode(s));
            debugLog(messages[2]);
            httpresponse.setName(parseVersion(s));
            debugLog(messages[4]);
            return httpresponse;
        }
        catch(Exception exception) {
            throw new HttpException(exception.getMessage(), exception);
        }
        finally {
            disconnect();
        }
    }

    /**
     * Sends the specified <code>HttpRequest</code>. This method will block while waiting for the web
     * server to send its response. Note, if the web server does not respond within the time-out period, an
     * <code>HttpException</code> will be thrown.
     *
     * @param httprequest The <code>HttpRequest</code> to send
     * @return The <code>HttpResponse</code> from the HTTP server
     * @throws HttpException Thrown on a connection or protocol error
     */
    protected HttpResponse sendGet(HttpRequest httprequest)
        throws HttpException {
        String s;
        byte abyte0[];
        ByteArrayOutputStream bytearrayoutputstream;
        HttpResponse httpresponse;
        s = null;
        boolean flag = HttpException.flowFlag;
        abyte0 = null;
        try {
            connect();
            String s1 = httprequest.buildRequestLine();
            debugLog(s1);
            output.write(s1.getBytes());
            output.write(messages[0].getBytes());
            abyte0 = httprequest.getRawBody();
            output.write(abyte0);
            output.flush();
            bytearrayoutputstream = new ByteArrayOutputStream();
            LineReader linereader = new LineReader(input);
            s = linereader.readLine();
            abyte0 = new byte[readBufferSize];
            int j = 0;
            long l = 0L;
            while((j = input.read(abyte0)) != -1) {
                bytearrayoutputstream.write(abyte0, 0, j);
                l += j;
                fireProgressEvent(httprequest.getUrl(), l, 0);
                if(flag) {
                    break;
                }
            }
            abyte0 = bytearrayoutputstream.toByteArray();
            httpresponse = new HttpResponse(abyte0);
            httpresponse.setSize(parseStatusCode(s));
            httpresponse.setName(parseVersion(s));
        }
        catch(Exception exception) {
            throw new HttpException(exception.getMessage(), exception);
        }
        finally {
            disconnect();
        }
        if(Event.counter != 0) {
            HttpException.flowFlag = !flag;
        }
        return httpresponse;
    }

    private static int parseStatusCode(String s) {
        int i = -1;
        if(s == null) {
            return i;
        }
        StringTokenizer stringtokenizer = new StringTokenizer(s, " ");
        stringtokenizer.nextToken();
        i = Integer.parseInt(stringtokenizer.nextToken());
        return i;
    }

    private static String parseVersion(String s) {
        String s1 = null;
        try {
            if(s == null) {
                return s1;
            }
            StringTokenizer stringtokenizer = new StringTokenizer(s, " ");
            s1 = stringtokenizer.nextToken();
            stringtokenizer = new StringTokenizer(s1, "");
            stringtokenizer.nextToken();
            s1 = stringtokenizer.nextToken();
        }
        catch(Exception exception) {
        }
        return s1;
    }

    /**
     * Sends the specified <code>HttpRequest</code>. This method will block while waiting for the web
     * server to send its response. Note, if the web server does not respond within the time-out period, an
     * <code>HttpException</code> will be thrown.
     *
     * @param httprequest The <code>HttpRequest</code> to send
     * @return The <code>HttpResponse</code> from the HTTP server
     * @throws HttpException Thrown on a connection or protocol error
     */
    public HttpResponse execute(HttpRequest httprequest)
        throws HttpException {
        synchronized(this) {
            request = httprequest;
            if(httprequest.getMethod().equals(messages[7])) {
                return sendGet(httprequest);
            }
            if(httprequest.getMethod().equals(messages[6])) {
                return sendPost(httprequest);
            } else {
                return sendGet(httprequest);
            }
        }
    }

    /**
     * Sends the specified <code>HttpRequest</code> and saves the response to the specified <code>file</code>.
     * This method will block while waiting for the server to send its response. Note, if the web server does not
     * respond within the time-out period, an <code>HttpException</code> will be thrown.
     *
     * @param httprequest The <code>HttpRequest</code> to send
     * @param file        The <code>File</code> where the response will be saved to
     * @return The <code>HttpResponse</code> from the server
     * @throws HttpException Thrown on a connection or protocol error
     */
    public HttpResponse executeToFile(HttpRequest httprequest, File file)
        throws HttpException {
        synchronized(this) {
            FileOutputStream fileoutputstream = null;
            HttpResponse httpresponse;
            try {
                httpresponse = execute(httprequest);
                fileoutputstream = new FileOutputStream(file);
                fileoutputstream.write(httpresponse.getRawBody());
                fileoutputstream.close();
            }
            catch(Exception exception) {
                throw new HttpException(exception.getMessage(), exception);
            }
            return httpresponse;
        }
    }

    private void debugLog(String s) {
        if(debug) {
            debugStream.println(s);
        }
    }

    /**
     * Returns the debug <code>PrintStream</code>.
     *
     * @return The debug <code>PrintStream</code>
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Sets the debug stream. Where the debug information will be sent to.
     *
     * @param printstream A <code>PrintStream</code> object where the debug
     *                    information will be sent to
     */
    public void setDebugStream(PrintStream printstream) {
        debugStream = printstream;
    }

    /**
     * Enables the HTTP debug mode
     *
     * @param flag "true" (default is "false")
     */
    public void setDebug(boolean flag) {
        debug = flag;
    }

    /**
     * Returns whether the debug mode is enabled (or disabled)
     *
     * @return Whether debug is enabled
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the connection time-out period in milliseconds.
     *
     * @param i The time-out period in milliseconds
     */
    public void setTimeout(int i) {
        timeout = i;
    }

    /**
     * Returns the timeout period (in milliseconds)
     *
     * @return The timeout period
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the size of the socket write buffer.
     *
     * @return The size of the socket write buffer
     */
    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * Sets the socket write buffer size.
     *
     * @param i The size in bytes of the write buffer (default is 1K)
     */
    public void setWriteBufferSize(int i) {
        writeBufferSize = i;
    }

    /**
     * Returns the size of the socket read buffer.
     *
     * @return The size of the socket read buffer.
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Sets the socket read buffer size.
     *
     * @param i The size in bytes of the read buffer (default is 1K)
     */
    public void setReadBufferSize(int i) {
        readBufferSize = i;
    }

    /**
     * Specifies the socks server's username and password.
     *
     * @param s Username
     * @param s1 Password
     */
    public void setSocksCredentials(String s, String s1) {
        socksUser = s;
        socksPassword = s1;
    }

    /**
     * Specifies the socks server's host and port.
     *
     * @param s Hostname
     * @param i Port number
     */
    public void setSocksServer(String s, int i) {
        socksHost = s;
        socksPort = i;
    }

    /**
     * Sets the proxy host.
     *
     * @param s Proxy host
     */
    public void setProxyHost(String s) {
        proxyHost = s;
    }

    /**
     * Sets all HttpConnection properties to their default values. socksHost is set to <code>null</code>, socksPort
     * defaults to 1080, socksUser and socksPassword are set to <code>null</code> and proxyHost is set to its
     * default value.
     */
    public void reset() {
        setSocksCredentials(null, null);
        setSocksServer(null, DEFAULT_PROXY_PORT);
        setProxyHost(DEFAULT_PROXY_HOST);
    }

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x43;
        }
        return ac;
    }

    private static String decodeXorString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            ac[i] ^= xorChars[i % xorChars.length];
        }

        return (new String(ac)).intern();
    }

}
