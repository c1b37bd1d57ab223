/*
 * Supplies HTTP transport services to the management server through the event context. At startup
 * it reads the properties files in configDir that match configSuffix into one shared
 * HttpConfiguration and picks default properties. Requests with an HttpServiceDescriptor are
 * checked for access, resolved against that configuration and turned into an HttpService wired
 * with its message handlers. Get requests export a running HttpService back into a descriptor.
 * Other events add the configuration to lists, save it, or report HttpService as a transport
 * class. Every handler is synchronized on the instance, so configuration and defaultProperties are
 * read and replaced under one lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.PrepareUploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadCancelMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.TaggedPropertiesFile;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class HttpServiceProvider extends AbstractServiceHandler implements InitApplicationRequest.Handler, ConfigRequestHandler, ConfigurationListEventHandler, SaveConfigurationsHandler, TransportServiceClassesHandler {

    /**
     * Built once in the static block and passed into every HttpConfiguration this provider
     * creates.
     */
    private static final ByteArrayShell guard;
    private static final String uploadDirName;
    /**
     * Creates the upload data file for each domain, which is handed to EmailFileMessageHandler.
     */
    private final DataFileFactory uploadFactory;
    private final String configDir;
    private final String configSuffix;
    /**
     * Null until handle(InitApplicationRequest) runs. The handlers that add or resolve it depend
     * on that request coming first.
     */
    private HttpConfiguration configuration;
    private TaggedProperties defaultProperties;
    private static final String[] messages;

    static {
        messages = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
        uploadDirName = decodeString(toXorChars(""));
        String guardString = decodeString(toXorChars(""));
        guard = new ByteArrayShell(guardString);
    }

    public HttpServiceProvider(EventContext context, String keepAliveAddr, DataFileFactory factory, DataFileFactory uploadFactory, String configDir, String configSuffix) {
        super(context, keepAliveAddr, factory);
        Assert.notNull(uploadFactory);
        this.uploadFactory = uploadFactory;
        Assert.isValidString(configDir);
        this.configDir = configDir;
        Assert.isValidString(configSuffix);
        this.configSuffix = configSuffix;
        // Called from the constructor, so the handlers are bound as soon as construction ends.
        bindEvents();
    }

    /**
     * A file that fails to read is only logged. If none load, the request gets an error, yet a
     * configuration is still built from the empty array and defaultProperties falls back to null.
     */
    public synchronized void handle(InitApplicationRequest request) {
        boolean b = AbstractServiceHandler.debugEnabled;
        File[] files = new File(configDir).listFiles(new PrefixFilenameFilter(configSuffix));
        List propertiesList = new ArrayList();
        for (int i = 0, len = files.length; i < len; i++) {
            loadProperties(propertiesList, files[i]);
            if (b) {
                break;
            }
        }
        if (propertiesList.isEmpty()) {
            // The error text names both the suffix searched for and the directory searched.
            String errorMsg = messages[1] + configSuffix + messages[2] + configDir;
            request.setError(new Exception(errorMsg));
        }

        TaggedProperties[] propertiesArray = (TaggedProperties[]) propertiesList.toArray(new TaggedProperties[propertiesList.size()]);
        // Replaces any earlier configuration held by this provider.
        configuration = new HttpConfiguration(propertiesArray, guard, null, true, "", true, true, 600000L, true);
        defaultProperties = findDefaultProperties(propertiesArray, propertiesArray.length > 0 ? propertiesArray[0] : null);
    }

    /**
     * Other descriptor types return at once, leaving the event for another service handler.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }
        try {
            // Access is checked before any configuration work. A PermissionException raised here
            // becomes a PermissionDeniedResult, not a logged failure.
            checkAccess(event, HttpService.class);
            HttpServiceDescriptor desc = (HttpServiceDescriptor) event.getDescriptor();
            // resolveConfiguration gets the startup configuration along with the event;
            // correctLanguages then adjusts the result against the default properties.
            HttpConfiguration config = (HttpConfiguration) resolveConfiguration(event, HttpConfiguration.class, configuration);
            config.correctLanguages(defaultProperties);
            // The adapter carries both the configuration and the descriptor into the new service
            // as its importer.
            HttpServiceConfigAdapter importer = HttpServiceConfigAdapter.create(config, desc);
            HttpService service = createHttpService(event.getDomain(), importer);
            event.setService(service);
        } catch (PermissionException ex) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable th) {
            logger2.log(Level.WARNING, messages[3], th);
            event.setFailure(new ManagementException(th));
        }
    }

    /**
     * Only HttpService targets are answered. The descriptor comes from the service exporting
     * itself into a fresh default adapter.
     */
    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (isHttpService(event.getTarget())) {
            HttpService service = (HttpService) event.getTarget();
            HttpServiceConfigAdapter exporter = HttpServiceConfigAdapter.createDefault();
            service.export(exporter);
            event.setDescriptor(exporter.getDescriptor());
        }
    }

    /**
     * enforceDenial gets the descriptor and service classes that this provider owns.
     */
    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        enforceDenial(request, HttpServiceDescriptor.class, HttpService.class);
    }

    public synchronized void onConfigRequest(ConfigurationEvent event) {
        event.addConfiguration(configuration);
    }

    /**
     * Adds the configuration loaded for the event's domain, with the startup configuration passed
     * along.
     */
    public synchronized void onEvent(ConfigurationListEvent event) {
        event.addConfiguration(loadConfiguration(event.getDomain(), configuration));
    }

    public synchronized void handleEvent(SaveConfigurationsEvent event) {
        applyConfiguration(event, HttpConfiguration.class);
    }

    public synchronized void addTransportServiceClass(TransportServiceClassesEvent event) {
        event.addClass(HttpService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(InitApplicationRequest.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationListEvent.class, this);
        context.bind(SaveConfigurationsEvent.class, this);
        context.bind(TransportServiceClassesEvent.class, this);
    }

    /**
     * Exact class equality, so subclasses of HttpServiceDescriptor are not handled here;
     * isHttpService matches services the same way.
     */
    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return HttpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isHttpService(Startable startable) {
        return HttpService.class.equals(startable.getClass());
    }

    /**
     * Binds the account, storage and transport handlers to DispatchEvent on the new service before
     * returning it.
     */
    private HttpService createHttpService(Domain domain, HttpService.Importer importer) throws Exception {
        HttpService service = new HttpService(domain, importer);
        try {
            service.bind(DispatchEvent.class, new ManageAccountHandler());
            service.bind(DispatchEvent.class, new ManageUsersHandler());
            service.bind(DispatchEvent.class, new ManageVirtualPathsHandler());
            service.bind(DispatchEvent.class, new ChangePasswordHandler());
            service.bind(DispatchEvent.class, new CwdMessageHandler());
            service.bind(DispatchEvent.class, new DeleteMessageHandler());
            service.bind(DispatchEvent.class, new DownloadMessageHandler());
            service.bind(DispatchEvent.class, new ListMessageHandler());
            service.bind(DispatchEvent.class, new LogoutHandler());
            service.bind(DispatchEvent.class, new MakeDirMessageHandler());
            service.bind(DispatchEvent.class, new PrepareUploadMessageHandler());
            service.bind(DispatchEvent.class, new RenameMessageHandler());
            service.bind(DispatchEvent.class, new UploadMessageHandler());
            service.bind(DispatchEvent.class, new UploadCancelMessageHandler());
            service.bind(DispatchEvent.class, new SwitchUiMessageHandler());

            // The email handler's upload data file lives in a fixed-name subdirectory of the
            // domain's store directory, opened with openStore(domain, true).
            service.bind(DispatchEvent.class, new EmailFileMessageHandler(domain, uploadFactory.create(new File(openStore(domain, true).getDirectory(), uploadDirName).getPath())));

            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.UserConnectionHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.PermissionHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.CommandReplyHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.UserLoginHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.TransferPermissionHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.AuthenticationHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.security.PasswordChangeHandler(domain));
            service.bind(DispatchEvent.class, new com.elrorio.inet.mft.transport.TransportEventBridge(domain));

            return service;
        } catch (IOException ex) {
            service.destroy();
            throw ex;
        }
    }

    /**
     * A file that fails to read is logged and skipped, so one bad file does not stop the others
     * from loading.
     */
    private void loadProperties(List list, File file) {
        try {
            TaggedPropertiesFile propFile = new TaggedPropertiesFile(file);
            list.add(propFile.read());
        } catch (IOException e) {
            logger2.log(Level.WARNING, messages[0], e);
        }
    }

    /**
     * Returns the first configuration with an empty tag, or fallback when none has one.
     * handle(InitApplicationRequest) passes the first array element as fallback, or null when
     * nothing loaded.
     */
    private TaggedProperties findDefaultProperties(TaggedProperties[] configs, TaggedProperties fallback) {
        boolean b = AbstractServiceHandler.debugEnabled;
        for (int i = 0; i < configs.length; i++) {
            TaggedProperties props = configs[i];
            if ("".equals(props.getTag())) {
                return props;
            }
            if (b) {
                break;
            }
        }
        return fallback;
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '4';
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
