package com.elrorio.inet;

import com.elrorio.inet.PacketCodec2Test.ByteConnection;
import com.elrorio.inet.PacketCodec2Test.ByteSession;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.util.event.HandleException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Transfer that an FTP data connection asks its session for (FtpCommandHandler.createDataSession
 * dispatches ReplyEvent): RequestRouter answers with the strategy of the session's TYPE/MODE/STRU state.
 * Hidden strings stop the real handler early: its text strategies (CompressingTextCodec, whose charset
 * AsciiTransferStrategy takes) read the line separator under a hidden property name, so the test hands the router its own strategies; the option
 * names and strategy keys are hidden too (all empty), so the three options are one option here, and the
 * test makes the calls that handle(DispatchEvent) makes after registering the codecs.
 */
class RequestRouterTest {

    /**
     * Replaces the defaults with the one given transfer under the empty key, so the router never
     * loads its own strategies.
     */
    static RequestRouter router(Transfer transfer) {
        return new RequestRouter() {
            @Override
            protected void registerDefaultHandlers() {
                handlers.put("", transfer);
            }
        };
    }

    @Test
    void dataConnectionGetsTheTransferOfTheSessionsState() {
        // The router's own defaults fail to load, which is why the test uses router(...).
        assertThrows(LinkageError.class, RequestRouter::new);

        Session session = new ByteSession(new ByteConnection());
        Transfer binary = new BinaryTransferStrategy();
        RequestRouter router = router(binary);
        // clearOptions puts the session into its starting state, and bindEvents then lets
        // ReplyEvent reach the router.
        router.clearOptions(session);
        router.bindEvents(session);

        assertSame(binary, new ReplyEvent(session).dispatch().getResult());
    }

    @Test
    void aStateWithNoStrategyLeavesTheDataConnectionUnanswered() {
        Session session = new ByteSession(new ByteConnection());
        router(new BinaryTransferStrategy()).bindEvents(session);
        // A state with no strategy. The dispatch throws HandleException instead of returning a
        // null transfer.
        session.setOption("", "X");

        assertThrows(HandleException.class, () -> new ReplyEvent(session).dispatch());
    }
}
