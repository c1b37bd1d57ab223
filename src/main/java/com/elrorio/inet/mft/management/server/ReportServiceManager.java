/*
 * Manages the report scheduling service and answers three client messages about reports. Through
 * the inherited descriptor flow, onSet and onGet convert between ReportServiceDescriptor and
 * ReportScheduler. Each session dispatch binds the get, store and delete report messages and
 * registers their assemblers. Each message handler resolves the domain by name, dispatches a
 * report event, and replies on the same session with the message's id. Store and delete, and each
 * completed report, call registerService for the domain with ReportScheduler. Most handlers are
 * synchronized on this manager, so their calls into shared state do not interleave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCancelEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.audit.reporting.ReportRequestEvent;
import com.elrorio.inet.mft.audit.reporting.ReportScheduler;
import com.elrorio.inet.mft.audit.reporting.ReportsQueryEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ReportServiceManager extends AbstractServiceHandler implements ServiceEventHandler4, ReportCompletedHandler, MessageHandler3, GetReportsMsg.Handler, StoreReportMsg.Handler, DeleteReportMsg.Handler {

    /**
     * Four assemblers covering the three request messages and the ReportsMsg reply.
     * handle(DispatchEvent) registers them on every session.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    /**
     * Five warning or error texts chosen by index: 0 store failure, 1 get failure, 2
     * completed-report failure, 3 onSet failure, 4 delete failure.
     */
    private static final String[] logMessages;

    // decodes the obfuscated messages
    static {
        char[] first = "".toCharArray();
        if (first.length == 1) {
            first[0] ^= 73;
        }
        int firstLength = first.length;
        for (int i = 0; i < firstLength; ++i) {
            first[i] = (char)(first[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 73 : 116) : 110) : 30) : 21));
        }
        String message0 = new String(first).intern();
        char[] second = "".toCharArray();
        if (second.length == 1) {
            second[0] ^= 73;
        }
        int secondLength = second.length;
        for (int i = 0; i < secondLength; ++i) {
            second[i] = (char)(second[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 73 : 116) : 110) : 30) : 21));
        }
        String message1 = new String(second).intern();
        char[] third = "".toCharArray();
        if (third.length == 1) {
            third[0] ^= 73;
        }
        int thirdLength = third.length;
        for (int i = 0; i < thirdLength; ++i) {
            third[i] = (char)(third[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 73 : 116) : 110) : 30) : 21));
        }
        String message2 = new String(third).intern();
        char[] fourth = "".toCharArray();
        if (fourth.length == 1) {
            fourth[0] ^= 73;
        }
        int fourthLength = fourth.length;
        for (int i = 0; i < fourthLength; ++i) {
            fourth[i] = (char)(fourth[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 73 : 116) : 110) : 30) : 21));
        }
        String message3 = new String(fourth).intern();
        char[] fifth = "".toCharArray();
        if (fifth.length == 1) {
            fifth[0] ^= 73;
        }
        int fifthLength = fifth.length;
        for (int i = 0; i < fifthLength; ++i) {
            fifth[i] = (char)(fifth[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 73 : 116) : 110) : 30) : 21));
        }
        String message4 = new String(fifth).intern();
        logMessages = new String[]{message0, message1, message2, message3, message4};
        // Assemblers are created once at class load and shared by every session they are
        // registered on.
        assemblers = new ManagerMsgAssembler[]{new GetReportsMsg.Assembler(), new ReportsMsg.Assembler(), new StoreReportMsg.Assembler(), new DeleteReportMsg.Assembler()};
    }

    public ReportServiceManager(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        // Binds the inherited events plus ServiceMessageEvent and DispatchEvent through this
        // class's override.
        this.bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 serviceRequestEvent3) {
        // Descriptors of other types leave the event untouched for their own handlers.
        if (!this.isSupported(serviceRequestEvent3.getDescriptor())) {
            return;
        }
        try {
            // Permission is checked before the scheduler is built, so a denied request creates no
            // ReportScheduler.
            this.checkAccess(serviceRequestEvent3, ReportScheduler.class);
            ReportServiceDescriptor reportServiceDescriptor = (ReportServiceDescriptor)serviceRequestEvent3.getDescriptor();
            // The whole descriptor goes to the scheduler constructor, which takes the domain and
            // the report configuration together.
            ReportScheduler reportScheduler = new ReportScheduler(serviceRequestEvent3.getDomain(), reportServiceDescriptor);
            serviceRequestEvent3.setService(reportScheduler);
        }
        catch (PermissionException permissionException) {
            serviceRequestEvent3.setFailure(new PermissionDeniedResult());
        }
        catch (Throwable throwable) {
            // Non-permission failures are logged with message 3 and returned as
            // ManagementException.
            this.logger2.log(Level.WARNING, logMessages[3], throwable);
            serviceRequestEvent3.setFailure(new ManagementException(throwable));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 serviceRequestEvent2) {
        if (!this.isSupportedBean(serviceRequestEvent2.getTarget())) {
            return;
        }
        ReportScheduler reportScheduler = (ReportScheduler)serviceRequestEvent2.getTarget();
        // Starts from an empty descriptor that fillReports populates from the scheduler's current
        // reports.
        ReportServiceDescriptor reportServiceDescriptor = new ReportServiceDescriptor();
        reportScheduler.fillReports(reportServiceDescriptor);
        serviceRequestEvent2.setDescriptor(reportServiceDescriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest serviceAccessRequest) {
        this.enforceDenial(serviceAccessRequest, ReportServiceDescriptor.class, ReportScheduler.class);
    }

    public synchronized void handle(ServiceMessageEvent serviceMessageEvent) {
        // Binds ReportCompletedEvent on each service message, so a completed report reaches
        // onReportCompleted.
        serviceMessageEvent.getMessage().bind(ReportCompletedEvent.class, this);
    }

    public synchronized void onReportCompleted(ReportCompletedEvent reportCompletedEvent) {
        try {
            // Registers ReportScheduler again for the completed report's domain. A failure is only
            // logged with message 2, since there is no requester here to answer.
            this.registerService(reportCompletedEvent.getDomain(), ReportScheduler.class);
        }
        catch (Exception exception) {
            this.logger2.log(Level.WARNING, logMessages[2], exception);
        }
    }

    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();
        session.bind(GetReportsMsg.class, this);
        session.bind(StoreReportMsg.class, this);
        session.bind(DeleteReportMsg.class, this);
        // Registration makes the session able to handle the four report message types, including
        // the ReportsMsg reply sent by handle(GetReportsMsg).
        this.registerAssemblers(session, assemblers);
    }

    public synchronized void handle(GetReportsMsg getReportsMsg) {
        try {
            // An unknown domain name raises ServiceNotFoundException. That catch must stay ahead
            // of the general Exception catch and answers with a blank error.
            Domain domain = this.getByName(getReportsMsg.getDomainName());
            ReportsQueryEvent reportsQueryEvent = new ReportsQueryEvent(domain);
            // dispatch returns the query event, and the reports its handlers gathered are read
            // from it.
            Report[] reports = reportsQueryEvent.dispatch().getReports();
            // Reusing the request id lets the client match this reply to its GetReportsMsg.
            ReportsMsg reportsMsg = new ReportsMsg(getReportsMsg.getSession(), getReportsMsg.getId(), reports);
            reportsMsg.send();
        }
        catch (ServiceNotFoundException serviceNotFoundException) {
            this.sendBlankError(getReportsMsg.getSession(), getReportsMsg.getId());
        }
        catch (Exception exception) {
            // Any other failure is reported to the client with message 1 rather than logged.
            this.sendError(getReportsMsg.getSession(), getReportsMsg.getId(), logMessages[1], "");
        }
        finally {
            // Runs on success and on every caught failure, so the message is always marked
            // handled.
            getReportsMsg.setHandled();
        }
    }

    public synchronized void handle(StoreReportMsg storeReportMsg) {
        try {
            Domain domain = this.getByName(storeReportMsg.getDomainName());
            ReportRequestEvent reportRequestEvent = new ReportRequestEvent(domain, storeReportMsg.getReport());
            // The request event is dispatched before registerService. If registerService throws,
            // the client gets an error even though the request was already dispatched.
            reportRequestEvent.dispatch();
            this.registerService(domain, ReportScheduler.class);
            // OK is sent only after both the dispatch and the registration complete without an
            // exception.
            this.sendOk(storeReportMsg.getSession(), storeReportMsg.getId());
        }
        catch (ServiceNotFoundException serviceNotFoundException) {
            this.sendBlankError(storeReportMsg.getSession(), storeReportMsg.getId());
        }
        catch (Exception exception) {
            this.sendError(storeReportMsg.getSession(), storeReportMsg.getId(), logMessages[0], "");
        }
        finally {
            storeReportMsg.setHandled();
        }
    }

    public synchronized void handle(DeleteReportMsg deleteReportMsg) {
        try {
            Domain domain = this.getByName(deleteReportMsg.getDomainName());
            ReportCancelEvent reportCancelEvent = new ReportCancelEvent(domain, deleteReportMsg.getReportName());
            // Cancellation is dispatched first, then the scheduler is registered again for the
            // domain, mirroring the store path.
            reportCancelEvent.dispatch();
            this.registerService(domain, ReportScheduler.class);
            this.sendOk(deleteReportMsg.getSession(), deleteReportMsg.getId());
        }
        catch (ServiceNotFoundException serviceNotFoundException) {
            this.sendBlankError(deleteReportMsg.getSession(), deleteReportMsg.getId());
        }
        catch (Exception exception) {
            // Failures other than an unknown domain answer with message 4.
            this.sendError(deleteReportMsg.getSession(), deleteReportMsg.getId(), logMessages[4], "");
        }
        finally {
            // The finally block marks the delete message handled on every path.
            deleteReportMsg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        this.context.bind(ServiceMessageEvent.class, this);
        this.context.bind(DispatchEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Only the exact ReportServiceDescriptor class is accepted.
        return ReportServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedBean(Startable startable) {
        return ReportScheduler.class.equals(startable.getClass());
    }
}
