/*
 * Serves one domain's web traffic: web-UI requests (login form and command dispatch), WebDAV
 * requests, UI message bundles and images. The constructor copies settings from an Importer, binds
 * domain events and registers with the controllers' static event contexts, and destroy removes
 * those registrations. Both login paths build a Session over the servlet request, check connection
 * permissions, authenticate, refuse secured accounts over plain HTTP, store the account, group and
 * item as session options and mark the HTTP session. Web-UI sessions are kept in a synchronized
 * list until their client disconnects. Commands are looked up by name in session options and built
 * by reflection.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.AccountLockedResponse;
import com.elrorio.inet.AuthenticationRecorder;
import com.elrorio.inet.ClientDisconnectedEvent;
import com.elrorio.inet.ClientDisconnectedListener;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.PasswordExpiredResponse;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventNotice;
import com.elrorio.inet.SessionLimitResponse;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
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
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Works both as an event context, by forwarding to an inner context, and as a handler for several
 * request types. Domain events are bound on the domain, while web requests are bound on shared
 * controller contexts.
 */
public class WebDavService extends AbstractDomainService
        implements EventContext, DomainStartedListener, DomainStoppedListener,
        DomainListener, WebRequest.Handler, WebDavRequest.Handler,
        GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler,
        GetDomainImageRequest.Handler, ClientDisconnectedListener {

    /**
     * Built when the class loads. The login command name is compared with each web request's
     * command; the default URL is the redirect target after a web login; the scheme and method
     * constants are compared case-insensitively.
     */
    private static final String LOGIN_CMD = decode(xorChars(""));
    private static final String DEFAULT_URL = decode(xorChars(""));
    private static final String HTTPS_SCHEME = decode(xorChars(""));
    private static final String HTTP_SCHEME = decode(xorChars(""));
    private static final String GET_METHOD = decode(xorChars(""));
    /**
     * The Java field initializer runs after the super constructor call, so this context is built
     * with whatever domain the superclass has set. Every EventContext method of this class
     * forwards here.
     */
    private final EventContext impl = new CommonEventContext(domain);

    /**
     * Each allowed-flag gates one transport: plain HTTP, HTTPS, or the web UI as a whole.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final String redirectionUrl;
    /**
     * Maps a language code to TaggedProperties, with a fallback entry under the empty-string key.
     */
    private final Map languages;
    private final Map icons;
    /**
     * Web-UI sessions are created in this context, so handlers bound through
     * bindAppletSessionEvent see their events. WebDAV sessions are created in this service's own
     * context instead.
     */
    private final EventContext appletSessionContext;
    /**
     * Holds web-UI sessions from login(WebRequest) until their ClientDisconnectedEvent. Iteration
     * has to hold the list's lock, as in hasCorrespondedWebSession.
     */
    private final List sessions;

    public static int counter = 0;

    /**
     * Configuration is copied before bindEvents runs, so the overridden bindEvents can rely on
     * final fields already being set.
     */
    public WebDavService(Domain parentDomain, Importer importer) {
        super(parentDomain);

        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        appletAllowed = importer.getAppletAllowed();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        redirectionUrl = importer.getRedirectionUrl();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        appletSessionContext = new CommonEventContext(domain);
        sessions = Collections.synchronizedList(new ArrayList());
        // Logs the startup at INFO, with the domain appended to the message.
        logger.log(Level.INFO, strings[35] + domain);

        bindEvents();

        // The controller contexts are static and shared by every service instance. That is why the
        // WebRequest, WebDavRequest and resource handlers first compare the request's domain with
        // this domain's name, and the image handler compares the domain name. destroy removes
        // these four bindings.
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        WebDavController.EVENT_CONTEXT.bind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
        if (counter != 0) {
            Event.counter++;
        }
    }

    /**
     * Writes back only the flags and the redirection URL. Languages and icons are not exported.
     */
    public void export(Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
        exporter.setAppletAllowed(appletAllowed);
        exporter.setRedirectionUrl(redirectionUrl);
        exporter.setShowLoginInfo(showLoginInfo);
        exporter.setShowAccountLink(showAccountLink);
    }


    /** The configuration that a service is made from. */
    public interface Importer {
        boolean getHttpAllowed();

        boolean getHttpsAllowed();

        boolean getAppletAllowed();

        boolean getShowLoginInfo();

        boolean getShowAccountLink();

        /**
         * The value is stored as an option on every session that createSession builds.
         */
        String getRedirectionUrl();

        /** The domain's messages (TaggedProperties) by language. */
        Map getLanguages();

        /** The domain's images (byte arrays) by name. */
        Map getIcons();
    }

    /** Takes the configuration of a service. */
    public interface Exporter {
        void setHttpAllowed(boolean httpAllowed);

        void setHttpsAllowed(boolean httpsAllowed);

        void setAppletAllowed(boolean appletAllowed);

        void setRedirectionUrl(String redirectionUrl);

        void setShowLoginInfo(boolean showLoginInfo);

        void setShowAccountLink(boolean showAccountLink);
    }

    /**
     * The EventContext methods from here on all forward to impl unchanged.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(final EventContext eventContext) {
        impl.setEnclosedContext(eventContext);
    }

    public void bind(final Class event, final Object source, final EventHandler handler) {
        impl.bind(event, source, handler);
    }

    public void bind(final Class event, final EventHandler handler) {
        impl.bind(event, handler);
    }

    public void unbind(final Class event, final Object source, final EventHandler handler) {
        impl.unbind(event, source, handler);
    }

    public void unbind(final Class event, final EventHandler handler) {
        impl.unbind(event, handler);
    }

    public List getHandlers(final Class event, final Object source) {
        return impl.getHandlers(event, source);
    }

    public List getHandlers(final Class event) {
        return impl.getHandlers(event);
    }

    public Map getOptions() {
        return impl.getOptions();
    }

    public Object getOption(final Object optionKey) {
        return impl.getOption(optionKey);
    }

    public void setOption(final Object optionKey, final Object optionValue) {
        impl.setOption(optionKey, optionValue);
    }

    public void removeOption(final Object optionKey) {
        impl.removeOption(optionKey);
    }

    /**
     * toString supplies the service name carried by the start event.
     */
    public void handle(final DomainStartedEvent event) {
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    /**
     * Only web-UI sessions fire into appletSessionContext, so handlers bound here never see WebDAV
     * session events.
     */
    public void bindAppletSessionEvent(final Class eventClass, EventHandler handler) {
        appletSessionContext.bind(eventClass, handler);
    }

    public void unbindAppletSessionEvent(final Class eventClass, EventHandler handler) {
        appletSessionContext.unbind(eventClass, handler);
    }


    /**
     * The disposer event is fired before the stop event, so disposal is done by the time stop
     * listeners run.
     */
    public void handle(final DomainStoppedEvent event) {
        new ApplicationDisposer(this).fire();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    /**
     * DomainDestroyedEvent is bound on the enclosing context, which can carry this event for other
     * domains. The identity check keeps a foreign domain's destruction from tearing this service
     * down.
     */
    public void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    /**
     * Only web-UI requests addressed to this domain are handled; all others are left for other
     * services on the shared controller context.
     */
    public void handle(final WebRequest request) {
        if (!request.isAppletUi() || !domain.getName().equals(request.getDomain())) {
            return;
        }
        String commandName = request.getRequestContext().getCommandName();
        if (LOGIN_CMD.equals(commandName)) {
            processLoginRequest(request);
            if (0 == WebDavService.counter) return;
        }
        // A request counts as a command only if it has an HTTP session, carries the marker
        // attribute that setupHttpSession sets, and its Session is not closed.
        if (isCommandRequest(request)) {
            proccessSessionRequest(commandName, request);
        }
    }

    /**
     * WebDAV requests are stateless here. Each one creates and authenticates a Session, runs the
     * command named by its HTTP method, and closes the Session in finally whether or not it
     * succeeded.
     */
    public void handle(final WebDavRequest request) {
        if (!domain.getName().equals(request.getDomain())) {
            return;
        }
        Session session = null;
        try {
            assertDomainStarted();
            session = login(request);
            // The HTTP method name, for example PROPFIND, is the key that createMessage looks up
            // in the new session's options.
            AbstractCommand message = createMessage(request.getRequest().getMethod(),
                    new com.elrorio.inet.mft.transport.web.common.RequestContext(request.getRequest()),
                    new ResponseContext(request.getResponse()));
            message.execute();
        } catch (Throwable th) {
            // Any failure, whether domain not started, authentication, permission or command
            // execution, ends as a bare 503 with no body. The cause is not logged.
            request.getResponse().setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        } finally {
            if (session != null) {
                session.close();
            }
            request.setHandled();
        }
    }

    /**
     * The web UI is allowed only when it is enabled and the scheme matches an enabled transport.
     * For example, an https request with httpsAllowed false gives false even with appletAllowed
     * true, and any other scheme always gives false.
     */
    public void handle(final GetAllowedWebUiRequest request) {
        request.setAppletUiAllowed(appletAllowed && isAllowedScheme(request.getScheme()));
    }

    public void handle(final GetDomainResourcesRequest request) {
        if (!request.isAppletUi() || !domain.getName().equals(request.getDomain())) {
            return;
        }

        // A locale such as fr_CA is looked up as "fr". If that language has no bundle, the
        // empty-key entry is used; if that is missing too, the resources are set to null.
        TaggedProperties taggedProperties = (TaggedProperties)languages.get(request.getLocale().getLanguage());
        if (taggedProperties == null) {
            taggedProperties = (TaggedProperties)languages.get("");
        }

        request.setResources(taggedProperties);
    }

    public void handle(final GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName())) {
            return;
        }
        // An unknown image name leaves the request's image data untouched.
        byte[] imageData = (byte[])icons.get(request.getImageName());
        if (imageData != null) {
            request.setImageData(imageData);
        }
    }

    /**
     * Unbinds from the static controller contexts before the superclass tears down the rest.
     * Otherwise the shared contexts would still dispatch requests to this instance.
     */
    @Override
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        WebDavController.EVENT_CONTEXT.unbind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    /**
     * Bound on each web-UI session in login(WebRequest). Removing the session stops
     * hasCorrespondedWebSession from matching its remote address.
     */
    public void handle(ClientDisconnectedEvent e) {
        sessions.remove(e.getSession());
    }

    /**
     * This name is used in the start and stop events.
     */
    @Override
    public String toString() {
        return strings[33];
    }

    /**
     * The domain-destroyed binding goes on the enclosing context and is skipped when there is
     * none. unbindEvents mirrors these bindings.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(GetAllowedWebUiRequest.class, this);
        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Removes bindings in the same order bindEvents added them and calls the superclass last,
     * reversing bindEvents, which calls the superclass first.
     */
    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(GetAllowedWebUiRequest.class, this);
        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * The error key is what ProcessException.setupResult writes to the response result. The logger
     * key goes with the log. Null keys are passed for the GET check in verifyCircumstances.
     */
    private void assertIsTrue(boolean condition, String errorKey, String loggerKey) throws ProcessException {
        if (!condition) {
            throw new ProcessException(errorKey, loggerKey);
        }
    }

    /**
     * The check runs only when the domain is a Domain. A non-started domain raises the not-started
     * error pair.
     */
    private void assertDomainStarted() throws ProcessException {
        if (domain instanceof Domain) {
            assertIsTrue(((Domain)domain).isStarted(), strings[36], strings[37]);
        }
    }

    /**
     * On success the browser is redirected to the default URL. A ProcessException re-renders the
     * login view with that exception's error. setHandled runs in every case.
     */
    private void processLoginRequest(final WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            // Closes any session already on the request, so a new login always starts fresh
            // instead of reusing an earlier identity.
            requestContext.closeSession();

            verifyCircumstances(request, requestContext);
            login(request);

            new RedirectView(DEFAULT_URL).render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[38], e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * The checks run in order, and the first that fails decides the error. A GET passes only as an
     * auto-login, and the login must be non-blank. Plain HTTP needs httpAllowed and HTTPS needs
     * httpsAllowed, and the web UI must be enabled. For example, a POST over http with httpAllowed
     * false fails at the third check.
     */
    private void verifyCircumstances(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(request), null, null);
        assertIsTrue(StringTools.isValidString(request.getLogin()),
                strings[31],
                strings[27]);
        assertIsTrue(!isHttpScheme(requestContext) || this.httpAllowed,
                strings[26],
                strings[32]);
        assertIsTrue(!isHttpsScheme(requestContext) || this.httpsAllowed,
                strings[28],
                strings[25]);
        assertIsTrue(this.appletAllowed,
                strings[29],
                strings[30]);
    }

    /**
     * Dispatches a WebConfigurationEvent in the enclosing context to read the lost-password,
     * domain-visibility and default-domain settings. These are added to the JSTL view together
     * with the current response result and whether UI selection is denied.
     */
    private View createLoginView(final WebRequest request) {
        WebConfiguration configuration = new WebConfigurationEvent(domain.getEnclosedContext()).dispatch().getWebConfiguration();

        View view = new JstlView(strings[6]).addObject(request.getResponseResult());
        view.addObject(strings[7],
                new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()
        );
        view.addObject(strings[4],
                configuration.getLostPasswordEnabled()
        );
        view.addObject(strings[3],
                configuration.getDomainVisible()
        );
        view.addObject(strings[5],
                configuration.getDefaultDomain()
        );
        return view;
    }

    /**
     * Auto-login means a GET that already names both the domain and the login, for example a
     * bookmarked link.
     */
    private boolean isAutoLogin(final WebRequest webRequest) {
        return isGetMethod(webRequest.getRequestContext())
                && StringTools.isValidString(webRequest.getDomain())
                && StringTools.isValidString(webRequest.getLogin());
    }

    /**
     * The session is bound and listed before any check, so every failure branch has to close it.
     * The catches go from specific to general: each login response type maps to its own error and
     * logger key pair, and any other exception keeps its text in the error key.
     */
    private void login(final WebRequest request) throws ProcessException {
        Session session = createSession(request.getRequest(), appletSessionContext);
        session.bind(ClientDisconnectedEvent.class, this);
        sessions.add(session);
        try {
            verifyConnectionPermissions(session, true);
            FileOperationEvent fileOperationEvent = authenticate(session, request.getLogin(), request.getPassword());
            // This runs after authentication has succeeded and been recorded. A secured account
            // reached over plain HTTP is still refused through the SecurityException branch.
            if (fileOperationEvent.getAccount().isSecured() && isHttpScheme(request.getRequest().getScheme())) {
                throw new SecurityException();
            }
            session.setOption(strings[2], fileOperationEvent.getAccount());
            session.setOption(strings[1], fileOperationEvent.getGroup());
            session.setOption(strings[0], fileOperationEvent.getItem());
            setupHttpSession(request, session);
        } catch (AccountLockedResponse ex) {
            session.close();
            throw new ProcessException(strings[14], strings[11]);
        } catch (PasswordExpiredResponse ex) {
            session.close();
            throw new ProcessException(strings[20], strings[12]);
        } catch (InvalidCredentialsResponse ex) {
            session.close();
            throw new ProcessException(strings[15], strings[19]);
        } catch (UnavailableResponse ex) {
            session.close();
            throw new ProcessException(strings[16], strings[18]);
        } catch (SessionLimitResponse ex) {
            session.close();
            throw new ProcessException(strings[22], strings[24]);
        } catch (SecurityException e) {
            session.close();
            throw new ProcessException(strings[13], strings[23]);
        } catch (Exception e) {
            session.close();
            throw new ProcessException(strings[17] + e, strings[21]);
        }
    }

    /**
     * Settings are stored as options before the two dispatches, so anything those dispatches reach
     * can already read them. DispatchEvent always goes out before SessionEventNotice.
     */
    private Session createSession(final HttpServletRequest request, final EventContext eventContext) {
        WebConnection webConnection = new WebConnection(request, null, null);
        Session session = new ConnectionContext(eventContext, webConnection, true);
        session.setOption(strings[9], redirectionUrl);
        session.setOption(strings[10], showLoginInfo);
        session.setOption(strings[8], showAccountLink);
        DispatchEvent dispatcher = new DispatchEvent(eventContext, session);
        dispatcher.dispatch();
        new SessionEventNotice(session).dispatch();
        return session;
    }

    /**
     * The check looks at the client's remote address and port. A refusal surfaces as
     * PermissionException, and logFailure controls whether the refusal is logged.
     */
    private void verifyConnectionPermissions(Session session, boolean logFailure) throws PermissionException {
        new LoginFailureEvent(session, session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(), logFailure).check();
    }

    /**
     * The attempt is recorded as a success or a failure before returning or rethrowing, and
     * callers still receive the original exception.
     */
    private FileOperationEvent authenticate(Session session, String login, String password) throws Exception {
        try {
            FileOperationEvent fileOperationEvent = new FileOperationEvent(session,
                    login, password, session.getConnection().getRemoteAddress()).complete();
            new AuthenticationRecorder(session, login, true).record();
            return fileOperationEvent;
        } catch (Exception e) {
            new AuthenticationRecorder(session, login, false).record();
            throw e;
        }
    }

    /**
     * The class-name attribute is the marker that isCommandRequest tests. The UiToken records the
     * request's own UI type, and the AuthToken keeps the domain, login and password.
     */
    private void setupHttpSession(final WebRequest request, final Session session) {
        RequestContext requestContext = request.getRequestContext();

        requestContext.setSession(session);
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    /**
     * Any pending ResponseResult stored by WebTools is carried into the response context before
     * the command runs. A ProcessException shows its own error on the login view; any other
     * Throwable is logged as a warning and shows a generic error key.
     */
    private void proccessSessionRequest(String commandName, WebRequest request) {
        try {
            assertDomainStarted();

            com.elrorio.inet.mft.transport.web.common.RequestContext requestContext = new com.elrorio.inet.mft.transport.web.common.RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());
            ResponseResult responseResult = WebTools.getResponseResult(request.getRequest());

            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }

            AbstractCommand message = createMessage(commandName, requestContext, responseContext);
            message.execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[34] + commandName, e);
            e.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable th) {
            logger.log(Level.WARNING, strings[34] + commandName, th);
            ResponseResult responseResult = request.getResponseResult();
            responseResult.setErrorKey(strings[21]);
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    // The command class registered under the given name in the session options is instantiated reflectively.
    private AbstractCommand createMessage(String commandName, com.elrorio.inet.mft.transport.web.common.RequestContext requestContext, ResponseContext responseContext) throws Exception {
        // Java reflection's getConstructor finds only public constructors. Each registered class
        // therefore needs a public constructor taking exactly (RequestContext, ResponseContext)
        // and must extend AbstractCommand.
        Class actionClass = (Class) requestContext.getSession().getOption(commandName);
        Constructor constructor = actionClass.getConstructor(com.elrorio.inet.mft.transport.web.common.RequestContext.class, ResponseContext.class);
        return (AbstractCommand)constructor.newInstance(requestContext, responseContext);
    }

    /**
     * Unlike the web-UI login, the session is not listed or bound to disconnects, and exceptions
     * reach handle(WebDavRequest) unwrapped. Failure logging is turned off when a listed web-UI
     * session shares the client's remote address.
     */
    private Session login(WebDavRequest request) throws Exception {
        Session session = createSession(request.getRequest(), this);
        verifyConnectionPermissions(session, !hasCorrespondedWebSession(session));
        FileOperationEvent fileOperationEvent = authenticate(session, request.getLogin(), request.getPassword());
        if (fileOperationEvent.getAccount().isSecured() && isHttpScheme(request.getRequest().getScheme())) {
            throw new SecurityException();
        }
        session.setOption(strings[2], fileOperationEvent.getAccount());
        session.setOption(strings[1], fileOperationEvent.getGroup());
        session.setOption(strings[0], fileOperationEvent.getItem());
        setupHttpSession(request, session);
        return session;
    }

    /**
     * Holds the list's lock, because iterating a synchronized list is not atomic on its own. Only
     * the remote address is compared, so two clients behind one address count as a match.
     */
    private boolean hasCorrespondedWebSession(Session session) {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                Session nextSession = (Session) sessions.get(i);
                if (nextSession.getConnection().getRemoteAddress().equals(session.getConnection().getRemoteAddress())) {
                    return true;
                }
                if (counter != 0) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Builds its own RequestContext from the servlet request and always sets the APPLET UI token,
     * whatever the request's UI type.
     */
    private void setupHttpSession(final WebDavRequest request, final Session session) {
        RequestContext requestContext = new com.elrorio.inet.mft.transport.web.common.RequestContext(request.getRequest());

        requestContext.setSession(session);
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), UiToken.APPLET);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    private boolean isCommandRequest(final WebRequest webRequest) {
        return webRequest.getRequest().getSession() != null
                && webRequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null
                && !webRequest.getRequestContext().getSession().isClosed();
    }

    /**
     * The comparison ignores case, so "get" and "GET" both count as GET.
     */
    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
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

    /**
     * For example, "HTTPS" with httpsAllowed true gives true, and a scheme that matches neither
     * constant always gives false.
     */
    private boolean isAllowedScheme(String scheme) {
        return (isHttpScheme(scheme) && httpAllowed)
                || (isHttpsScheme(scheme) && httpsAllowed);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed value. Longer or empty inputs are
     * returned as they are.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 0, 5
     * and 10 share a key. The result is interned, so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        int m = 5;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % m) {
                case 0:
                    key = 0x6d;
                    break;
                case 1:
                    key = 0x73;
                    break;
                case 2:
                    key = 0x77;
                    break;
                case 3:
                    key = 0x5b;
                    break;
                default:
                    key = 0x44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Entries are used by index across the class as message keys, log texts and session-option
     * keys. Reordering or inserting entries changes the meaning of every index that is used.
     */
    private static final String[] strings = {
            /* 0 */
            decode(xorChars("")),
            /* 1 */
            decode(xorChars("")),
            /* 2 */
            decode(xorChars("")),
            /* 3 */
            decode(xorChars("")),
            /* 4 */
            decode(xorChars("")),
            /* 5 */
            decode(xorChars("")),
            /* 6 */
            decode(xorChars("")),
            /* 7 */
            decode(xorChars("")),
            /* 8 */
            decode(xorChars("")),
            /* 9 */
            decode(xorChars("")),
            /* 10 */
            decode(xorChars("")),
            /* 11 */
            decode(xorChars("")),
            /* 12 */
            decode(xorChars("")),
            /* 13 */
            decode(xorChars("")),
            /* 14 */
            decode(xorChars("")),
            /* 15 */
            decode(xorChars("")),
            /* 16 */
            decode(xorChars("")),
            /* 17 */
            decode(xorChars("")),
            /* 18 */
            decode(xorChars("")),
            /* 19 */
            decode(xorChars(""))
            ,
            /* 20 */
            decode(xorChars("")),
            /* 21 */
            decode(xorChars("")),
            /* 22 */
            decode(xorChars("")),
            /* 23 */
            decode(xorChars("")),
            /* 24 */
            decode(xorChars("")),
            /* 25 */
            decode(xorChars("")),
            /* 26 */
            decode(xorChars("")),
            /* 27 */
            decode(xorChars("")),
            /* 28 */
            decode(xorChars("")),
            /* 29 */
            decode(xorChars("")),
            /* 30 */
            decode(xorChars("")),
            /* 31 */
            decode(xorChars("")),
            /* 32 */
            decode(xorChars("")),
            /* 33 */
            decode(xorChars("")),
            /* 34 */
            decode(xorChars("")),
            /* 35 */
            decode(xorChars("")),
            /* 36 */
            decode(xorChars("")),
            /* 37 */
            decode(xorChars("")),
            /* 38 */
            decode(xorChars("")),
    };
}
