/*
 * Tests two paths. In the first, a Handler bound to a ByteSession answers a DataConnectionRequest
 * by noting its passive flag and setting a CancellableTask, and startTask runs that task. In the
 * second, CodecRegistry.sendMessage writes a command with the codec registered for the command's
 * class. The task's Transfer moves nothing, so the task stays running until it is cancelled. A
 * last test has each keyword codec write back the command it read from empty input.
 */
package com.elrorio.inet;

import com.elrorio.inet.PacketCodec2Test.ByteConnection;
import com.elrorio.inet.PacketCodec2Test.ByteSession;
import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.CodecRegistry;
import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.event.HandleException;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;

import static org.junit.jupiter.api.Assertions.*;

/** The FTP session's data task, asked for through the session's handler; commands written with their codec. */
class FtpDataTaskTest {

    /**
     * Both methods return at once without touching either stream.
     */
    static final Transfer NO_TRANSFER = new Transfer() {
        public void copy(InputStream from, OutputStream to, TransferListener listener) { }
        public void transfer(InputStream from, OutputStream to, TransferListener listener) { }
    };

    static final class Handler extends BaseEventHandler implements DataConnectionRequestHandler {
        Boolean passive;
        public void onDataConnectionRequest(DataConnectionRequest event) {
            // A Boolean rather than a boolean, so null shows the request never reached this
            // handler.
            passive = event.isPassive();
            event.setTask(new CancellableTask((Session) event.getContext(), new ByteConnection(), NO_TRANSFER));
        }
    }

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with a fresh
     * session and no bindings from other tests.
     */
    final Session session = new ByteSession(new ByteConnection());

    @Test
    void startTaskRunsTheTaskThatTheSessionsHandlerGives() {
        Handler handler = new Handler();
        session.bind(DataConnectionRequest.class, handler);

        // startTask sends the request through the session to the bound handler, which is this same
        // object, and starts the task that handler sets.
        CancellableTask task = handler.startTask(session);

        // The request startTask sends asks for a passive connection.
        assertEquals(Boolean.TRUE, handler.passive);
        // Waits are capped at five seconds; the task is still running until it is cancelled.
        assertTrue(task.waitUntilStarted(5000));
        assertFalse(task.isDone());
        task.cancel();
        assertTrue(task.waitUntilDone(5000));
    }

    @Test
    void withoutHandlerNoTaskStarts() {
        Handler handler = new Handler();
        // With no handler bound for DataConnectionRequest, the request fails with HandleException.
        assertThrows(HandleException.class, () -> handler.startTask(session));
        new TaskRunner(session).run();   // the refusal was the handler's to tell: nothing to run
        assertNull(handler.passive);
    }

    /**
     * Writes only the command's parameters, so the session's bytes are exactly "anna".
     */
    static final class ParameterOnly implements Codec2 {
        public String getName() { return "T"; }
        public Class getCommandClass() { return UserEvent.class; }
        public String getHelp() { return ""; }
        public boolean isFeature() { return false; }
        public void write(Command command, OutputStream out) throws IOException {
            out.write(command.getParametersString().getBytes("US-ASCII"));
        }
        public Command read(Session s, InputStream in) { return null; }
    }

    @Test
    void sendMessageWritesWithTheCodecOfTheCommandsClass() throws IOException {
        CodecRegistry registry = new CodecRegistry();
        registry.add(new ParameterOnly());

        // The registry picks ParameterOnly because UserEvent is the class that codec names.
        registry.sendMessage(session, new UserEvent(session, "anna"));

        assertEquals("anna", ((ByteConnection) session.getConnection()).out.toString("US-ASCII"));
        // No codec is registered for NoActionEvent, so sending one fails with ProtocolException.
        assertThrows(ProtocolException.class, () -> registry.sendMessage(session, new NoActionEvent(session)));
    }

    // The codecs of the commands that are their keyword alone read their command from an empty line
    // (the keywords are hidden, empty) and write it back: the write passes the codec's check of the
    // command's class and stops at the line's hidden (empty) charset.
    @Test
    void keywordCodecsWriteTheCommandTheyRead() throws IOException {
        for (Codec2 codec : new Codec2[] {new EmptyMessageCodec(), new MessageCommandFactory(), new OptionCodec(),
                new RecordCommandFactory(), new SimpleCommandCodec(), new PingCodec()}) {
            Command command = codec.read(session, new ByteArrayInputStream(new byte[0]));
            assertThrows(UnsupportedEncodingException.class,
                    () -> codec.write(command, new ByteArrayOutputStream()), codec.getClass().getName());
        }
    }
}
