package com.elrorio.inet.mft.management;

import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;

/**
 * Client-side management operation: a task run against the manager through an event context.
 * It runs on the session handed over, else on the event context when that is the manager connection's session, else
 * on the session that the holder of the client's manager connection gives (ServerSessionProvider); it sends its
 * message on it and reads the reply. The error of the last run is kept for the caller.
 */
public abstract class ManagementOperation extends AbstractTask {

    protected final EventContext eventContext;
    /**
     * Volatile so a caller thread reading getError, or setting the session, sees writes made on
     * the thread running the task.
     */
    protected volatile Throwable error;
    private volatile Session session;

    protected ManagementOperation(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    public Throwable getError() {
        return error;
    }

    /** The connection's session: the one handed over, else the event context itself, else the client's. */
    protected Session getSession() {
        Session s = session;
        if (s != null) {
            return s;
        }
        // With no handed-over session and no session as context, a new provider is asked on every
        // call. Callers that need one session throughout should call setSession first.
        return eventContext instanceof Session ? (Session) eventContext
                : new ServerSessionProvider(eventContext).process().getSession();
    }

    /** Hands over the session of the connection that runs this operation. */
    public void setSession(Session session) {
        this.session = session;
    }

    /** Sends a message and returns the server's reply to it; an error reply throws. */
    protected ManagerMsg request(ManagerMsg msg) throws ManagerException {
        // The message is sent first, then one reply is read on the session.
        msg.send();
        ManagerMsg reply = (ManagerMsg) new PasswordReader(getSession()).dispatch().getResult();
        if (reply instanceof ErrorMsg) {
            ErrorMsg errorMsg = (ErrorMsg) reply;
            // Code and message are joined with no separator: code 12 and message "denied" give
            // "12denied".
            throw new ManagerException(errorMsg.getCode() + errorMsg.getMessage());
        }
        return reply;
    }

    /** Sends a message that the server answers with a plain OK. */
    protected void requestOk(ManagerMsg msg) throws ManagerException {
        ManagerMsg reply = request(msg);
        // An unexpected but non-error reply also fails, carrying the reply's string form.
        if (!(reply instanceof OkMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
    }

    @Override
    protected void onStart() {
        // Clears the last error at each start. The handed-over session is kept across runs.
        error = null;
    }

    @Override
    protected void onError(Throwable ex) {
        error = ex;
    }

}
