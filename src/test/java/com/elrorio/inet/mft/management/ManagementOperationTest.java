package com.elrorio.inet.mft.management;

import com.elrorio.inet.BindingHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.MessageHandler2;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.gui.ToggleServiceAction;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.GetStringRequest;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongFunction;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client task layer on a manager session: an operation sends its message and takes the
 * server's reply; an error reply, or a reply of another kind, ends it with an error. The session
 * here hands each message sent to the test and gives the reply the test chose (the protocol's own
 * writing of these messages stops at a hidden charset name).
 */
class ManagementOperationTest {

    private final List<ManagerMsg> sent = new ArrayList<>();
    private LongFunction<ManagerMsg> reply;
    private final Session session = new ConnectionContext(new CommonEventContext(), new SocketConnection(new Socket()), false);

    {
        long[] ids = {0};
        session.bind(GetIdRequest.class, (GetIdRequest.Handler) request -> request.setId(++ids[0]));
        session.bind(RequestEvent.class, (MessageHandler2) event -> {
            sent.add((ManagerMsg) event.getCommand());
            event.setHandled();
        });
        session.bind(PasswordReader.class, (BindingHandler) reader ->
                reader.setResult(reply.apply(sent.get(sent.size() - 1).getId())));
    }

    /**
     * The sign-in service panel (AuthenticationServicePanel, through ServiceRunAction and DatabaseTask) sets
     * the domain's authentication service: it goes as a SetAuthenticationServiceMsg, which the server puts in
     * place of the domain's sign-in service (as a data store message it replaced the domain's data store).
     */
    @Test
    void aDomainIsDeletedOrGetsItsAuthenticationServiceByTheSameOperation() {
        reply = id -> new OkMsg(session, id);
        ServiceOperation delete = new ServiceOperation(session, "sales");
        delete.run();
        assertNull(delete.getError());
        assertEquals("sales", ((DeleteDomainMsg) sent.get(0)).getDomainName());

        AccountAuthenticationServiceDescriptor signIn = new AccountAuthenticationServiceDescriptor();
        ServiceOperation set = new ServiceOperation(session, "sales", signIn);
        set.run();
        assertNull(set.getError());
        SetAuthenticationServiceMsg msg = assertInstanceOf(SetAuthenticationServiceMsg.class, sent.get(1));
        assertEquals("sales", msg.getDomainName());
        assertSame(signIn, msg.getDescriptor());
    }

    @Test
    void aReplyIsReadAndAnErrorReplyOrAnotherKindEndsTheOperationWithAnError() {
        Statistics statistics = new Statistics();
        reply = id -> new StatisticsMsg(session, id, statistics);
        StatisticsProvider provider = new StatisticsProvider(session, "sales");
        provider.run();
        assertNull(provider.getError());
        assertSame(statistics, provider.getStatistics());
        assertInstanceOf(GetStatisticsMsg.class, sent.get(0));

        reply = id -> new ErrorMsg(session, id, "404", "no such domain");
        StatisticsProvider refused = new StatisticsProvider(session, "nosuch");
        refused.run();
        assertInstanceOf(ManagerException.class, refused.getError());
        assertNull(refused.getStatistics());

        reply = id -> new StatisticsMsg(session, id, statistics);
        ServiceOperation unexpected = new ServiceOperation(session, "sales");
        unexpected.run();
        assertInstanceOf(ManagerException.class, unexpected.getError());
    }

    /** The statistics panel's toggle stops a running domain: a stop that the server refuses is shown as an error. */
    @Test
    void aRefusedStopOfARunningDomainIsShownAsAnError() {
        session.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("x"));
        List<Throwable> shown = new ArrayList<>();
        session.bind(ErrorEvent.class, (ErrorEvent.Handler) event -> shown.add(event.getError()));
        reply = id -> sent.get(sent.size() - 1) instanceof StopDomainMsg
                ? new ErrorMsg(session, id, "500", "cannot stop") : new StatisticsMsg(session, id, new Statistics());
        ToggleServiceAction toggle = new ToggleServiceAction(session, "sales");
        toggle.setRunning(true);
        toggle.actionPerformed(null);
        assertInstanceOf(StopDomainMsg.class, sent.get(0));
        assertEquals(1, shown.size());
        assertInstanceOf(ManagerException.class, shown.get(0));
    }
}
