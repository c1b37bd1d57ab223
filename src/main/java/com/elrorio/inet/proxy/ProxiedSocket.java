package com.elrorio.inet.proxy;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 *
 * <p>Abstracts socket communication data, parameters, and procedures through proxy servers.</p>
 *
 * @see com.elrorio.inet.proxy.ProxyListener
 */

public class ProxiedSocket {

    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;
    protected Socket socket = null;
    protected String host = null;
    protected int connectTimeout = 30000;
    protected int port = 0;
    protected int readTimeout = 30000;
    protected int bufferSize = 0;
    private Vector listeners = null;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decrypt(prepare(""));
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    public static boolean flag = false;

    /**
     * Creates a new ProxiedSocket object.
     *
     * @param host the ip address of the server.
     * @param port the port number of the server.
     */
    public ProxiedSocket(String host, int port) {
        boolean currentFlag = flag;
        Validator helper = new Validator();
        if (!helper.isValid()) {
            throw new RuntimeException(helper.getMessage());
        }
        this.host = host;
        this.port = port;
        listeners = new Vector();

        if (currentFlag)
            Event.counter++;
    }

    /**
     * Creates a new ProxiedSocket object.
     *
     * @param host the ip address of the server.
     * @param port the port number of the server.
     * @param bufferSize the buffer size, also used as the connect timeout.
     */
    public ProxiedSocket(String host, int port, int bufferSize) {
        this(host, port);
        this.bufferSize = bufferSize;
        connectTimeout = bufferSize;
    }

    /**
     * Sets the connection time out value.
     *
     * @param timeout the connect timeout.
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    /**
     * Returns the connection timeout value.
     *
     * @return the connect timeout value.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the data Intstream input stream.
     *
     * @param stream the InputStream object to be used for requests and responses.
     */
    public void setInputStream(InputStream stream) {
        synchronized (this) {
            inputStream = stream;
        }
    }

    /**
     * Returns the data Intstream input stream.
     *
     * @return the InputStream used.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Sets the data stream output stream.
     *
     * @param stream the OutputStream object to be used for requests and responses.
     */
    public void setOutputStream(OutputStream stream) {
        synchronized (this) {
            outputStream = stream;
        }
    }

    /**
     * Returns the data stream output stream.
     *
     * @return the OutputStream object used.
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Sets the read time out value.
     *
     * @param timeOut the read timeout value.
     */
    public void setReadTimeout(int timeOut) {
        readTimeout = timeOut;
    }

    /**
     * Returns the read time out value.
     *
     * @return the read timeout value.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the data stream socket.
     *
     * @param socket the Socket object to be used for communications.
     * @exception ProxyException when an IO error occurs.
     */
    public void setSocket(Socket socket) throws ProxyException {
        synchronized (this) {
            try {
                this.socket = socket;
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                host = socket.getInetAddress().getHostName();
                port = socket.getPort();
            } catch (IOException e) {
                throw new ProxyException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the data stream socket.
     *
     * @return the Socket object used.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Sets the proxy credentials.
     *
     * @param proxyUser     the proxy host's user name.
     * @param proxyPassword the proxy host's password.
     */
    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets the proxy host and port.
     *
     * @param proxyHost the ip address of the proxy host server.
     * @param proxyPort the port number assigned to the proxy host server.
     */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxy type used.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets the proxy credentials, host, port and type to their defaults.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Registers a listener for this object to capture proxy events.
     *
     * @param listener the ProxyListener object to be added.
     */
    public synchronized void addListener(ProxyListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Connects the server.
     *
     * @exception ProxyException when an error occurs while connecting.
     */
    public void connect() throws ProxyException {
        boolean currentFlag = flag;
        synchronized (this) {
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (currentFlag) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost,
                                proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                fireConnected();

            } catch (Exception e) {
                throw new ProxyException(e.getMessage(), e);
            }

        }

        if (Event.counter != 0)
            flag = !currentFlag;
    }

    /**
     * Disconnects from the server.
     *
     * @exception ProxyException when an error occurs while disconnecting.
     */
    public void disconnect() throws ProxyException {
        synchronized (this) {
            try {
                socket.close();
                fireDisconnected();

            } catch (Exception e) {
                throw new ProxyException(e.getMessage(), e);
            }

        }

    }

    /**
     * Unregisters the listener for this object to capture proxy events.
     *
     * @param listener the ProxyListener object to be removed.
     */
    public synchronized void removeListener(ProxyListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireConnected() {
        boolean currentFlag = flag;
        Vector listeners2 = new Vector();
        ConnectedEvent event = new ConnectedEvent(this, host, port);

        synchronized (this) {
            listeners2 = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < listeners2.size()) {
            ProxyListener listener = (ProxyListener) listeners2.elementAt(i);
            listener.connected(event);
            i ++;
            if (currentFlag) {
                break;
            }
        }
    }

    protected void fireDisconnected() {
        boolean currentFlag = flag;
        Vector listeners2 = new Vector();
        DisconnectedEvent event = new DisconnectedEvent(this, host, port);

        synchronized (this) {
            listeners2 = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < listeners2.size()) {
            ProxyListener listener = (ProxyListener) listeners2.elementAt(i);
            listener.disconnected(event);
            i ++;
            if (currentFlag) {
                break;
            }
        }
    }

    private static char[] prepare(String s) {
        char[] input = s.toCharArray();
        if(input.length == 1) input[0] = (char) (input[0] ^ 82);
        return input;
    }

    private static String decrypt(char[] input) {
        for(int i = 0, inputLength = input.length; i < inputLength; i++) {
            char x = input[i];
            int mask;

            switch(i % 5) {
                case 0: mask = 82; break;
                case 1: mask = 81; break;
                case 2: mask = 27; break;
                case 3: mask = 59; break;
                case 4: mask = 82; break;
                default: mask = 82;
            }

            input[i] = (char) (x ^ mask);
        }

        return new String(input).intern();
    }
}
