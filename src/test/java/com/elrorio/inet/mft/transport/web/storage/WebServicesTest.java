package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountLookupHandler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.management.server.CustomAuthenticationServiceManager;
import com.elrorio.inet.mft.management.server.DomainContextService;
import com.elrorio.inet.mft.management.server.DomainRegistrationEvent;
import com.elrorio.inet.mft.management.server.FileEvent;
import com.elrorio.inet.mft.management.server.HttpServiceProvider;
import com.elrorio.inet.mft.management.server.ServerEventHandler;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.inet.mft.management.server.TaggedPropertiesStore;
import com.elrorio.inet.mft.management.server.WebConfigurationServer;
import com.elrorio.inet.mft.management.server.WebDavServiceManager;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.web.accounts.password.ChallengeRepositoryTest.MemoryFile;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A domain's HTTP and WebDAV services, made by the server's service managers and reached through
 * the web configuration server's Jetty as a browser and a WebDAV client reach them (see the README).
 * The login form's field names are hidden (empty): one field is read as domain, login and password,
 * so the sign-in refuses the user. The WebDAV sign-in gets past the password and stops where the
 * login is reported: every session option has a hidden (empty) name, so the account's option holds
 * what a message handler set last under that name, a class.
 */
class WebServicesTest {

    /**
     * Static because the service makes its own OneUser from the class name; the test reads the
     * calls here and clears the list first.
     */
    static final List<String> asked = new ArrayList<>();

    /** The domain's custom sign-in class: knows one user. */
    public static class OneUser implements Authentication {
        /**
         * Every call is recorded as login:password, accepted or not.
         */
        public boolean perform(String login, String password) {
            asked.add(login + ":" + password);
            return "ann".equals(login) && "secret".equals(password);
        }
    }

    @TempDir
    Path tmp;

