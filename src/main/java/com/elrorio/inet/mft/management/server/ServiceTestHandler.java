/*
 * Answers management requests that test a service configuration without keeping it. For the
 * authentication, datastore and log tests it builds a throwaway Domain, creates the described
 * service through a ServiceRequestEvent3, exercises it and replies ok or error with the request
 * id. The domain is destroyed in finally. Resource tests instead create and immediately close a
 * resource through a CreateResourceRequest. The constructor binds to DispatchEvent, and each
 * dispatched session then gets the four test handlers and their assemblers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.audit.logging.LogTestEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreTestEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;

import java.util.logging.Level;

public class ServiceTestHandler extends AbstractManagerHandler implements DispatchEventHandler,
        TestAuthenticationServiceMsg.Handler, TestDatastoreServiceMsg.Handler,
        TestLogServiceMsg.Handler, TestResourceMsg.Handler {

    /**
     * Shared by every session in handle(DispatchEvent); filled once in the static block.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    static {
        assemblers = new ManagerMsgAssembler[]{new TestAuthenticationServiceMsg.Assembler(),
                new TestDatastoreServiceMsg.Assembler(), new TestLogServiceMsg.Assembler(),
                new TestResourceMsg.Assembler()};
    }

    /**
     * Binds only to DispatchEvent; the message handlers are attached per session later.
     */
    public ServiceTestHandler(EventContext context) {
        super(context);

        logger.log(Level.INFO, strings[4]);

        this.context.bind(DispatchEvent.class, this);
    }

    public void handle(DispatchEvent event) {

        Session session = event.getSource();

        session.bind(TestAuthenticationServiceMsg.class, this);
        session.bind(TestDatastoreServiceMsg.class, this);
        session.bind(TestLogServiceMsg.class, this);
        session.bind(TestResourceMsg.class, this);

        registerAssemblers(session, assemblers);

    }

    /**
     * A failed authenticate is reported with its own message and empty detail, without logging.
     * Failures in creating the service fall to the outer catch, where they are logged. The
     * credentials include the session's remote address and the domain name.
     */
    public void handle(TestAuthenticationServiceMsg msg) {

        Domain domain = new Domain("", "");

        try {

            AuthenticationService service =
                    (AuthenticationService) createService(domain, msg.getDescriptor());

            try {

                service.authenticate(
                        new Credentials(msg.getLogin(), msg.getPassword(),
                                msg.getSession().getConnection().getRemoteAddress(), domain.getName())
                );

                sendOk(msg.getSession(), msg.getId());

            } catch (Exception e) {
                sendError(msg.getSession(), msg.getId(), strings[5], "");
            }

        } catch (Throwable t) {

            logger.log(Level.WARNING, strings[0], t);
            sendError(msg.getSession(), msg.getId(), strings[1], t);

        } finally {

            domain.destroy();
            msg.setHandled();
        }
    }

    /**
     * The service is created before domain.start, and then DatastoreTestEvent exercises it. A
     * HandleException from that event gets its own error reply without logging.
     */
    public void handle(TestDatastoreServiceMsg msg) {

        Domain domain = new Domain("", "");

        try {

            createService(domain, msg.getDescriptor());
            domain.start();
            new DatastoreTestEvent(domain).fire();
            sendOk(msg.getSession(), msg.getId());

        } catch (HandleException e) {
            sendError(msg.getSession(), msg.getId(), strings[2], e);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            sendError(msg.getSession(), msg.getId(), strings[1], t);
        } finally {

            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestLogServiceMsg msg) {

        Domain domain = new Domain("", "");

        try {

            // Unlike the datastore test, the domain is started before the service is created here.
            domain.start();

            Startable service = createService(domain, msg.getDescriptor());

            new LogTestEvent(domain).fire();

            sendOk(msg.getSession(), msg.getId());

            // The service is stopped only after the ok reply is sent.
            service.stop();

        } catch (HandleException e) {

            sendError(msg.getSession(), msg.getId(), strings[3], e);

        } catch (Throwable t) {

            logger.log(Level.WARNING, strings[0], t);
            sendError(msg.getSession(), msg.getId(), strings[1], t);

        } finally {
            domain.destroy();
            msg.setHandled();
        }
    }

    /**
     * Only CreationException is answered with an error. Any other exception still marks the
     * message handled in finally, then propagates to the caller with no reply.
     */
    public void handle(TestResourceMsg msg) {

        try {

            // The resource is closed straight away because the test only checks that it can be
            // created.
            new CreateResourceRequest(context, msg.getDescriptor()).fire().getResource().close();

            sendOk(msg.getSession(), msg.getId());

        } catch (CreateResourceRequest.CreationException e) {
            sendError(msg.getSession(), msg.getId(), strings[1], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Requests the service with no extra configurations and a false flag. A failed request
     * surfaces as ManagementException from execute.
     */
    private Startable createService(Domain domain, ServiceDescriptor descriptor)
            throws ManagementException {

        return new ServiceRequestEvent3(
                context, domain, descriptor, new Configuration[0], false
        ).execute().getService();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString(char[] chars) {
        // The key cycles with the index modulo 5, with a default for the fifth position. Running
        // the loop twice returns the input.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key = 6;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
