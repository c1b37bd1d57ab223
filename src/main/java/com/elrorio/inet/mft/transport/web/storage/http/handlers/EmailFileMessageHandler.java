/*
 * Lets a signed-in user share virtual file system paths by mail. The selected paths become stored
 * download descriptors with random ids and expiry dates. The handler then either sends a
 * notification containing links or returns the message text as plain output. The dispatch handler
 * binds this object to three message types on the session. Sending and generating validate input,
 * build descriptors through createDescriptors and newDescriptor, format the body with
 * createMessageBody and persist descriptors in the repository. The download handler later resolves
 * an id from that repository, puts the sharer's account on the session and streams the file, so
 * the repository is the state shared by both sides.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.MD5MessageDigest;
import com.elrorio.inet.BinaryTransferStrategy;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ValueEvent;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.managedtransfer.ServiceNotificationEvent;
import com.elrorio.inet.managedtransfer.PermissionCheckRequest;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance handles the send, generate and download message types; per-request data all comes
 * from the message, while the repository and event context live as long as the instance.
 */
@SuppressWarnings("unchecked")
public class EmailFileMessageHandler extends AbstractMessageHandler implements EmailFileMsg.Handler, EmailFileDownloadMsg.Handler, EmailFileGenerateMsg.Handler {

    /**
     * View names, session option keys, configuration keys and log texts referenced by index below;
     * filled once at class load through decodeString, so each index must match its entry in the
     * static block.
     */
    private static final String[] strings = new String[26];

    static {
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
        strings[3] = decodeString(toCharArrayXor(""));
        strings[4] = decodeString(toCharArrayXor(""));
        strings[5] = decodeString(toCharArrayXor(""));
        strings[6] = decodeString(toCharArrayXor(""));
        strings[7] = decodeString(toCharArrayXor(""));
        strings[8] = decodeString(toCharArrayXor(""));
        strings[9] = decodeString(toCharArrayXor(""));
        strings[10] = decodeString(toCharArrayXor(""));
        strings[11] = decodeString(toCharArrayXor(""));
        strings[12] = decodeString(toCharArrayXor(""));
        strings[13] = decodeString(toCharArrayXor(""));
        strings[14] = decodeString(toCharArrayXor(""));
        strings[15] = decodeString(toCharArrayXor(""));
        strings[16] = decodeString(toCharArrayXor(""));
        strings[17] = decodeString(toCharArrayXor(""));
        strings[18] = decodeString(toCharArrayXor(""));
        strings[19] = decodeString(toCharArrayXor(""));
        strings[20] = decodeString(toCharArrayXor(""));
        strings[21] = decodeString(toCharArrayXor(""));
        strings[22] = decodeString(toCharArrayXor(""));
        strings[23] = decodeString(toCharArrayXor(""));
        strings[24] = decodeString(toCharArrayXor(""));
        strings[25] = decodeString(toCharArrayXor(""));
    }

    private static final String CT_APPLICATION_OCTET_STREAM = decodeString(toCharArrayXor(""));

    private static final String PARAM_SEND = decodeString(toCharArrayXor(""));

    private static final String HEADER_CONTENT_DISPOSITION = decodeString(toCharArrayXor(""));

    private static final String ERROR_EMPTY_FILENAME = decodeString(toCharArrayXor(""));

    private static final String ERROR_INVALID_TO_ADDRESS = decodeString(toCharArrayXor(""));

    private static final String ERROR_INVALID_RECIPIENT_ADDRESS = decodeString(toCharArrayXor(""));

    private static final String ERROR_INVALID_FROM_ADDRESS = decodeString(toCharArrayXor(""));

    private static final String ERROR_INVALID_SUBJECT = decodeString(toCharArrayXor(""));

    private static final String ERROR_ADHOC_TRANSFER_DISABLED = decodeString(toCharArrayXor(""));

    private static final String ERROR_SEND_MSG = decodeString(toCharArrayXor(""));

    private static final String ERROR_GENERATE_MSG = decodeString(toCharArrayXor(""));

    /**
     * Days a link stays valid when the expires parameter is absent or not an integer; see
     * getExpires.
     */
    private static final int DEFAULT_EXPIRES_DAYS = 5;

    private static final String USERNAME_PATTERN = decodeString(toCharArrayXor(""));

    private static final String DEFAULT_PREBODY = decodeString(toCharArrayXor(""));

    private static final String DEFAULT_SUBJECT = decodeString(toCharArrayXor(""));

