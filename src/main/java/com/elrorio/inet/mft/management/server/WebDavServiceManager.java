/*
 * Manages WebDAV services. On application start it reads the tagged property files in the
 * configuration directory whose names start with the prefix, and builds a WebDavConfiguration from
 * them. Set requests then resolve a configuration for the request, build a WebDavService and wire
 * its message handlers. Get requests export a running service back into a descriptor.
 * Configuration events hand out, list and save the configuration. handle(InitApplicationRequest)
 * must run before the other handlers, since configuration and defaultProperties stay null until it
 * does.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AuthenticationHandler;
import com.elrorio.inet.mft.transport.CommandReplyHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventBridge;
import com.elrorio.inet.mft.transport.UserConnectionHandler;
import com.elrorio.inet.mft.transport.UserLoginHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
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

/** Manages WebDAV service creation and configuration */
public class WebDavServiceManager extends AbstractServiceHandler implements
	InitApplicationRequest.Handler,
	ConfigRequestHandler,
	ConfigurationListEventHandler,
	SaveConfigurationsHandler,
	TransportServiceClassesHandler
{

	/**
	 * Shared by every WebDavConfiguration built here and created once in the static block.
	 */
	private static final ByteArrayShell shell;
	
	private final String directory;
	private final String prefix;

	/**
	 * Built in handle(InitApplicationRequest) and replaced each time that runs. It is the starting
	 * configuration for onSet and for the configuration events.
	 */
	private WebDavConfiguration configuration;
	/**
	 * The loaded set with an empty tag, else the first loaded set, else null. onSet uses it to
	 * correct the languages of each resolved configuration.
	 */
	private TaggedProperties defaultProperties;
	
	static {
		shell = new ByteArrayShell(decodeString(toXorChars("")));
	}
	
	/**
	 * Creates a new web dav service manager.
	 *
	 * @param context   Event context (not null)
	 * @param name      Service name (not null)
	 * @param factory   Data file factory (not null)
	 * @param directory Directory containing configuration files (not null)
	 * @param prefix    Prefix of configuration files (not null nor empty)
	 */
	public WebDavServiceManager(
		EventContext context,
		String name,
		DataFileFactory factory,
		String directory,
		String prefix)
	{
		super(context, name, factory);

		// Both fields are checked before bindEvents, so no event can reach a manager with an
		// invalid directory or prefix.
		Assert.isValidString(directory);
		this.directory = directory;

		Assert.isValidString(prefix);
		this.prefix = prefix;

		bindEvents();
	}

	public synchronized void handle(InitApplicationRequest request) {
		// Only files whose names start with the prefix are read. A file that fails to read is
		// skipped, so properties can hold fewer entries than files.
		File[] files = new File(directory).listFiles(new PrefixFilenameFilter(prefix));
		List properties = new ArrayList();
		for (int i = 0, len = files.length; i < len; i++) {
			loadProperties(properties, files[i]);
			if(AbstractServiceHandler.singleMode) break;
		}

		// When no file could be read, the error is set on the request. The method still goes on to
		// build an empty configuration and a null defaultProperties.
		if (properties.isEmpty()) {
			String msg = messages[1] + prefix + messages[0] + directory;
			request.setError(new Exception(msg));
		}

		TaggedProperties[] propertiesArr = (TaggedProperties[]) properties.toArray(new TaggedProperties[properties.size()]);
		configuration = new WebDavConfiguration(propertiesArr, shell, true, "", true, true);
		// The first loaded set is the fallback when no set has an empty tag. With nothing loaded,
		// the fallback is null.
		defaultProperties = findDefaultProperties(propertiesArr, propertiesArr.length > 0 ? propertiesArr[0] : null);
	}

	public synchronized void onSet(ServiceRequestEvent3 event) {
		if (!isSupported(event.getDescriptor())) return;

		try {
			checkAccess(event, WebDavService.class);

			WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) event.getDescriptor();

			// The loaded configuration is passed to resolveConfiguration, which returns the
			// configuration for this request. Its languages are then corrected against
			// defaultProperties.
			WebDavConfiguration updatedConfiguration = (WebDavConfiguration) resolveConfiguration(event, WebDavConfiguration.class, configuration);
			updatedConfiguration.correctLanguages(defaultProperties);

			// The adapter joins the configuration and the descriptor, and becomes the importer
			// handed to the WebDavService constructor.
			WebDavServiceAdapter adapter = WebDavServiceAdapter.create(updatedConfiguration, descriptor);

			event.setService(createWebDavService(event.getDomain(), adapter));
		}
		catch (PermissionException exception) {
			event.setFailure(new PermissionDeniedResult());
		}
		catch (Throwable exception) {
			logger2.log(Level.WARNING, messages[3], exception);
			event.setFailure(new ManagementException(exception));
		}
	}

	public synchronized void onGet(ServiceRequestEvent2 event) {
		if (!isWebDavService(event.getTarget())) return;

		WebDavService service = (WebDavService) event.getTarget();
		// export fills a default adapter from the running service, and the adapter's descriptor
		// becomes the reply.
		WebDavServiceAdapter adapter = WebDavServiceAdapter.createDefault();
		service.export(adapter);
		event.setDescriptor(adapter.getDescriptor());
	}

	public synchronized void handleAccessRequest(ServiceAccessRequest event) {
		enforceDenial(event, WebDavServiceDescriptor.class, WebDavService.class);
	}

	public synchronized void onConfigRequest(ConfigurationEvent event) {
		event.addConfiguration(configuration);
	}

	public synchronized void onEvent(ConfigurationListEvent event) {
		// Adds the configuration that loadConfiguration derives from the loaded one for the
		// event's domain.
		event.addConfiguration(loadConfiguration(event.getDomain(), configuration));
	}

	public synchronized void handleEvent(SaveConfigurationsEvent event) {
		// Saving is delegated to applyConfiguration with WebDavConfiguration as the class to
		// apply.
		applyConfiguration(event, WebDavConfiguration.class);
	}

	public synchronized void addTransportServiceClass(TransportServiceClassesEvent event) {
		event.addClass(WebDavService.class);
	}

	@Override
	protected void bindEvents() {
		// Binds the five request types handled here on top of the superclass bindings; without
		// these their handlers are never called.
		super.bindEvents();

		context.bind(InitApplicationRequest.class, this);
		context.bind(ConfigurationEvent.class, this);
		context.bind(ConfigurationListEvent.class, this);
		context.bind(SaveConfigurationsEvent.class, this);
		context.bind(TransportServiceClassesEvent.class, this);
	}

	@Override
	protected boolean isSupported(ServiceDescriptor descriptor) {
		// Exact class match, so subclasses of WebDavServiceDescriptor are not handled here.
		return WebDavServiceDescriptor.class.equals(descriptor.getClass());
	}

	private boolean isWebDavService(Startable service) {
		return WebDavService.class.equals(service.getClass());
	}

	/**
	 * bind attaches handlers to the service's own dispatch events, and bindAppletSessionEvent
	 * attaches them to applet session events. UserConnectionHandler gets a separate instance on
	 * each path. PermissionHandler and AuthenticationHandler each share one instance across both
	 * paths.
	 */
	private WebDavService createWebDavService(Domain domain, WebDavService.Importer adapter) {
		WebDavService service = new WebDavService(domain, adapter);
		service.bind(DispatchEvent.class, new CopyMsgHandler());
		service.bind(DispatchEvent.class, new DeleteMsgHandler());
		service.bind(DispatchEvent.class, new GetMsgHandler());
		service.bind(DispatchEvent.class, new MkcolMsgHandler());
		service.bind(DispatchEvent.class, new MoveMsgHandler());
		service.bind(DispatchEvent.class, new OptionsMsgHandler());
		service.bind(DispatchEvent.class, new PropfindMsgHandler());
		service.bind(DispatchEvent.class, new ProppatchMsgHandler());
		service.bind(DispatchEvent.class, new PutMsgHandler());
		service.bind(DispatchEvent.class, new UserConnectionHandler(domain));

		service.bindAppletSessionEvent(DispatchEvent.class, new SwitchUiMsgHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new AppletUiMsgHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new RefreshMsgHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new UserConnectionHandler(domain));
		service.bindAppletSessionEvent(DispatchEvent.class, new LogoutHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new ManageAccountHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new ManageUsersHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new ManageVirtualPathsHandler());
		service.bindAppletSessionEvent(DispatchEvent.class, new com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler());

		// A single instance serves both paths, so file permission checks for plain and applet
		// requests go through the same object.
		PermissionHandler filePermissionsHandler = new PermissionHandler(domain);
		service.bind(DispatchEvent.class, filePermissionsHandler);
		service.bindAppletSessionEvent(DispatchEvent.class, filePermissionsHandler);

		service.bind(DispatchEvent.class, new CommandReplyHandler(domain));
		service.bind(DispatchEvent.class, new UserLoginHandler(domain));
		service.bind(DispatchEvent.class, new TransferPermissionHandler(domain));

		AuthenticationHandler authenticationHandler = new AuthenticationHandler(domain);
		service.bind(DispatchEvent.class, authenticationHandler);
		service.bindAppletSessionEvent(DispatchEvent.class, authenticationHandler);
		service.bindAppletSessionEvent(DispatchEvent.class, new PasswordChangeHandler(domain));
		service.bind(DispatchEvent.class, new TransportEventBridge(domain));

		return service;
	}

	/**
	 * A read failure is logged and the file skipped instead of failing the whole start-up.
	 */
	private void loadProperties(List properties, File file) {
		try {
			properties.add(new TaggedPropertiesFile(file).read());
		}
		catch (IOException cause) {
			logger2.log(Level.WARNING, messages[2], cause);
		}
	}
	
	/**
	 * Returns the first set whose tag is the empty string, otherwise the given fallback.
	 */
	private TaggedProperties findDefaultProperties(TaggedProperties[] properties, TaggedProperties defaultProperties) {
		for (int i = 0; i < properties.length; i++) {
			if ("".equals(properties[i].getTag())) return properties[i];
			if (AbstractServiceHandler.singleMode) break;
		}
		return defaultProperties;
	}
	
	
	private static char[] toXorChars(final String s)
    {
		final char xor = (char) 93;
		char[] tmpArray = s.toCharArray();
		if (tmpArray.length == 1	) {
			tmpArray[0] = (char)(tmpArray[0] ^ xor);
		}
		return tmpArray;
	}

    /**
     * XORs each character with the key character at the same index modulo the key length, then
     * interns the result.
     */
    private static String decodeString(final  char[] encArray) {
        final char[] xor = new char[] {15, 100, 70, 73, 93};
        char[] resultArray = new char[encArray.length];
        for(int ii=0, len = resultArray.length; ii < len; ii++){
            resultArray[ii] = (char) (encArray[ii] ^ xor[ii % xor.length]);
        }
        return new String(resultArray).intern();
    }

	/**
	 * Message texts used by the start-up error, the read-failure log in loadProperties and the
	 * failure log in onSet.
	 */
	private static final String[] messages = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};
}