    private final List<String> lookedUp = new ArrayList<>();
    /**
     * Redirects are not followed, so a 302 to the signed-in pages shows as a 302.
     */
    private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    @Test
    void signInOverHttpStopsAtItsFormAndOverWebDavWhereTheLoginIsReported() throws Exception {
        EventContext context = new CommonEventContext();
        Domain domain = domainWithAccount(context);
        Path conf = Files.createDirectories(tmp.resolve("conf"));
        Files.writeString(conf.resolve("http.properties"), "");   // the pages' default language
        // The same for the WebDAV pages.
        Files.writeString(conf.resolve("webdav.properties"), "");
        // Each manager gets in-memory data files, so nothing is stored under the temporary folder.
        new CustomAuthenticationServiceManager(context, "custom", resource -> new MemoryFile());
        new HttpServiceProvider(context, "http", resource -> new MemoryFile(), resource -> new MemoryFile(), conf.toString(), "http");
        new WebDavServiceManager(context, "webdav", resource -> new MemoryFile(), conf.toString(), "webdav");
        new InitApplicationRequest(context).fire();
        // The custom sign-in is added first; the form's "d:d" below shows the HTTP sign-in reaches
        // OneUser.
        addService(context, domain, new CustomAuthenticationServiceDescriptor(OneUser.class.getName(), null));
        // The HTTP service is kept for the reflective session set-up below.
        HttpService http = (HttpService) addService(context, domain, new HttpServiceDescriptor(true, false));
        addService(context, domain, new WebDavServiceDescriptor(true, false));
        int port = webServer(context);
        // The domain starts only after its services are added and Jetty is up.
        domain.start();

        List<UserLoginEvent> logins = new ArrayList<>();
        // Bound after the start; it stays empty because reporting the WebDAV login ends early.
        domain.bind(UserLoginEvent.class, (UserLoginEvent.Handler) logins::add);
        // The list is static and may hold calls from an earlier test.
        asked.clear();
        try {
            // the login form (its command is a hidden, empty name: the path "/.do") names no domain
            HttpResponse<String> form = post(port, "domain=d&login=ann&password=secret");
            assertEquals(List.of(), asked, "no service takes a form of named fields");
            assertNotEquals(302, form.statusCode());
            // a field under the empty name is the domain, the login and the password at once
            HttpResponse<String> oneField = post(port, "=d");
            assertEquals(List.of("d:d"), asked, "the domain's sign-in is asked");
            assertEquals(List.of(), lookedUp, "and refuses before the account is looked up");
            assertNotEquals(302, oneField.statusCode(), "no redirect to the signed-in pages");
            assertTrue(oneField.headers().firstValue("Set-Cookie").isEmpty(), "no signed-in HTTP session");

            // a WebDAV client signs in with basic authentication as domain\login and lists the root
            HttpResponse<String> listing = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/webdav/"))
                    .method("PROPFIND", HttpRequest.BodyPublishers.noBody()).header("Depth", "1")
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                            "d\\ann:secret".getBytes(StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
            // Basic credentials "d\ann" give domain d and login ann; the form never reached a
            // lookup, so "ann" is the only entry.
            assertEquals(List.of("ann"), lookedUp, "the right password goes on to the account");
            // the login is reported with the account option, which holds a class: it ends there
            assertEquals(List.of(), logins);
            assertEquals(503, listing.statusCode(), "the service answers unavailable at the same stop");

            // past the form's stop (its one field "d"): the service's session, set up as at a sign-in, is
            // listed in the sort order the sign-in keeps; the view stops at its hidden content type
            HttpSession httpSession = fake(HttpSession.class, Map.of());
            // Every getParameter call answers "d", like the form's one field.
            HttpServletRequest request = fake(HttpServletRequest.class, Map.of("getSession", httpSession, "getParameter", "d"));
            HttpServletResponse response = fake(HttpServletResponse.class, Map.of());
            WebRequest web = new WebRequest(context, request, response);
            Method createSession = HttpService.class.getDeclaredMethod("createSession", HttpServletRequest.class);
            Method setupHttpSession = HttpService.class.getDeclaredMethod("setupHttpSession", WebRequest.class, Session.class);
            // Both methods are not public, so they are made accessible before invoke.
            createSession.setAccessible(true);
            setupHttpSession.setAccessible(true);
            // A session is made and set up as at a sign-in, then handed to the list message.
            setupHttpSession.invoke(http, web, createSession.invoke(http, request));
            ListMsg list = new ListMsg(web.getRequestContext(), new ResponseContext(response));
            // Element 0 is the call that threw; element 1, its caller, must be setContentType.
            StackTraceElement stop = assertThrows(IllegalArgumentException.class, list::execute).getStackTrace()[1];
            assertEquals(AbstractView.class.getName() + ".setContentType", stop.getClassName() + "." + stop.getMethodName());
        } finally {
            new ApplicationDisposedEvent(context).fire();
            try {
                domain.stop();
            } catch (ClassCastException sameStop) {
                // the WebDAV session left open is closed with the domain and reports its account
            }
            domain.destroy();   // the services leave the (static) controllers' contexts
        }
    }

    /** The domain, its folder, and its account as the store hands it on, with its home folder. */
    private Domain domainWithAccount(EventContext context) throws Exception {
        new DomainContextService(context);
        Domain domain = new Domain(context, "d", "web");
        new DomainRegistrationEvent(context, domain).dispatch();
        File domainDir = Files.createDirectories(tmp.resolve("domains/d")).toFile();
        // Every file request on the context gets the domain's folder.
        context.bind(FileEvent.class, (ServerEventHandler) event -> event.setFile(domainDir));
        // The root "/" of the account maps to the temporary home folder.
        VirtualFileDescriptor home = new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                tmp.resolve("home").toString(), true);
        Account ann = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[] {home}, null);
        // Records each login looked up and hands out the same account object each time.
        domain.bind(AccountLookupEvent.class, (AccountLookupHandler) event -> {
            lookedUp.add(event.getLogin());
            if ("ann".equals(event.getLogin())) {
                event.setAccount(ann);
            }
        });
        return domain;
    }

    private static Object addService(EventContext context, Domain domain, ServiceDescriptor descriptor) throws Exception {
        // getService is the service the manager made; null would mean none was made.
        Object service = new ServiceRequestEvent3(context, domain, descriptor, new Configuration[0], false).execute().getService();
        assertNotNull(service);
        return service;
    }

    /** A servlet object that keeps its attributes and answers by method name. */
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // One attribute map per proxy, so each fake object keeps its own attributes.
        Map<Object, Object> attributes = new HashMap<>();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("setAttribute")) {
                // Returns the previous value like Map.put; for a void setAttribute the proxy's
                // result is ignored.
                return attributes.put(args[0], args[1]);
            } else if (method.getName().equals("getAttribute")) {
                return attributes.get(args[0]);
            }
            // Methods not named in answers get null, except int ones, which get 0.
            return method.getReturnType() == int.class ? 0 : answers.get(method.getName());   // a port
        }));
    }

    /** The web configuration server's Jetty on a free local port, with the web application. */
    private int webServer(EventContext context) throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        MemoryFile configFile = new MemoryFile();
        // The chosen free port goes into the configuration the server reads from this file.
        configFile.write(new WebConfiguration(true, "127.0.0.1", port, false, "127.0.0.1", 8443,
                "key", null, false, false, true, "d"));
        // The web application comes from the test resources; File(URI) accepts only a file: URI,
        // so it must be an unpacked folder.
        String webapp = new File(getClass().getResource("/webapp").toURI()).getPath();
        new WebConfigurationServer(context, new TaggedPropertiesStore("/", webapp, tmp.toString(),
                tmp.resolve("logo").toString(), tmp.toString(), "web"), tmp.resolve("keystore").toString(), configFile);
        // Fired after the server exists; the port is returned without waiting for a connection.
        new StartApplicationRequest(context).fire();
        return port;
    }

    private HttpResponse<String> post(int port, String form) throws Exception {
        // Posted as an urlencoded form to the path "/.do".
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/.do"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
