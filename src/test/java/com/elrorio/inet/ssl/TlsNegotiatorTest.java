/*
 * Tests TlsNegotiator by turning a plain socket to a local listener into TLS on both ends. The
 * server side wraps its accepted socket with the context's factory in server mode, and the client
 * side hands its socket to TlsNegotiator. One test exchanges a byte each way over the result. The
 * other checks that a certificate for a different host name fails the handshake. selfSigned builds
 * each context from a fresh PKCS12 store that the JDK's keytool writes into the temporary folder,
 * using that one certificate as both key and trust.
 */
package com.elrorio.inet.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A plain connection turned into TLS (as STARTTLS does) carries the bytes both ways encrypted.
 */
public class TlsNegotiatorTest {

    @TempDir
    Path dir;

    @Test
    void plainConnectionBecomesTls() throws Exception {
        SSLContext context = selfSigned(dir, "localhost");

        // Port 0 lets the system choose a free port, which the client reads back through
        // getLocalPort.
        try (ServerSocket listener = new ServerSocket(0)) {
            // The server runs on a pool thread because accept and its handshake block until the
            // client connects.
            CompletableFuture<Integer> server = CompletableFuture.supplyAsync(() -> {
                try (Socket plain = listener.accept();
                     SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(plain, null, false)) {
                    secure.setUseClientMode(false);
                    // The first read drives the server handshake; the server answers with the byte
                    // plus one, so the client's 41 comes back as 42, and the future yields 41 for
                    // the client to check.
                    int b = secure.getInputStream().read();
                    secure.getOutputStream().write(b + 1);
                    secure.getOutputStream().flush();
                    return b;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (Socket plain = new Socket("localhost", listener.getLocalPort())) {
                // A ten-second read timeout keeps a stalled handshake from hanging the test.
                plain.setSoTimeout(10000);
                SSLSocket secure = new TlsNegotiator(plain, context).negotiate();
                secure.getOutputStream().write(41);
                secure.getOutputStream().flush();
                assertEquals(42, secure.getInputStream().read());
                assertEquals(41, server.get().intValue());
                secure.close();
            }
        }
    }

    /**
     * With the default trust, a server whose (trusted) certificate is for another name is refused.
     */
    @Test
    void certificateForAnotherNameIsRefused() throws Exception {
        SSLContext context = selfSigned(dir, "other.example");

        SSLContext previous = SSLContext.getDefault();
        // Replaces the process-wide default context so a negotiator relying on default trust
        // trusts this certificate; finally puts the previous default back so later tests are
        // unaffected.
        SSLContext.setDefault(context);
        try (ServerSocket listener = new ServerSocket(0)) {
            CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
                try (Socket plain = listener.accept();
                     SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(plain, null, false)) {
                    secure.setUseClientMode(false);
                    secure.getInputStream().read();
                } catch (Exception refused) {
                    // the client gives up in the handshake
                }
            });
            try (Socket plain = new Socket("localhost", listener.getLocalPort())) {
                plain.setSoTimeout(10000);
                // The certificate is trusted and only its name, other.example, differs from the
                // expected localhost, so the handshake failure comes from the host name check.
                assertThrows(SSLHandshakeException.class, () -> new TlsNegotiator(plain, "localhost", null).negotiate());
            }
            // Waiting for the server makes sure its thread has finished before the default context
            // is reset; its own exception is swallowed in its catch.
            server.get();
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    /** A context whose keys and trust are one self-signed certificate for the name, kept in the folder. */
    public static SSLContext selfSigned(Path dir, String name) throws Exception {
        File store = dir.resolve(name + ".p12").toFile();
        // keytool runs as a child process from the running JDK's bin folder, with a two-day
        // validity; its output goes to the test's console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
            "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-validity", "2").inheritIO().start();
        // A non-zero exit code from keytool fails the test before the missing store is read.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the self-signed certificate vouches for itself,
        // and a peer using this context accepts it.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source of randomness.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