    /**
     * One generator shared by every descriptor id this class creates.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Context for every ValueEvent configuration lookup and for the notification and sender-name
     * events.
     */
    private final EventContext eventContext;

    /**
     * Holds every descriptor created by sending or generating; the download handler reads it back
     * by id, which is the only link between the two sides.
     */
    private final EmailFileRepository repository;

    /**
     * Fails fast on a null context; the repository is built from the data file here, and any
     * IOException it raises stops construction.
     */
    public EmailFileMessageHandler(EventContext eventContext, DataFile dataFile) throws IOException {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.repository = new EmailFileRepository(dataFile);
    }

    /**
     * The send and generate message classes are stored as session options under their keys and
     * bound to this instance, while the download message is only bound.
     */
    public void handle(DispatchEvent e) {
        Session session = e.getSource();

        session.setOption(PARAM_SEND, EmailFileMsg.class);
        session.bind(EmailFileMsg.class, this);
        session.setOption(strings[2], EmailFileGenerateMsg.class);
        session.bind(EmailFileGenerateMsg.class, this);
        session.bind(EmailFileDownloadMsg.class, this);
    }

    /**
     * A request that is not a submit just renders the compose form, prefilled by createView, and
     * ends there.
     */
    public void handle(EmailFileMsg msg) {
        if (!isSendEmail(msg.getRequestContext())) {
            createView(strings[17], msg).render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        String[] pathes = msg.getPathes();
        String fromAddress = getFromAddress(msg);
        String[] toAddresses = msg.getToAddresses();
        String subject = getSubject(msg);
        ResponseResult result = msg.getResult();

        View view;
        // Only a missing path array is rejected here; this error view receives the result object
        // alone.
        if (pathes == null) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            view = new JstlView(strings[16]).addObject(result);
            view.render(msg.getRequest(), msg.getResponse());
        } else {
            // When breakFlag is false, the first failing check records its error key and leaves
            // the block, so no mail is sent and only that key is reported.
            validation:
            {
                if (!isValidEmails(toAddresses)) {
                    result.setErrorKey(ERROR_INVALID_TO_ADDRESS);
                    if (!breakFlag) break validation;
                }
                if (!isValidEmail(fromAddress)) {
                    result.setErrorKey(ERROR_INVALID_FROM_ADDRESS);
                    if (!breakFlag) break validation;
                }
                if (!StringTools.isValidString(subject)) {
                    result.setErrorKey(ERROR_INVALID_SUBJECT);
                    if (!breakFlag) break validation;
                }
                if (isEmailFileDenied(msg.getSession())) {
                    result.setErrorKey(ERROR_ADHOC_TRANSFER_DISABLED);
                    if (!breakFlag) break validation;
                }

                // Each recipient gets its own sendEmail call, which builds a separate set of
                // descriptors and ids per address; a failure for one recipient is caught inside
                // sendEmail and only marks the result.
                for (int i = 0; i < toAddresses.length; i++) {
                    sendEmail(msg, fromAddress, toAddresses[i], subject);
                    if (breakFlag) break;
                }
            }

            // An error key set by any check or any sendEmail call sends the user back to the form
            // view with their input, instead of the confirmation view.
            if (result.isSuccess()) {
                view = new JstlView(strings[14]);
                view.render(msg.getRequest(), msg.getResponse());
                if (breakFlag) createView(strings[15], msg).render(msg.getRequest(), msg.getResponse());
            } else {
                createView(strings[15], msg).render(msg.getRequest(), msg.getResponse());
            }
        }
        msg.setHandled();
    }

