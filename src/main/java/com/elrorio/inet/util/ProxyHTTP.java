/*
 * Opens a socket to an HTTP proxy, sends a CONNECT request for the target host and port, and keeps
 * the socket once the proxy answers with a 2xx status. setUserPasswd must come before connect for
 * the Proxy-Authorization header to be sent; getSocket returns null until a connect succeeds.
 */
package com.elrorio.inet.util;

import com.elrorio.inet.https.HttpsConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;

/**
 * A tunnel through an HTTP proxy (its CONNECT request line as HttpsConnection writes it, with basic
 * authentication when credentials are set).
 */
public class ProxyHTTP implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxyHTTP(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(SocketFactory factory, String host, int port, int timeout) throws IOException {
        Socket s = factory == null ? new Socket() : factory.createSocket();
        try {
            s.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
            // The read timeout guards the handshake only and is lifted once the headers are read.
            if (timeout > 0) {
                s.setSoTimeout(timeout);
            }
            StringBuilder request = new StringBuilder();
            // The fixed pieces around host:port come from HttpsConnection.strings, shared with
            // that class.
            request.append(HttpsConnection.strings[1]).append(host).append(':').append(port).append(HttpsConnection.strings[3]);
            if (user != null) {
                // A null password is sent as empty, so user "u" alone is encoded as "u:".
                String credentials = user + ":" + (password == null ? "" : password);
                request.append("Proxy-Authorization: Basic ")
                    .append(new Base64().encode(credentials.getBytes(StandardCharsets.ISO_8859_1)))
                    .append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = s.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            String status = readLine(in);
            // Index 9 is the first digit of the status code: "HTTP/1.1 200 Connection established"
            // passes, "HTTP/1.1 407" fails.
            if (status == null || status.length() < 12 || status.charAt(9) != '2') {
                throw new IOException("proxy refused: " + status);
            }
            String line;
            // Reads and discards the response headers up to the blank line, so the tunnel's first
            // byte comes from the target.
            do {
                line = readLine(in);
            } while (line != null && line.length() > 0);
            if (timeout > 0) {
                s.setSoTimeout(0);
            }
            socket = s;
        } catch (IOException e) {
            // On any failure the socket is closed and the field stays unset.
            s.close();
            throw e;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            // CR is dropped so CR LF and bare LF endings read alike; at end of stream a partial
            // line is returned, an empty one as null.
            if (c == '\n') {
                return line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.length() == 0 ? null : line.toString();
    }

    public Socket getSocket() {
        return socket;
    }
}
