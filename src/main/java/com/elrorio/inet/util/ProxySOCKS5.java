/*
 * Opens a socket to a SOCKS5 proxy and runs the handshake in order: method negotiation, optional
 * username/password subnegotiation, then a CONNECT request by domain name. Once the reply is fully
 * consumed the socket is kept as the tunnel; any failure closes it and rethrows.
 */
package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;

/**
 * A tunnel through a SOCKS5 proxy (RFC 1928), with username/password authentication (RFC 1929)
 * when credentials are set.
 */
public class ProxySOCKS5 implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxySOCKS5(String proxyHost, int proxyPort) {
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
            if (timeout > 0) {
                s.setSoTimeout(timeout);
            }
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            if (user != null) {
                // Version 5 with two offered methods, no authentication (0) and username/password
                // (2); without credentials only method 0 is offered.
                out.write(new byte[]{5, 2, 0, 2});
            } else {
                out.write(new byte[]{5, 1, 0});
            }
            out.flush();
            if (in.readUnsignedByte() != 5) {
                throw new IOException("not a SOCKS5 proxy");
            }
            // The proxy picks one method; 2 starts the subnegotiation, 0 goes straight on,
            // anything else (such as 255, none acceptable) fails.
            int method = in.readUnsignedByte();
            if (method == 2) {
                byte[] u = user.getBytes(StandardCharsets.UTF_8);
                byte[] p = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
                // Subnegotiation version 1, then user and password each prefixed by its length as
                // a single byte.
                out.write(1);
                out.write(u.length);
                out.write(u);
                out.write(p.length);
                out.write(p);
                out.flush();
                // Skips the subnegotiation version; only the status byte decides.
                in.readUnsignedByte();
                if (in.readUnsignedByte() != 0) {
                    throw new IOException("SOCKS5 authentication failed");
                }
            } else if (method != 0) {
                throw new IOException("no acceptable SOCKS5 authentication method");
            }
            byte[] name = host.getBytes(StandardCharsets.US_ASCII);
            // Version 5, command CONNECT, reserved 0, address type 3 (domain name), so the proxy
            // resolves the host.
            out.write(new byte[]{5, 1, 0, 3});
            out.write(name.length);
            out.write(name);
            // Port in network byte order: 8080 goes out as 31 then 144.
            out.write((port >> 8) & 0xff);
            out.write(port & 0xff);
            out.flush();
            // Skips the version byte; the next byte is the reply code, 0 meaning succeeded.
            in.readUnsignedByte();
            int reply = in.readUnsignedByte();
            if (reply != 0) {
                throw new IOException("SOCKS5 connect failed: " + reply);
            }
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            // Bound address length by type: 4 for IPv4, 16 for IPv6, else a length byte as for a
            // domain name; the extra 2 bytes are the bound port, read so the tunnel starts clean.
            int addressLength = addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[addressLength + 2]);
            if (timeout > 0) {
                s.setSoTimeout(0);
            }
            socket = s;
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
