package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.SSLContextTools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.KeyManagerFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.KeyStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A manager connection on localhost: the client side sends a request, the server side reads it,
 * its handler answers, and the reply comes back to the client with the request's id.
 */
class ManagerConnectionTest {

    /** One side of a manager connection, on the common service machinery. */
    static class Side extends AbstractManagerService implements GetManagerConfigurationMsg.Handler {

        Side(EventContext context, ManagerConfiguration configuration) throws Exception {
            super(context, KEYSTORE, "secret", configuration);
        }

        Session open(Socket socket) {
            Session session = new ConnectionContext(context, new SocketConnection(socket), false);
            initMessageChannel(session);
            bindMessageAssemblers(session, ASSEMBLERS);
            bindMessageAssemblers(session, new ManagerMsgAssembler[]{
                    new GetManagerConfigurationMsg.Assembler(), new ManagerConfigurationMsg.Assembler()});
            bindSessionEvents(session);
            session.bind(GetManagerConfigurationMsg.class, this);
            return session;
        }

        /** The server's answer, as the server handler gives it. */
        public void handle(GetManagerConfigurationMsg msg) {
            new ManagerConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
            msg.setHandled();
        }
    }

    static String KEYSTORE;

    /**
     * The service's key store (an empty one of the test's own), and the names that the code hides
     * (empty strings): the SSL protocol of the service and the key manager algorithm.
     */
    @BeforeAll
    static void keyStoreAndHiddenNames(@TempDir Path dir) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        File file = dir.resolve("manager.keystore").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        KEYSTORE = file.getPath();
        Field messages = AbstractManagerService.class.getDeclaredField("messages");
        messages.setAccessible(true);
        ((String[]) messages.get(null))[1] = "TLS";
        SSLContextTools.X509_ALGORITHM = KeyManagerFactory.getDefaultAlgorithm();
    }

    @Test
    void aRequestReachesTheServerAndItsReplyComesBack() throws Exception {
        EventContext root = new CommonEventContext();
        Side server = new Side(root, new ManagerConfiguration("127.0.0.1", 20881, "pw", 5000L, true));
        Side client = new Side(root, new ManagerConfiguration());
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket serverSocket = listener.accept()) {
            Session clientSession = client.open(clientSocket);
            Session serverSession = server.open(serverSocket);

            new GetManagerConfigurationMsg(clientSession, 7).send();
            // one turn of the server's session loop: read the next message and run its handlers
            new PasswordReader(serverSession).dispatch().getResult().execute();

            ManagerMsg reply = (ManagerMsg) new PasswordReader(clientSession).dispatch().getResult();
            assertTrue(reply instanceof ManagerConfigurationMsg, String.valueOf(reply));
            assertEquals(7, reply.getId());
            ManagerConfiguration got = ((ManagerConfigurationMsg) reply).getConfiguration();
            assertEquals(20881, got.getPort());
            assertEquals("pw", got.getPassword());
            assertTrue(got.isSameBinding(new ManagerConfiguration("127.0.0.1", 20881, "", 0L, false)));
        }
    }
}
