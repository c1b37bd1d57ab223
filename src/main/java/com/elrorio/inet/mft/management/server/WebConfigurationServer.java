/*
 * Runs an embedded Jetty server for a web application and lets management sessions read and
 * replace its web configuration. The constructor loads the stored WebConfiguration, builds the
 * server with its HTTP and HTTPS connectors, and binds itself on the shared EventContext, so that
 * application start and dispose events start and stop the server. Each dispatched session gets
 * handlers for the get and set messages plus their assemblers. A set request stops the server,
 * rebuilds the connectors when the configuration differs, stores the new values and starts the
 * server again; the handlers that touch the configuration and connectors are synchronized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CertificateKeyEvent;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class WebConfigurationServer
		extends AbstractManagerHandler
		implements StartApplicationRequest.Handler,
			ApplicationDisposedEvent.Handler,
			DispatchEventHandler,
			ServiceStateEventHandler,
			GetWebConfigurationMsg.Handler,
			SetWebConfigurationMsg.Handler
{
	private final ConfigStore environment;
	private final String keystorePath;
	private final DataFile configFile;
	private final Logger logger3;
	/**
	 * Current configuration; it is replaced only after a set request has written the new one and
	 * its resources. Incoming configurations are compared with it through equals.
	 */
	private WebConfiguration configuration;
	private Server server;
	/**
	 * Connectors currently attached to server, or null when that protocol is disabled;
	 * swapConnector keeps these fields matched with the server.
	 */
	private Connector httpConnector;
	private Connector httpsConnector;
	
	/**
	 * One password serves the generated keystore file, its key entry and its use as trust store.
	 */
	private static final String keystorePassword;
	private static final String[] supportedCiphers;
	private static final String[] strings;
	private static final ManagerMsgAssembler[] messageAssemblers;
	
	/**
	 * The configuration is read from configFile before either connector is built, because both
	 * connector factories depend on it. The connector fields are still null here, so swapConnector
	 * only adds. Building the HTTPS connector already dispatches key-pair and certificate events
	 * on the context, before this object binds its own handlers. The keystore path is resolved to
	 * an absolute path once, at construction.
	 */
	public WebConfigurationServer(EventContext context, ConfigStore environment, String keystorePath, DataFile configFile) throws Exception
	{
		super(context);
		Assert.notNull(environment);
		this.environment = environment;
		Assert.isValidString(keystorePath);
		this.keystorePath = new File(keystorePath).getAbsolutePath();
		Assert.notNull(configFile);
		this.configFile = configFile;
		this.configuration = (WebConfiguration)this.configFile.read();
		this.logger3 = Logger.getLogger(strings[4]);
		server = new Server();
		WebAppContext appContext = new WebAppContext(this.environment.getPath(), this.environment.getName());
		appContext.setTempDirectory(new File(this.environment.getOwner()));
		appContext.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(super.context));
		server.setHandler(appContext);
		server.setStopAtShutdown(true);
		server.setSendServerVersion(false);
		httpConnector = swapConnector(httpConnector, createHttpConnector(configuration));
		httpsConnector = swapConnector(httpsConnector, createHttpsConnector(configuration));
		super.context.bind(StartApplicationRequest.class, this);
		super.context.bind(ApplicationDisposedEvent.class, this);
		super.context.bind(DispatchEvent.class, this);
		super.context.bind(WebConfigurationEvent.class, this);
	}
	
	public void handle(StartApplicationRequest request)
	{
		try
		{
			server.start();
		} catch (Exception e)
		{
			logger3.log(Level.WARNING, strings[2], e);
		}
	}
	
	public synchronized void handle(ApplicationDisposedEvent request)
	{
		try
		{
			server.stop();
		} catch (Exception e)
		{
			logger3.log(Level.WARNING, strings[3], e);
		}
	}
	
	/**
	 * Binds the get and set handlers and the message assemblers on each session that is
	 * dispatched, so that session can exchange configuration messages.
	 */
	public void handle(DispatchEvent event)
	{
		Session session = event.getSource();
		session.bind(GetWebConfigurationMsg.class, this);
		session.bind(SetWebConfigurationMsg.class, this);
		registerAssemblers(session, messageAssemblers);
	}
	
	/**
	 * Fills the event with the current configuration, the tagged resource properties and the
	 * stored bytes; a failure is only logged.
	 */
	public synchronized void handleStateEvent(WebConfigurationEvent event) 
	{
		try
		{
			event.populate(configuration, environment.getTaggedProperties(), environment.readBytes());
		} catch (Exception e)
		{
			logger3.log(Level.WARNING, strings[0], e);
		}
	}
	
	/**
	 * Replies on the requesting session with the configuration, the supported cipher suites, the
	 * resources and the stored bytes. On failure it logs without replying, and it marks the
	 * message handled either way.
	 */
	public synchronized void handle(GetWebConfigurationMsg msg)
	{
		try
		{
			new WebConfigurationMsg(msg.getSession(), msg.getId(), configuration, supportedCiphers, environment.getTaggedProperties(), environment.readBytes()).send();
		} catch (Throwable t)
		{
			logger3.log(Level.WARNING, strings[0], t);
		} finally
		{
			msg.setHandled();
		}
	}
	
	public synchronized void handle(SetWebConfigurationMsg msg)
	{
		WebConfiguration conf = msg.getConfiguration();
		try
		{
			// The server stops before any connector changes. Connectors are rebuilt only when the
			// new configuration differs by equals, so an identical one restarts with the existing
			// connectors and the keystore is not regenerated.
			server.stop();
			boolean configChanged = !this.configuration.equals(conf);
			if (configChanged)
			{
				httpConnector = swapConnector(httpConnector, createHttpConnector(conf));
				httpsConnector = swapConnector(httpsConnector, createHttpsConnector(conf));
			}
			configFile.write(conf);
			environment.setTaggedProperties(msg.getResources());
			// An empty logo array leaves the stored bytes unchanged rather than clearing them.
			if (msg.getLogoData().length > 0)
				environment.writeBytes(msg.getLogoData());
			this.configuration = conf;
			server.start();
			new WebConfigurationEvent2(context, this.configuration, msg.getResources(), msg.getLogoData()).dispatch();
			sendOk(msg.getSession(), msg.getId());
		} catch (Throwable t)
		{
			logger3.log(Level.WARNING, strings[6], t);
			sendError(msg.getSession(), msg.getId(), strings[5], t);
		} finally
		{
			msg.setHandled();
		}
	}
	
	@Override
	public String toString()
	{
		return strings[1];
	}
	
	/**
	 * Returns null when HTTP is disabled, so swapConnector drops the old connector and adds none.
	 */
	private Connector createHttpConnector(WebConfiguration configuration) throws Exception
	{
		if (!configuration.getHttpEnabled())
			return null;
		SocketConnector httpConnector = new SocketConnector();
		httpConnector.setHost(configuration.getHttpAddress());
		httpConnector.setPort(configuration.getHttpPort());
		return (httpConnector);
	}
	
	/**
	 * Regenerates the keystore file before pointing the connector at it, and uses that one file as
	 * both key store and trust store. Excluded cipher suites are applied only when the
	 * configuration gives a non-null list.
	 */
	private Connector createHttpsConnector(WebConfiguration configuration) throws Exception
	{
		if (!configuration.getHttpsEnabled())
			return null;
		SslSocketConnector httpsConnector = new SslSocketConnector();
		httpsConnector.setHost(configuration.getHttpsAddress());
		httpsConnector.setPort(configuration.getHttpsPort());
		importKeystore(configuration.getKeyAlias());
		httpsConnector.setKeystore(keystorePath);
		httpsConnector.setPassword(keystorePassword);
		httpsConnector.setKeyPassword(keystorePassword);
		httpsConnector.setTruststore(keystorePath);
		httpsConnector.setTrustPassword(keystorePassword);
		if (configuration.getExcludedCiphers() != null)
			httpsConnector.setExcludeCipherSuites(configuration.getExcludedCiphers());
		return (httpsConnector);
	}
	
	/**
	 * Detaches the old connector and attaches the new one, returning the new one for the caller to
	 * store. For example, if an HTTPS connector exists and HTTPS is now disabled, the old one is
	 * removed, nothing is added and null is returned, so the field becomes null.
	 */
	private Connector swapConnector(Connector oldConnector, Connector newConnector)
	{
		if (oldConnector != null)
			server.removeConnector(oldConnector);
		if (newConnector != null)
			server.addConnector(newConnector);
		return newConnector;
	}
	
	/**
	 * Builds a new keystore holding the private key and certificate chain got by dispatching a
	 * KeyPairEvent for the alias. It adds every certificate from the CertificateMap returned by
	 * iterating a CertificateKeyEvent, then overwrites the file at keystorePath. If that map is
	 * null, only the key entry is stored.
	 */
	private void importKeystore(String keyAlias) throws Exception
	{
		char[] password = keystorePassword.toCharArray();
		KeyStore keyStore = KeyStoreTools.createNew();
		KeyPairEvent kpe = new KeyPairEvent(context, keyAlias).dispatch();
		keyStore.setKeyEntry(keyAlias, kpe.getPrivateKey(), password, kpe.getCertificates());
		CertificateMap caBox = new CertificateKeyEvent(context).iterate().getCertificates();
		if (caBox != null)
		{
			String[] aliases = caBox.getAliases();
			for (String alias : aliases)
				keyStore.setCertificateEntry(alias, caBox.get(alias).getCertificate());
		}
		KeyStoreTools.store(keyStore, keystorePath, password);
	}
	
	/**
	 * Returns the characters of s, changing the character by a fixed XOR only when s has exactly
	 * one.
	 */
	private static char[] toXorChars(String s)
	  {
	    char[] src = s.toCharArray();
	    if (src.length == 1)
	      src[0] ^= 48;
	    return src;
	  }
	  
	  /**
	   * Changes x in place, XORing each character with a value picked by its position modulo 5,
	   * and returns the interned result; the caller's array is altered.
	   */
	  private static String decodeString(char[] x)
	  {
	    for (int i = 0; i < x.length; i++) {
	      char[] buffer = x;buffer[i] =  ((char)(buffer[i] ^ (i % 5 == 0 ? 'H' : i % 5 == 1 ? 'Q' : 3 == i % 5 ? '8' : i % 5 == 2 ? '\003' : '0')));
	    }
	    return new String(x).intern();
	  }
	
	/**
	 * Decodes the encoded string constants at class initialization.
	 */
	static
	{
		String[] tmp = new String[7];
		int tmp_i = 0;
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		tmp[tmp_i++] = decodeString(toXorChars(""));
		strings = tmp;
		keystorePassword = decodeString(toXorChars(""));
		// Cipher suites that the default SSL socket factory supports, sent to clients in each
		// WebConfigurationMsg.
		supportedCiphers = ((SSLSocketFactory)SSLSocketFactory.getDefault()).getSupportedCipherSuites();
		// Assemblers for the get, reply and set configuration messages, registered on each
		// dispatched session.
		messageAssemblers = new ManagerMsgAssembler[] {
				new GetWebConfigurationMsg.Assembler(),
				new WebConfigurationMsg.Assembler(),
				new SetWebConfigurationMsg.Assembler()
		};
	}

}
