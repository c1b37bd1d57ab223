package com.elrorio.inet.https;

import com.elrorio.inet.http.HttpConnection;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.Event;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class HttpsConnection extends HttpConnection {

    private SSLSocketFactory socketFactory = null;
    private SSLSession session;

    // client and server authentication
    protected static final String DEFAULT_PROTOCOL;
    protected static final String DEFAULT_ALGORITHM;
    protected static final String DEFAULT_KEYSTORE_TYPE;
    protected String protocol = DEFAULT_PROTOCOL;
    protected String algorithm = DEFAULT_ALGORITHM;

    // server authentication
    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = DEFAULT_KEYSTORE_TYPE;

    // client authentication
    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = DEFAULT_KEYSTORE_TYPE;

    // ssl default settings
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = defaultTrustManagers();

    private Vector handshakeListeners = new Vector();
    public static int updateCount;
    public static final String[] strings;

    static {
        String[] strArray = new String[15];
        DEFAULT_PROTOCOL = decodeXorString(toXorChars(""));
        DEFAULT_ALGORITHM = decodeXorString(toXorChars(""));
        DEFAULT_KEYSTORE_TYPE = decodeXorString(toXorChars(""));
        strArray[0] = decodeXorString(toXorChars(""));
        strArray[1] = decodeXorString(toXorChars(""));
        strArray[2] = decodeXorString(toXorChars(""));
        strArray[3] = decodeXorString(toXorChars(""));
        strArray[4] = decodeXorString(toXorChars(""));
        strArray[5] = decodeXorString(toXorChars(""));
        strArray[6] = decodeXorString(toXorChars(""));
        strArray[7] = decodeXorString(toXorChars(""));
        strArray[8] = decodeXorString(toXorChars(""));
        strArray[9] = decodeXorString(toXorChars(""));
        strArray[10] = decodeXorString(toXorChars(""));
        strArray[11] = decodeXorString(toXorChars(""));
        strArray[12] = decodeXorString(toXorChars(""));
        strArray[13] = decodeXorString(toXorChars(""));
        strArray[14] = decodeXorString(toXorChars(""));
        strings = strArray;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void connect() throws IOException {
        boolean b = updateCount != 0;
        synchronized (this) {
            URLParser connUrl = new URLParser (request.getUrl());
            String host = connUrl.getHost();
            int port = connUrl.getPort();
            if (port == -1) {
                port = 443;
            }

            if (request.getProxy() != null) {
                System.setProperty(strings[11], strings[9]);
                System.setProperty(strings[4], request.getProxy());
                System.setProperty(strings[2], new String("" + request.getProxyPort()));
                Socket httpSocket = new Socket(request.getProxy(), request.getProxyPort());
                OutputStream outProxy = httpSocket.getOutputStream();
                StringBuffer connectCommand = new StringBuffer();
                connectCommand.append(strings[1] + host + "" + port + strings[3]);

                if (getUserAgent() != null) {
                    connectCommand.append(strings[6] + getUserAgent() + strings[5]);
                    if (b) {
                        ++Event.counter;
                        connectCommand.append(strings[6] + HttpURLConnection.userAgent + strings[5]);
                    }
                } else {
                    connectCommand.append(strings[6] + HttpURLConnection.userAgent + strings[5]);
                }

                byte[] command = null;
                try {
                    command = connectCommand.toString().getBytes(strings[10]);
                } catch (UnsupportedEncodingException e) {
                    command = connectCommand.toString().getBytes();
                }
                outProxy.write(command);
                outProxy.flush();

                // Read the proxy reply up to the empty line, keeping its first line.
                byte[] buffer = new byte[200];
                int count = 0, bytesRead = 0;
                boolean readingBuffer = false;

                InputStream inProxy = httpSocket.getInputStream();
                while (bytesRead < 2) {
                    int thisByte = inProxy.read();
                    if (thisByte < 0) {
                        throw new IOException(strings[13]);
                    }
                    if (thisByte == '\n') {
                        readingBuffer = true;
                        bytesRead++;
                        if (!b) {
                            continue;
                        }
                    }
                    if (thisByte != '\r') {
                        bytesRead = 0;
                        if (!readingBuffer && count < buffer.length) {
                            buffer[count++] = (byte)thisByte;
                        }
                    }
                    if (b) {
                        break;
                    }
                }
                String proxyStatus = null;
                try {
                    proxyStatus = new String(buffer, 0, count, strings[10]);
                } catch (UnsupportedEncodingException e) {
                    proxyStatus = new String(buffer, 0, count);
                }

                if (proxyStatus.toLowerCase().indexOf(strings[7]) == -1) {
                    throw new IOException(strings[12] + request.getProxy() + "" + request.getProxyPort());
                }

                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext().getSocketFactory();
                    } catch (Exception ex) {
                        throw new IOException(strings[8] + ex.getMessage());
                    }
                }
                socket = (SSLSocket) socketFactory.createSocket(httpSocket, host, port, true);
                if (b) {
                    socket = (SSLSocket) socketFactory.createSocket(host, port);
                }
            } else {
                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext().getSocketFactory();
                    } catch (Exception ex) {
                        throw new IOException(strings[8] + ex.getMessage());
                    }
                }
                socket = (SSLSocket) socketFactory.createSocket(host, port);
            }

            int i = 0;
            while (i < handshakeListeners.size()) {
                HandshakeCompletedListener listener = (HandshakeCompletedListener)handshakeListeners.get(i);
                ((SSLSocket)socket).addHandshakeCompletedListener(listener);
                ++i;

                if (b) {
                    break;
                }
            }
            SSLParameters sslParameters = ((SSLSocket)socket).getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket)socket).setSSLParameters(sslParameters);
            ((SSLSocket)socket).startHandshake();

            output = socket.getOutputStream();
            this.input = socket.getInputStream();
            session = ((SSLSocket)socket).getSession();
        }

    }

    /**
     * Returns the SSLSession agreed upon for the SSLSocket.
     * @return javax.net.ssl.SSLSession of the SSLSocket
     */
    public SSLSession getSession() {
        return session;
    }


    /**
     * Registers a HandshakeCompletedListener for the created SSLSocket.
     * @param l javax.net.ssl.HandshakeCompletedListener
     */
    public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
        synchronized(this) {
            handshakeListeners.addElement(l);
        }
    }


    /**
     * Unregisters a HandshakeCompletedListener for the created SSLSocket.
     * @param l javax.net.ssl.HandshakeCompletedListener
     */
    public void removeHandshakeCompletedListener(HandshakeCompletedListener l) {
        handshakeListeners.removeElement(l);
    }


    /**
     * Allow you to set your own SSLSocketFactory to be used to generate the connected socket. NOTE: if this method is
     * used to set your own SSLSocketFactory, then many of the SSL specific settings (keystore,
     * protocols, client auth settings, etc) are ignored and have no effect.
     * @param factory javax.net.ssl.SSLSocketFactory
     */
    public void setSocketFactory(SSLSocketFactory factory) {
        socketFactory = factory;
    }


    /**
     * Returns the SSLSocketFactory that is responsible for the creation of the SSLSocket.
     * @return javax.net.ssl.SSLSocketFactory of SSLSocket
     */
    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }


    /**
     * Sets the truststore which will be used to authenticate the server. Load the truststore which is holding trusted
     * certificates, and is used to check server certificates.
     * @param file String
     * @param password String
     * @exception com.elrorio.inet.http.HttpException if the truststore file cannot be loaded.
     */
    public void setTrustStore(String file, String password) throws HttpException {
        loadTrustStore(file, password, DEFAULT_KEYSTORE_TYPE);
    }


    /**
     * Sets the truststore which will be used to authenticate the server. Load the truststore which is holding trusted
     * certificates, and is used to check server certificates.
     * @param file String
     * @param password String
     * @param type String ( see java.security.KeyStore )
     * @exception com.elrorio.inet.http.HttpException if the truststore file cannot be loaded.
     */
    public void loadTrustStore(String file, String password, String type) throws HttpException {
        trustStorePath = file;
        trustStorePassword = password;
        trustStoreType = type;
        if (trustStoreType == null) {
            trustStoreType = DEFAULT_KEYSTORE_TYPE;
        }
        try {
            KeyStore trustStore = KeyStore.getInstance(trustStoreType);
            FileInputStream fis = new FileInputStream(trustStorePath);
            trustStore.load(fis, trustStorePassword.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(trustStore);
            trustManagers = tmf.getTrustManagers();

        } catch (Exception ex) {
            throw new HttpException(strings[0], ex);
        }
    }


    /**
     * Sets the keystore holding the private key used for client authentication.
     * @param file String
     * @param password String
     * @exception com.elrorio.inet.http.HttpException if the keystore file cannot be loaded.
     */
    public void setKeyStore(String file, String password) throws HttpException {
        loadKeyStore(file, password, DEFAULT_KEYSTORE_TYPE);
    }


    /**
     * Load a keystore holding the private key used for client authentication.
     * @param file String
     * @param password String
     * @param type String ( see java.security.KeyStore )
     * @exception com.elrorio.inet.http.HttpException if the keystore file cannot be loaded.
     */
    public void loadKeyStore(String file, String password, String type) throws HttpException {
        int count = updateCount;
        keyStorePath = file;
        keyStorePassword = password;
        keyStoreType = type;
        if (keyStoreType == null) {
            keyStoreType = DEFAULT_KEYSTORE_TYPE;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            FileInputStream fis = new FileInputStream(keyStorePath);
            keyStore.load(fis, keyStorePassword.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
            kmf.init(keyStore, keyStorePassword.toCharArray());
            keyManagers = kmf.getKeyManagers();

        } catch (Exception ex) {
            throw new HttpException(strings[14], ex);
        }

        if (Event.counter != 0) {
            count++;
            updateCount = count;
        }
    }


    protected static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (Exception ex) {
            // null makes SSLContext.init use the platform default trust managers
            return null;
        }
    }


    private SSLContext createSslContext() throws Exception {
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(keyManagers, trustManagers, new SecureRandom());
        return sslContext;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    private static String decodeXorString(char[] s) {
        int length = s.length;
        char[] cArray = s;
        for (int i = 0; length > i; ++i) {
            char c = cArray[i];
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 111;
                    break;
                case 1:
                    xor = 117;
                    break;
                case 2:
                    xor = 23;
                    break;
                case 3:
                    xor = 35;
                    break;
                default:
                    xor = 97;
                    break;
            }
            cArray[i] = (char) (c ^ xor);
        }
        return new String(cArray).intern();
    }
}
