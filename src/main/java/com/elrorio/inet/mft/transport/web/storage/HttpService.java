/*
 * Serves one domain's HTML web interface. The service binds itself to its domain's lifecycle
 * events and to the shared FrontController and DomainImageController event contexts, then answers
 * only requests that name its domain. Web requests are routed by command name: a login builds a
 * Session, copies the service's display settings into it and marks the HTTP session, and later
 * commands on a marked session become WebMsg objects built from a class found in the session's
 * options. Two email commands each run within a single request on their own short-lived session,
 * and two further handlers hand out the domain's language resources and icons. The constructor
 * binds everything and destroy unbinds it, while EventContext calls are forwarded to an inner
 * CommonEventContext.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.SessionEventNotice;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.AuthenticationException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.FileOperationException;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginAttemptEvent;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles several request types at once, each reached through the context it was bound to in the
 * constructor or in bindEvents; most handlers first compare the request's domain with this
 * service's domain.
 */
public class HttpService extends AbstractDomainService
        implements EventContext, DomainStartedListener, DomainStoppedListener, DomainListener, WebRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler {
    /**
     * Serves both as the fallback key into languages when a locale's language has no entry and as
     * the redirect target after a successful login.
     */
    private static final String DEFAULT_URL = "";

    /**
     * Method and scheme names are compared case-insensitively by isGetMethod, isPostMethod,
     * isHttpScheme and isHttpsScheme; these finals and the command names below are assigned in the
     * static initializer at the end of the class.
     */
    private static final String GET_METHOD;
    public static final String POST_METHOD;
    public static final String HTTP_SCHEME;
    private static final String HTTPS_SCHEME;
    /**
     * Command names are matched with equals in handle(WebRequest), so unlike the method and scheme
     * names they are case-sensitive; any other command goes to proccessSessionRequest.
     */
    private static final String LOGIN_CMD;
    private static final String DOWNLOAD_CMD;
    private static final String GENERATE_EMAIL_CMD;

    /**
     * Backs every EventContext method of this class; field initializers run after
     * super(senderEventContext) returns, so this reads the domain field as it stands by then.
     */
    private final EventContext impl = new CommonEventContext(domain);
    /**
     * Controls whether logins over each scheme are accepted; read by verifyCircumstances and
     * isAllowedScheme and written out again by export.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    /**
     * Copied into each Session made by createSession, along with the four show flags and
     * connectionTimeout, under option keys taken from decodedStrings.
     */
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final long connectionTimeout;
    /**
     * Keys are compared with the request locale's language code, and values are cast to
     * TaggedProperties in handle(GetDomainResourcesRequest), so a value of another type fails
     * there.
     */
    private final Map languages;
    /**
     * Keys are image names from GetDomainImageRequest, and values are cast to byte[] in its
     * handler.
     */
    private final Map icons;
    /**
     * May be null, in which case setupHttpSession stores no AutoLogoutToken.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;

    /**
     * Reads every setting from the importer once; the two maps are kept as the references the
     * importer returns. It then binds domain events and registers on the static controller
     * contexts until destroy unbinds them.
     */
    public HttpService(Domain senderEventContext, HttpService.Importer importer) {
        super(senderEventContext);
        this.httpAllowed = importer.getHttpAllowed();
        this.httpsAllowed = importer.getHttpsAllowed();
        redirectionUrl = importer.getRedirectionUrl();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        showButtonsShortcuts = importer.getShowButtonsShortcuts();
        showTransferType = importer.getShowTransferType();
        connectionTimeout = importer.getConnectionTimeout();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        autoLogoutTimeout = importer.getAutoLogoutTimeout();
        // decodedStrings is already filled here because the static initializer runs before any
        // instance is built.
        logger.log(Level.INFO, decodedStrings[19] + domain);
        // bindEvents is overridable and is called from the constructor, so a subclass override
        // would run before the subclass's own fields are initialised.
        bindEvents();
        // These contexts are static and shared by every HttpService instance; the domain-name
        // checks in the handlers stop instances from answering for each other's domains.
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }

    /**
     * Writes back only the two scheme flags, because Exporter has no setters for the other
     * imported settings.
     */
    public void export(HttpService.Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
    }

    /** The configuration that a service is made from. */
    public interface Importer {
        boolean getHttpAllowed();

        boolean getHttpsAllowed();

        String getRedirectionUrl();

        boolean getShowLoginInfo();

        boolean getShowAccountLink();

        boolean getShowButtonsShortcuts();

        boolean getShowTransferType();

        /**
         * Boxed into a Long session option by createSession.
         */
        long getConnectionTimeout();

        /** The domain's messages (TaggedProperties) by language. */
        Map getLanguages();

        /** The domain's images (byte arrays) by name. */
        Map getIcons();

        /**
         * Null means no auto-logout token is set up at login.
         */
        AutoLogoutTimeout getAutoLogoutTimeout();
    }

    /** Takes the configuration of a service. */
    public interface Exporter {
        void setHttpAllowed(boolean httpAllowed);

        void setHttpsAllowed(boolean httpsAllowed);
    }

    // EventContext routine
    public String getName() {
        // Each EventContext method from here down to removeOption forwards unchanged to impl, so
        // handlers bound on this service are held in that CommonEventContext.
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        impl.setEnclosedContext(enclosedContext);
    }

    public void bind(Class type, Object target, EventHandler handler) {
        impl.bind(type, target, handler);
    }

    public void bind(Class type, EventHandler handler) {
        impl.bind(type, handler);
    }

    public void unbind(Class type, Object target, EventHandler handler) {
        impl.unbind(type, target, handler);
    }

    public void unbind(Class type, EventHandler handler) {
        impl.unbind(type, handler);
    }

    public List getHandlers(Class type, Object target) {
        return impl.getHandlers(type, target);
    }

    public List getHandlers(Class type) {
        return impl.getHandlers(type);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(Object key) {
        return impl.getOption(key);
    }

    public void setOption(Object key, Object value) {
        impl.setOption(key, value);
    }

    public void removeOption(Object key) {
        impl.removeOption(key);
    }
    // EventContext routine

    public void handle(DomainStartedEvent event) {
        // Announces the service as started, using its toString text as the service name.
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    public void handle(DomainStoppedEvent event) {
        // ApplicationDisposer is fired before the stop notice, so its handlers have run by the
        // time ServiceStopEvent listeners are called.
        new ApplicationDisposer(this).fire();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    public void handle(DomainDestroyedEvent event) {
        // The event arrives through the enclosing context, which can carry events for other
        // domains, so only identity with this service's domain triggers destroy.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    public void handle(WebRequest request) {
        // Applet requests and requests for another domain return without setHandled, so other
        // handlers on the shared FrontController context can still take them.
        if (request.isAppletUi() || !domain.getName().equals(request.getDomain())) {
            return;
        }

        String cmdName = request.getRequestContext().getCommandName();
        // The three fixed commands are checked before the session test, so they work without a
        // logged-in HTTP session; login and the email generator each perform their own login.
        if (LOGIN_CMD.equals(cmdName)) {
            processLoginRequest(request);
            return;
        }

        if (DOWNLOAD_CMD.equals(cmdName)) {
            proccessDownloadRequest(request);
            return;
        }

        if (GENERATE_EMAIL_CMD.equals(cmdName)) {
            proccessGenerateEmailRequest(request);
            return;
        }

        // Any other command is handled only after a login on this service has marked the HTTP
        // session; otherwise the request is left unhandled.
        if (isCommandRequest(request)) {
            proccessSessionRequest(cmdName, request);
        }
    }

    public void handle(GetAllowedWebUiRequest request) {
        // No domain check is made, since this handler is bound on this service's own domain
        // context; isAllowedScheme decides from the scheme and the two allow flags.
        request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
    }

    public void handle(GetDomainResourcesRequest request) {
        if (request.isAppletUi() || !domain.getName().equals(request.getDomain())) {
            return;
        }

        // Example: a request whose locale language is "de" with no "de" entry falls back to the
        // DEFAULT_URL entry, and if that is missing too, null is passed to setResources.
        TaggedProperties resources = (TaggedProperties) languages.get(request.getLocale().getLanguage());
        if (resources == null) {
            resources = (TaggedProperties) languages.get(DEFAULT_URL);
        }
        request.setResources(resources);
    }

    public void handle(GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName())) {
            return;
        }

        // An unknown image name leaves the request's image data unset rather than clearing it.
        byte[] icon = (byte[]) icons.get(request.getImageName());
        if (icon != null) {
            request.setImageData(icon);
        }
    }

    public void destroy() {
        // Removes the three registrations made in the constructor before super.destroy; the
        // domain-event bindings are removed in unbindEvents instead.
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    public String toString() {
        // Also used as the service name in the start and stop events.
        return decodedStrings[21];
    }

    protected void bindEvents() {
        // Superclass bindings come first here and are removed last in unbindEvents, so the two
        // methods undo each other in reverse order.
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(GetAllowedWebUiRequest.class, this);
        // DomainDestroyedEvent is bound on the enclosing context, so a domain without one never
        // reaches destroy through this route.
        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(GetAllowedWebUiRequest.class, this);
        // Reads the enclosing context again rather than reusing the one seen in bindEvents.
        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    // --------------------------------------------------------------------------------

    private void assertIsTrue(boolean condition, String title, String message) throws ProcessException {
        // A null message is accepted, as verifyRequestMethod passes one.
        if (!condition) {
            throw new ProcessException(title, message);
        }
    }

    private void assertDomainStarted() throws ProcessException {
        // Skipped entirely when domain is not a Domain instance, including when it is null;
        // otherwise a stopped domain fails with a ProcessException, which each caller turns into a
        // 403 or the login page.
        if (domain instanceof Domain) {
            assertIsTrue(((Domain) domain).isStarted(), decodedStrings[23], decodedStrings[24]);
        }
    }

    // --------------------------------------------------------------------------------

    private void processLoginRequest(WebRequest request) {
        // Any ProcessException from the steps below re-renders the login page with its error, and
        // finally marks the request handled however the method ends.
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            // Runs before the method and credential checks, so the request's earlier session is
            // closed even when this login fails.
            requestContext.closeSession();

            verifyRequestMethod(request, requestContext);
            login(request, requestContext);
            // Success renders a redirect to DEFAULT_URL; only failures render the login view.
            new RedirectView(HttpService.DEFAULT_URL).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, decodedStrings[43], e);
            e.setupResult(request.getResponseResult());
            View view = createLoginView(request);
            view.render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    private void verifyRequestMethod(WebRequest request, RequestContext requestContext) throws ProcessException {
        // GET is accepted only for an auto-login, while POST and any other method pass. Example: a
        // GET carrying both domain and login passes, and a GET without a login fails with
        // decodedStrings[18] as its title and no message.
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(request), decodedStrings[18], null);
    }

    private void verifyCircumstances(WebRequest request, RequestContext requestContext) throws ProcessException {
        // Checked in this order, so an empty login is reported before a disallowed scheme.
        assertIsTrue(StringTools.isValidString(request.getLogin()), decodedStrings[39], decodedStrings[38]);
        // Each scheme check fails only when the request uses that scheme and the matching flag is
        // off.
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed, decodedStrings[42], decodedStrings[41]);
        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed, decodedStrings[40], decodedStrings[37]);
    }

    private boolean isAutoLogin(WebRequest request) {
        // Requires only a GET plus valid domain and login parameters; the password plays no part
        // in this test.
        return isGetMethod(request.getRequestContext())
                && StringTools.isValidString(request.getDomain()) && StringTools.isValidString(request.getLogin());
    }

    private View createLoginView(WebRequest request) {
        // Fetches the web configuration from the enclosing context on every render, so the login
        // page uses current settings rather than values fixed at construction.
        WebConfiguration webConfiguration = new WebConfigurationEvent(domain.getEnclosedContext()).dispatch().getWebConfiguration();
        View view = new JstlView(decodedStrings[33]).addObject(request.getResponseResult());
        // The flag records whether the UI-selection request fired on the shared FrontController
        // context was denied.
        view.addObject(decodedStrings[32], Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));
        view.addObject(decodedStrings[35], Boolean.valueOf(webConfiguration.getLostPasswordEnabled()));
        view.addObject(decodedStrings[36], Boolean.valueOf(webConfiguration.getDomainVisible()));
        view.addObject(decodedStrings[34], webConfiguration.getDefaultDomain());
        return view;
    }

    private void login(WebRequest request, RequestContext requestContext) throws ProcessException {
        // Runs before createSession, so a request that fails these checks never creates a Session.
        verifyCircumstances(request, requestContext);

        // From here on, any Exception closes this Session before a ProcessException is thrown, so
        // a failed login leaves no open session behind.
        Session session = createSession(request.getRequest());
        try {
            // The address check runs before authentication, so a refused address never has its
            // password tested.
            verifyConnectionPermissions(session);
            FileOperationEvent fileOperation = authenticate(session, request.getLogin(), request.getPassword());
            // A secured account may not log in over the plain scheme even with correct
            // credentials; the SecurityException is caught below and given its own message.
            if (fileOperation.getAccount().isSecured() && isHttpScheme(request.getRequestContext())) {
                throw new SecurityException();
            }
            // Account, group and item are stored only after every check has passed.
            session.setOption(decodedStrings[9], fileOperation.getAccount());
            session.setOption(decodedStrings[10], fileOperation.getGroup());
            session.setOption(decodedStrings[5], fileOperation.getItem());
            // Links the Session to the HTTP session; without this step isCommandRequest never
            // routes later commands to this service.
            setupHttpSession(request, session);
        } catch (PermissionDeniedException pEx) {
            // Catch order decides the reported message: the first matching type wins, and the
            // final Exception clause covers anything unlisted and adds the exception's text to the
            // title.
            session.close();
            throw new ProcessException(decodedStrings[11], decodedStrings[2]);
        } catch (FileOperationException fileOpEx) {
            session.close();
            throw new ProcessException(decodedStrings[12], decodedStrings[1]);
        } catch (InvalidCredentialsResponse invCredEx) {
            session.close();
            throw new ProcessException(decodedStrings[0], decodedStrings[15]);
        } catch (UnavailableResponse unavailResponseEx) {
            session.close();
            throw new ProcessException(decodedStrings[14], decodedStrings[7]);
        } catch (AuthenticationException authEx) {
            session.close();
            throw new ProcessException(decodedStrings[4], decodedStrings[8]);
        } catch (SecurityException e) {
            session.close();
            throw new ProcessException(decodedStrings[6], decodedStrings[13]);
        } catch (Exception pEx) {
            session.close();
            throw new ProcessException(decodedStrings[16] + pEx, decodedStrings[3]);
        }
    }

    private Session createSession(HttpServletRequest request) {
        Session session = new ConnectionContext(this, new WebConnection(request, null, null), true);
        // Options are set before the two dispatches below, so their handlers already see the
        // display settings.
        session.setOption(decodedStrings[30], redirectionUrl);
        session.setOption(decodedStrings[29], showLoginInfo);
        session.setOption(decodedStrings[27], showAccountLink);
        session.setOption(decodedStrings[31], showButtonsShortcuts);
        // Boxed explicitly as a Long, while the boolean flags are autoboxed to Boolean.
        session.setOption(decodedStrings[28], new Long(connectionTimeout));
        session.setOption(decodedStrings[26], showTransferType);
        // DispatchEvent and then SessionEventNotice are dispatched for every new session, for
        // logins and for the download command alike.
        new DispatchEvent(this, session).dispatch();
        new SessionEventNotice(session).dispatch();
        return session;
    }

    private void verifyConnectionPermissions(Session session) throws PermissionException {
        // verify raises a PermissionException for a refused remote address and port, which login
        // converts through one of its catch clauses.
        new LoginFailureEvent(session, session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(), true).verify();
    }

    private FileOperationEvent authenticate(Session session, String login, String password) throws Exception {
        try {
            // complete() performs the credential check with login, password and remote address;
            // its result supplies the account, group and item that login stores.
            FileOperationEvent event = new FileOperationEvent(session, login, password, session.getConnection().getRemoteAddress()).complete();
            // Success is reported only after complete returns.
            new LoginAttemptEvent(session, login, true).notifyResult();
            return event;
        } catch (Exception e) {
            // Any failure is reported as a failed attempt and rethrown unchanged, so login can
            // choose the message by exception type.
            new LoginAttemptEvent(session, login, false).notifyResult();
            throw e;
        }
    }

    private void setupHttpSession(WebRequest request, Session session) {
        RequestContext requestContext = request.getRequestContext();
        requestContext.setSession(session);
        // This marker attribute, keyed by the class name, is what isCommandRequest looks for
        // before sending later commands to this service.
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
        // Resets sorting to SortOrderToken(0, true) on each login.
        requestContext.setHttpSessionAttribute(SortOrderToken.class.getName(), new SortOrderToken(0, true));
        // Stores the domain, login and password from the request as this HTTP session's
        // authentication.
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
        // No AutoLogoutToken is stored when the domain has no auto-logout setting.
        if (autoLogoutTimeout != null) {
            AutoLogoutToken token = new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout());
            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), token);
        }
    }

    private void proccessDownloadRequest(WebRequest request) {
        // Declared outside the try so finally can close it; it stays null when the domain check
        // fails before createSession.
        Session session = null;
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());

            // No login is done for a download; the Session exists only for the
            // EmailFileDownloadMsg run and is closed in finally.
            session = createSession(request.getRequest());
            new EmailFileDownloadMsg(session, requestContext, responseContext, domain).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, decodedStrings[22], e);
            // A stopped domain gives 403 and any other failure gives 500; neither renders the
            // login page.
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[22], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            if (session != null) {
                session.close();
            }
            request.setHandled();
        }
    }

    private void proccessGenerateEmailRequest(WebRequest request) {
        // Built before the try so finally can close the session that login attaches to it.
        RequestContext requestContext = new RequestContext(request.getRequest());
        ResponseContext responseContext = new ResponseContext(request.getResponse());
        try {
            assertDomainStarted();
            // Unlike the login command, a GET is never accepted here, not even with auto-login
            // parameters.
            assertIsTrue(isPostMethod(requestContext), decodedStrings[18], null);

            // On success login attaches a new Session and marks the HTTP session; the marker
            // remains, but finally closes the Session, so isCommandRequest turns down later
            // commands that rely on it.
            login(request, requestContext);

            // Needs domain to be a Domain instance; otherwise the cast throws, the Exception
            // clause catches it and the client gets 500.
            new EmailFileGenerateMsg(requestContext, responseContext, (Domain) domain).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, decodedStrings[17], e);
            // Login failures arrive as ProcessException and so answer 403 rather than the login
            // page.
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[17], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            requestContext.closeSession();
            request.setHandled();
        }
    }

    private void proccessSessionRequest(String cmdName, WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());
            // A ResponseResult that WebTools finds on the request is carried into this response,
            // so the message sees it through responseContext.
            ResponseResult result = WebTools.getResponseResult(request.getRequest());
            if (result != null) {
                responseContext.setResult(result);
            }

            // createMessage finds the WebMsg class for cmdName in the Session options and runs it
            // with both contexts.
            createMessage(cmdName, requestContext, responseContext).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, decodedStrings[25] + cmdName, e);
            // Expected failures render the login page carrying the exception's result.
            e.setupResult(request.getResponseResult());
            View view = createLoginView(request);
            view.render(request.getRequest(), request.getResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, decodedStrings[25] + cmdName, e);
            // Anything else, including reflection errors from createMessage and Errors, is logged
            // as a warning and shown with the generic key decodedStrings[3], the same key login
            // uses for unlisted exceptions.
            request.getResponseResult().setErrorKey(decodedStrings[3]);
            View view = createLoginView(request);
            view.render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    // The session maps each command name to the message class that handles it
    private WebMsg createMessage(String cmdName, RequestContext requestContext, ResponseContext responseContext) throws Exception {
        // getConstructor finds only a public (RequestContext, ResponseContext) constructor; a
        // missing one raises NoSuchMethodException and a non-Class option fails the cast, both
        // ending in proccessSessionRequest's Throwable clause.
        return (WebMsg) ((Class) requestContext.getSession().getOption(cmdName)).getConstructor(RequestContext.class, ResponseContext.class).newInstance(requestContext, responseContext);
    }

    private boolean isCommandRequest(WebRequest request) {
        // All three conditions must hold, and they are evaluated left to right: an HTTP session,
        // the marker set by setupHttpSession, and a Session that is not closed.
        return request.getRequest().getSession() != null
                && request.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null
                && !request.getRequestContext().getSession().isClosed();
    }

    // --------------------------------------------------------------------------------

    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isAllowedScheme(String scheme) {
        // && binds tighter than ||, so this reads (plain scheme and httpAllowed) or (secure scheme
        // and httpsAllowed); a scheme matching neither constant is never allowed.
        return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
    }

    private void sendError(HttpServletResponse response, int statusCode) {
        try {
            // If sendError throws IOException, only the status code is set, so the client still
            // receives the code, though without the container's error page.
            response.sendError(statusCode);
        } catch (IOException e) {
            logger.log(Level.WARNING, decodedStrings[20] + statusCode, e);
            response.setStatus(statusCode);
        }
    }

    // --------------------------------------------------------------------------------

    private static final String[] decodedStrings = new String[44];

    static {
        // Runs once at class initialization; static initializers run in textual order, so
        // decodedStrings is already allocated here, and each final is assigned exactly once as
        // blank finals require.
        GET_METHOD = decryptString(xorToChars(""));
        HTTPS_SCHEME = decryptString(xorToChars(""));
        POST_METHOD = decryptString(xorToChars(""));
        DOWNLOAD_CMD = decryptString(xorToChars(""));
        GENERATE_EMAIL_CMD = decryptString(xorToChars(""));
        LOGIN_CMD = decryptString(xorToChars(""));
        HTTP_SCHEME = decryptString(xorToChars(""));
        // The indexes are spread across the class as titles, messages, option keys, view and model
        // names, so each index stays tied to its call sites, and every index from 0 to 43 is
        // filled to match the array length of 44.
        decodedStrings[0] = decryptString(xorToChars(""));
        decodedStrings[1] = decryptString(xorToChars(""));
        decodedStrings[2] = decryptString(xorToChars(""));
        decodedStrings[3] = decryptString(xorToChars(""));
        decodedStrings[4] = decryptString(xorToChars(""));
        decodedStrings[5] = decryptString(xorToChars(""));
        decodedStrings[6] = decryptString(xorToChars(""));
        decodedStrings[7] = decryptString(xorToChars(""));
        decodedStrings[8] = decryptString(xorToChars(""));
        decodedStrings[9] = decryptString(xorToChars(""));
        decodedStrings[10] = decryptString(xorToChars(""));
        decodedStrings[11] = decryptString(xorToChars(""));
        decodedStrings[12] = decryptString(xorToChars(""));
        decodedStrings[13] = decryptString(xorToChars(""));
        decodedStrings[14] = decryptString(xorToChars(""));
        decodedStrings[15] = decryptString(xorToChars(""));
        decodedStrings[16] = decryptString(xorToChars(""));
        decodedStrings[17] = decryptString(xorToChars(""));
        decodedStrings[18] = decryptString(xorToChars(""));
        decodedStrings[19] = decryptString(xorToChars(""));
        decodedStrings[20] = decryptString(xorToChars(""));
        decodedStrings[21] = decryptString(xorToChars(""));
        decodedStrings[22] = decryptString(xorToChars(""));
        decodedStrings[23] = decryptString(xorToChars(""));
        decodedStrings[24] = decryptString(xorToChars(""));
        decodedStrings[25] = decryptString(xorToChars(""));
        decodedStrings[26] = decryptString(xorToChars(""));
        decodedStrings[27] = decryptString(xorToChars(""));
        decodedStrings[28] = decryptString(xorToChars(""));
        decodedStrings[29] = decryptString(xorToChars(""));
        decodedStrings[30] = decryptString(xorToChars(""));
        decodedStrings[31] = decryptString(xorToChars(""));
        decodedStrings[32] = decryptString(xorToChars(""));
        decodedStrings[33] = decryptString(xorToChars(""));
        decodedStrings[34] = decryptString(xorToChars(""));
        decodedStrings[35] = decryptString(xorToChars(""));
        decodedStrings[36] = decryptString(xorToChars(""));
        decodedStrings[37] = decryptString(xorToChars(""));
        decodedStrings[38] = decryptString(xorToChars(""));
        decodedStrings[39] = decryptString(xorToChars(""));
        decodedStrings[40] = decryptString(xorToChars(""));
        decodedStrings[41] = decryptString(xorToChars(""));
        decodedStrings[42] = decryptString(xorToChars(""));
        decodedStrings[43] = decryptString(xorToChars(""));
    }


    /**
     * Only a one-character string is changed here, by XORing its single char with 96; any other
     * length, including zero, is returned as its unchanged char array.
     */
    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }


    /**
     * Changes the given array in place and then builds the String from it.
     */
    private static String decryptString(char[] decryptStr) {
        int i2 = decryptStr.length;
        for (int i = 0; i2 > i; i++) {
            // The key repeats every five positions: indexes 0 and 1 use 71, 2 uses 23, 3 uses 124
            // and 4 uses 96. Example: index 7 gives 7 % 5 = 2, so its char is XORed with 23.
            switch (i % 5) {
                case 0:
                    decryptStr[i] = (char) (decryptStr[i] ^ 71);
                    break;
                case 1:
                    decryptStr[i] = (char) (decryptStr[i] ^ 71);
                    break;
                case 2:
                    decryptStr[i] = (char) (decryptStr[i] ^ 23);
                    break;
                case 3:
                    decryptStr[i] = (char) (decryptStr[i] ^ 124);
                    break;
                default:
                    decryptStr[i] = (char) (decryptStr[i] ^ 96);
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(decryptStr).intern();
    }

}