    /**
     * Same validation as sending, but the result is returned as plain text instead of mailed:
     * either the generated body with links, or the localized message for the error key and its
     * parameters.
     */
    public void handle(EmailFileGenerateMsg msg) {
        ResponseResult result = msg.getResult();
        String[] pathes = msg.getPathes();
        String recipient = msg.getRecipient();

        validation:
        {
            // Unlike the send handler, an empty path array is rejected here as well as a missing
            // one.
            if (pathes == null || pathes.length == 0) {
                result.setErrorKey(ERROR_EMPTY_FILENAME);
                if (!breakFlag) break validation;
            }

            if (!isValidEmail(recipient)) {
                result.setErrorKey(ERROR_INVALID_RECIPIENT_ADDRESS);
                if (!breakFlag) break validation;
            }

            if (isEmailFileDenied(msg.getSession())) {
                result.setErrorKey(ERROR_ADHOC_TRANSFER_DISABLED);
            }
        }

        String body;
        // generateEmail stores descriptors but dispatches no notification or sent events, and it
        // records its own error key if it fails.
        if (result.isSuccess()) body = generateEmail(msg);
        else body = msg.getRequestContext().getMessage(result.getKey(), result.getParams());

        new PlainTextView(body).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EmailFileDownloadMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        String id = msg.getId();

        // A blank or missing id is answered with 404 and no body.
        if (!StringTools.isValidString(id)) {
            msg.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
            msg.setHandled();
            return;
        }

        EmailFileDescriptor descriptor = repository.get(id);
        // A link is refused when unknown, past its expiration date, or requested over a different
        // scheme than the one recorded at creation, e.g. an id made over https and opened over
        // http.
        if (descriptor == null || descriptor.isExpired() || !request.getScheme().equals(descriptor.getScheme())) {
            new JstlView(strings[13]).render(request, msg.getResponse());
            if (!breakFlag) {
                msg.setHandled();
                return;
            }
        }

        Domain domain = (Domain) msg.getDomain();
        // The account is looked up from the login saved in the descriptor and placed under the
        // same session option that getFromAddress and createMessageBody read.
        Account account = new AccountLookupEvent(domain, descriptor.getLogin()).dispatch().getAccount();
        session.setOption(strings[6], account);
        download(session, msg.getResponse(), descriptor);
        msg.setHandled();
    }

    /**
     * The sender is chosen in order: the address typed in the form, the session account's email
     * address, then the name returned by a PermissionCheckRequest dispatch.
     */
    private String getFromAddress(EmailFileMsg msg) {
        String fromAddress = msg.getFromAddress();
        if (StringTools.isValidString(fromAddress)) {
            return fromAddress;
        }
        Account account = (Account)msg.getSession().getOption(strings[6]);
        String email = account.getEmailAddress();

        if (StringTools.isValidString(email)) {
            return email;
        }

        PermissionCheckRequest e = new PermissionCheckRequest(eventContext);
        return e.dispatch().getName();
    }

    /**
     * A blank subject falls back to a configured value and then to DEFAULT_SUBJECT.
     */
    private String getSubject(EmailFileMsg msg) {
        if (StringTools.isValidString(msg.getSubject())) {
            return msg.getSubject();
        }
        ValueEvent e = new ValueEvent(eventContext, strings[0]);
        return e.dispatch().getValueOr(DEFAULT_SUBJECT);
    }

    /**
     * Both conditions are needed; a GET, or a POST without the send parameter, only redisplays the
     * form.
     */
    private boolean isSendEmail(RequestContext context) {
        return context.isPostMethod() && context.getParameter(PARAM_SEND) != null;
    }

    /**
     * An empty list counts as invalid so a send always has a recipient; any single bad address
     * rejects the whole list.
     */
    private boolean isValidEmails(String[] emails) {
        if (emails.length == 0) {
            return false;
        }

        for (int i = 0; i < emails.length; i++) {
            if (!isValidEmail(emails[i])) {
                return false;
            }

            if (breakFlag) break;
        }

        return true;
    }

    /**
     * Null is rejected before constructing EmailAddress, which performs the actual syntax check.
     */
    private boolean isValidEmail(String email) {
        return email != null && new EmailAddress(email).isValid();
    }

    /**
     * Counts calendar days from the current moment; for example expires "3" gives the same time of
     * day three days later.
     */
    private Date getExpirationDate(String expires) {
        Calendar expirationDate = Calendar.getInstance();
        expirationDate.setTime(new Date());
        expirationDate.add(Calendar.DATE, getExpires(expires));
        return expirationDate.getTime();
    }

    /**
     * String.valueOf turns null into the text "null", which fails to parse like any non-numeric
     * text, so both give DEFAULT_EXPIRES_DAYS; e.g. "10" gives 10, while "" or "ten" gives 5.
     */
    private int getExpires(String expires) {
        try {
            return Integer.parseInt(String.valueOf(expires));
        } catch (NumberFormatException e) {
            return DEFAULT_EXPIRES_DAYS;
        }
    }

