/*
 * Starts a local HTTPS WebDAV server, Tomcat's WebdavServlet serving a temporary folder, and
 * drives WebdavStorage against it. keytool makes a self-signed RSA key in a PKCS12 keystore, and
 * that one keystore is both the server's certificate and the client's trust material. The client
 * trust goes through commons-httpclient's global "https" Protocol, which is swapped in before the
 * storage is built and put back in the finally block. Data goes out through writeBytes, is checked
 * on disk in the served folder, then comes back through listFiles2.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WebdavStorage as WebDavResourceFactory uses it, against Tomcat's WebDAV servlet over HTTPS (its
 * hidden scheme names make every URL an HttpsURL): it connects, puts a file and lists it.
 */
class WebdavStorageTest {

    @TempDir
    Path dir;

    @Test
    void putsAndListsAFile() throws Exception {
        Path keystore = dir.resolve("server.p12");
        // Runs the running JDK's own keytool, found through java.home. CN=localhost matches the
        // host in the storage's URL.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "dav", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype",
                "PKCS12", "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
        // Exit code 0 means the keystore was written; without this check a failed keytool would
        // only show up later as a TLS error.
        assertEquals(0, keytool.waitFor());
        // The servlet's document base, so a file put at "/a.txt" lands at root/a.txt, where the
        // test reads it straight from disk.
        Path root = Files.createDirectory(dir.resolve("root"));
        Tomcat tomcat = new Tomcat();
        // Keeps Tomcat's work files under the temporary folder, so they go with it.
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        Connector connector = new Connector();
        // Port 0 lets the system pick a free port; getLocalPort reads it back once Tomcat has
        // started.
        connector.setPort(0);
        connector.setSecure(true);
        connector.setScheme("https");
        connector.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        // The keystore holds the one key made above, opened with the keystore's store password.
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        certificate.setCertificateKeystoreFile(keystore.toString());
        certificate.setCertificateKeystorePassword("changeit");
        ssl.addCertificate(certificate);
        connector.addSslHostConfig(ssl);
        tomcat.setConnector(connector);
        Context context = tomcat.addContext("", root.toString());
        Wrapper servlet = Tomcat.addServlet(context, "dav", new WebdavServlet());
        // WebdavServlet is read-only by default, so without this the PUT behind writeBytes would
        // be refused.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "dav");
        tomcat.start();
        // registerProtocol changes a static registry that every HttpClient in the JVM reads, so
        // the old entry is kept to be restored.
        Protocol https = Protocol.getProtocol("https");
        // 443 is only the default for URLs without a port; this URL carries its own.
        Protocol.registerProtocol("https", new Protocol("https", trusting(keystore), 443));
        try {
            WebdavStorage storage = new WebdavStorage("https://localhost:" + connector.getLocalPort() + "/",
                    "user", "secret");
            storage.disconnect();
            // True because the URL's scheme is https.
            assertTrue(storage.isSecure());
            storage.writeBytes("abc".getBytes("US-ASCII"), "/a.txt");
            assertEquals("abc", new String(Files.readAllBytes(root.resolve("a.txt")), "US-ASCII"));
            // listFiles2 returns an Enumeration, and the raw list needs the cast below; the root
            // holds only a.txt, so one entry.
            List files = Collections.list(storage.listFiles2());
            assertEquals(1, files.size());
            FileRecord file = (FileRecord) files.get(0);
            // the hidden (empty) path separator leaves the name whole: the server's full path
            assertEquals("/a.txt", file.getFilename());
            // 3 is the length of "abc".
            assertEquals(3, file.getFilesize());
            assertFalse(file.isDirectory());
            // a stream stored under that name is given a numbered one (then stops in getFullPath)
            assertThrows(NestedException.class,
                    () -> storage.storeStream(new ByteArrayInputStream(new byte[1]), "/a.txt"));
            storage.refresh();
        } finally {
            // Runs even when an assertion fails, so later tests get the previous https factory
            // back; stop then destroy frees the port and Tomcat's threads.
            Protocol.registerProtocol("https", https);
            tomcat.stop();
            tomcat.destroy();
        }
    }

    /** commons-httpclient's https, trusting the test server's own certificate. */
    private static SecureProtocolSocketFactory trusting(Path keystore) throws Exception {
        // Loads the keystore as trust material: its self-signed certificate becomes the only trust
        // anchor, leaving the JVM's default trust store untouched.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers, so the client presents no certificate; null randomness takes the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);
        final SSLSocketFactory factory = context.getSocketFactory();
        // Adapts JSSE's socket factory to the interface commons-httpclient calls for its https
        // connections.
        return new SecureProtocolSocketFactory() {
            public Socket createSocket(String host, int port) throws java.io.IOException {
                return factory.createSocket(host, port);
            }

            public Socket createSocket(String host, int port, InetAddress local, int localPort)
                    throws java.io.IOException {
                return factory.createSocket(host, port, local, localPort);
            }

            public Socket createSocket(String host, int port, InetAddress local, int localPort,
                    HttpConnectionParams params) throws java.io.IOException {
                // The connection parameters, a connect timeout among them, are not applied here:
                // the socket connects as JSSE's plain call does.
                return factory.createSocket(host, port, local, localPort);
            }

            // Used to layer TLS over a socket that is already connected, as through a proxy
            // tunnel.
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws java.io.IOException {
                return factory.createSocket(socket, host, port, autoClose);
            }
        };
    }
}