    /**
     * Handles one recipient: builds descriptors and body, sends the notification, then fires
     * events and saves descriptors. Any exception is logged and becomes ERROR_SEND_MSG instead of
     * escaping, so the caller's loop can go on to the next recipient.
     */
    private void sendEmail(EmailFileMsg msg, String fromAddress, String recipient, String subject) {
        Session session = msg.getSession();
        ResponseResult result = msg.getResult();

        try {
            Date expirationDate = getExpirationDate(msg.getExpires());
            FileSystem fileSystem = getVFS(session);
            EmailFileDescriptor[] descriptors = createDescriptors(session, msg.getRequest(), fileSystem, msg.getPathes(), expirationDate, recipient);
            String messageBody = createMessageBody(msg.getBody(), descriptors, msg.getRequestContext(), session, msg.getDomain());

            ServiceNotificationEvent e = new ServiceNotificationEvent(eventContext, fromAddress, recipient, subject, messageBody);
            // dispatchOrFail must return before anything is fired or stored, so links are only
            // persisted for a message that was handed off.
            e.dispatchOrFail();

            fireFilesSentEvents(session, fileSystem, descriptors);
            storeDescriptors(descriptors);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[12], e);
            result.setErrorKey(ERROR_SEND_MSG);
        }
    }

    /**
     * Same descriptor and body building as sendEmail, minus the notification and sent events; on
     * failure the error is logged, ERROR_GENERATE_MSG is set and null is returned.
     */
    private String generateEmail(EmailFileGenerateMsg msg) {
        Session session = msg.getSession();
        ResponseResult result = msg.getResult();
        String messageBody = null;

        try {
            Date expirationDate = getExpirationDate(msg.getExpires());
            FileSystem fileSystem = getVFS(session);
            EmailFileDescriptor[] descriptors = createDescriptors(session, msg.getRequest(), fileSystem, msg.getPathes(), expirationDate, msg.getRecipient());

            messageBody = createMessageBody(msg.getBody(), descriptors, msg.getRequestContext(), session, msg.getDomain());
            // Stored only after the body was formatted, so a formatting failure leaves no unused
            // descriptors behind.
            storeDescriptors(descriptors);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[3], e);
            result.setErrorKey(ERROR_GENERATE_MSG);
        }
        return messageBody;
    }

    /**
     * Streams the file behind a descriptor as an attachment; any failure, including a refused
     * permission check, is logged and answered with status 500.
     */
    private void download(Session session, HttpServletResponse response, EmailFileDescriptor descriptor) {
        try {
            VirtualFile virtualFile = descriptor.asFile(session);

            // Permission is checked again at download time, not only when the descriptor was made.
            checkOperationPermission(session, virtualFile);

            InputStream stream = virtualFile.getInputStream(0L);
            OutputStream out = response.getOutputStream();

            Transfer strategy = new BinaryTransferStrategy();

            // The listener counts transferred bytes; that count, not the file length, is what the
            // retrieved event reports.
            DownloadListener downloadListener = new DownloadListener(session, getAccount(session), virtualFile);

            // Reset discards anything already buffered in the response; setHeaders must run after
            // it, or its headers would be cleared too.
            response.reset();
            setHeaders(response, virtualFile);

            strategy.transfer(stream, out, downloadListener);
            out.flush();

            // Fired only after the whole copy and flush succeeded.
            fireFileRetrievedEvent(session, virtualFile, downloadListener, descriptor);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[9], e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Each descriptor path is resolved again; a PathNotFoundException here escapes to sendEmail's
     * catch, while errors inside fireFileSentEvent are logged per file and do not stop the loop.
     */
    private void fireFilesSentEvents(Session session, FileSystem fileSystem, EmailFileDescriptor[] descriptors) throws PathNotFoundException {
        for (int i = 0; i < descriptors.length; i++) {
            EmailFileDescriptor d = descriptors[i];
            VirtualFile file = fileSystem.getFile(d.getPath());
            fireFileSentEvent(session, file, d);
            if (breakFlag) break;
        }
    }

    private void fireFileSentEvent(Session session, VirtualFile file, EmailFileDescriptor descriptor) {
        try {
            // The domain is taken two context levels above the session.
            Domain domain = (Domain)session.getEnclosedContext().getEnclosedContext();
            Account account = new AccountLookupEvent(domain, descriptor.getLogin()).dispatch().getAccount();

            // Reports the file's current length and the recipient saved in the descriptor.
            EmailFileSentEvent event = new EmailFileSentEvent(domain, session.getSessionInfo(), account, file, file.getLength(), descriptor.getRecipient());
            event.fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[11], e);
        }
    }

    private void fireFileRetrievedEvent(Session session, VirtualFile file, DownloadListener downloadListener, EmailFileDescriptor descriptor) {
        try {
            Domain domain = (Domain)session.getEnclosedContext().getEnclosedContext();
            Account account = new AccountLookupEvent(domain, descriptor.getLogin()).dispatch().getAccount();
            EmailFileRetrievedEvent event = new EmailFileRetrievedEvent(domain, session.getSessionInfo(), account, file, downloadListener.getTotalBytes(), descriptor.getRecipient());
            event.fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);
        }
    }

    private String getParent(VirtualFile file) {
        // Parent of the internal path, followed by the path separator.
        return PathUtils.parentOf(file.getInternalPath()) + PathUtils.separator();
    }

    private String getLocalPath(VirtualFile file) {
        // Only local files have a real path; any other file yields an empty string.
        return isLocal(file) ? ((LocalVirtualFile)file).getRealPath() : "";
    }

    private boolean isLocal(VirtualFile file) {
        return file instanceof LocalVirtualFile;
    }

    private void storeDescriptors(EmailFileDescriptor[] descriptors) throws IOException {
        // Adds the new descriptors and then persists the repository; an IOException propagates to
        // the caller's catch, which reports the operation as failed.
        repository.addAll(descriptors);
        repository.store();
    }

    /**
     * Builds the model for the compose and error forms by echoing the submitted fields back.
     * Sender and subject use the same fallbacks as sending, and expiry is shown as parsed days, so
     * a redisplayed form shows the values that would be applied.
     */
    private View createView(String viewName, EmailFileMsg msg) {
        View view = new JstlView(viewName);
        view.addObject(msg.getResult());
        view.addObject(strings[22], msg.getToAddresses());
        view.addObject(strings[20], getFromAddress(msg));
        view.addObject(strings[18], getSubject(msg));
        view.addObject(strings[19], msg.getBody() != null ? msg.getBody() : "");
        view.addObject(strings[21], new Integer(getExpires(msg.getExpires())));
        view.addObject(strings[23], getPathesPreview(msg));
        view.addObject(strings[24], msg.getPathes());
        return view;
    }

    /**
     * A preview failure must not stop the form from rendering, so it is logged and replaced with
     * an empty list.
     */
    private List getPathesPreview(EmailFileMsg msg) {
        try {
            FileSystem fileSystem = getVFS(msg.getSession());
            return getPathFiles(msg.getPathes(), fileSystem);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[10], e);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Link host and port come from configured values when present, otherwise from the incoming
     * request; for example a request to port 8443 with no configured port gives 8443.
     */
    private String createMessageBody(String messageBody, EmailFileDescriptor[] descriptors, RequestContext context, Session session, Domain domain) throws HandleException {
        HttpServletRequest request = context.getRequest();
        Account account = (Account)session.getOption(strings[6]);

        ValueEvent event = new ValueEvent(eventContext, strings[4]);
        String server = event.dispatch().getValueOr(request.getServerName());

        event = new ValueEvent(eventContext, strings[5]);
        // A configured port that is not an integer makes parseInt throw, which sendEmail or
        // generateEmail catches as a failed operation.
        int port = Integer.parseInt(event.dispatch().getValueOr(Integer.toString(request.getServerPort())));

        // The account's username is preferred, with the login as fallback, for substitution into
        // the configured or default text placed before the body.
        String username = StringTools.isValidString(account.getUsername()) ? account.getUsername() : account.getLogin();
        event = new ValueEvent(eventContext, strings[7]);
        // replaceAll treats USERNAME_PATTERN as a regular expression and the username as a
        // replacement string.
        String prebody = event.dispatch().getValueOr(DEFAULT_PREBODY).replaceAll(USERNAME_PATTERN, username);

        // EmailFormat combines server, port, context path and prefix text with the user's own body
        // and the descriptors to produce the final message.
        return new EmailFormat(server, port, context.getContextPath(), prebody).format(messageBody, descriptors, domain);
    }

    private void checkOperationPermission(Session session, VirtualFile file) throws PermissionException {
        // The method declares PermissionException for a refusal raised while the PositionEvent is
        // dispatched.
        PositionEvent e = new PositionEvent(session, getAccount(session), file);
        e.dispatch();
    }

    /**
     * Expands directories recursively through list, so a folder stands for the files below it;
     * e.g. "/docs" holding a.txt and sub/b.txt yields "/docs/a.txt" and "/docs/sub/b.txt", in
     * listing order.
     */
    private List getPathFiles(String[] pathes, FileSystem fileSystem) throws Exception {
        List files = new ArrayList();
        for (int i = 0; i < pathes.length; i++) {
            VirtualFile file = fileSystem.getFile(pathes[i]);
            if (file.isDirectory()) {
                files.addAll(getPathFiles(list(file), fileSystem));
                if (breakFlag) files.add(file.getInternalPath());
            } else {
                files.add(file.getInternalPath());
            }
            if (breakFlag) break;
        }
        return files;
    }

    /**
     * Follows getPathFiles but produces one descriptor per file; since newDescriptor checks every
     * file, one refused file throws and abandons the batch before anything is stored.
     */
    private EmailFileDescriptor[] createDescriptors(Session session, HttpServletRequest request, FileSystem fileSystem, String[] pathes, Date expirationDate, String recipient) throws Exception {
        List descriptors = new ArrayList();
        for (int i = 0; i < pathes.length; i++) {
            VirtualFile file = fileSystem.getFile(pathes[i]);
            if (file.isDirectory()) {
                EmailFileDescriptor[] dirDescriptors = createDescriptors(session, request, fileSystem, list(file), expirationDate, recipient);
                descriptors.addAll(Arrays.asList(dirDescriptors));
                if (breakFlag) descriptors.add(newDescriptor(session, request, file, expirationDate, recipient));
            } else {
                descriptors.add(newDescriptor(session, request, file, expirationDate, recipient));
            }
            if (breakFlag) break;
        }
        return (EmailFileDescriptor[])descriptors.toArray(new EmailFileDescriptor[descriptors.size()]);
    }

    /**
     * Turns a directory listing into child paths by resolving each entry name against the
     * directory's internal path.
     */
    private String[] list(VirtualFile directory) throws IOException {
        List paths = new ArrayList();
        FileInfo[] files = directory.list();
        for (int i = 0; i < files.length; i++) {
            paths.add(PathUtils.resolve(directory.getInternalPath(), files[i].getName()));
            if (breakFlag) break;
        }
        return (String[])paths.toArray(new String[paths.size()]);
    }

    private EmailFileDescriptor newDescriptor(Session session, HttpServletRequest request, VirtualFile file, Date expirationDate, String recipient) throws PermissionException {
        // Permission and security checks run before any field is set, so a descriptor is only
        // built for a file that passed both.
        checkOperationPermission(session, file);
        checkSecurity(file, request);

        // The sharer's login and password from the request's auth token are kept with the
        // descriptor; the download side reads the login back to look up the account.
        AuthToken authToken = getAuthToken(request);
        String descriptorId = createDescriptorId(authToken, file);

        EmailFileDescriptor descriptor = new EmailFileDescriptor(descriptorId);
        descriptor.setLogin(authToken.getUsername());
        descriptor.setPassword(authToken.getPassword());
        descriptor.setPath(file.getInternalPath());
        // Size and scheme are captured now; the scheme is compared with the download request's
        // scheme later.
        descriptor.setSize(file.getLength());
        descriptor.setExpirationDate(expirationDate);
        descriptor.setScheme(request.getScheme());
        descriptor.setRecipient(recipient);

        return descriptor;
    }

    private String createDescriptorId(AuthToken authToken, VirtualFile file) {
        // the random part keeps the download id from being guessed from user, path and time
        String source = authToken.getUsername() + file.getInternalPath() + System.currentTimeMillis() + RANDOM.nextLong();
        // The source text is passed through StringTools.encode with strings[25], and its 16-byte
        // MD5 digest is rendered by HexFormat with an empty separator to form the id used in
        // repository lookups.
        return HexFormat.formatData(new MD5MessageDigest().digest(StringTools.encode(source, strings[25])), "");
    }

    private void setHeaders(HttpServletResponse response, VirtualFile virtualFile) throws UnsupportedEncodingException {
        // Marks the response as a binary attachment named from the file's path, with the content
        // length set from the file length cast to int.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, strings[8] + virtualFile.getPath() + "");
        response.setContentLength((int)virtualFile.getLength());
    }
    /**
     * Applies an extra XOR with 111 only to one-character inputs; longer arrays pass to
     * decodeString unchanged.
     */
    private static char[] toCharArrayXor(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 111;
        }
        return c;
    }
    // Decodes an obfuscated string literal with a five-character repeating XOR key.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 111;
                    break;
            }
            c[i] ^= key;
        }
        // The array is modified in place before conversion, and intern returns the canonical
        // instance so equal constants share one String.
        return new String(c).intern();
    }
}
