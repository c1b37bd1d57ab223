/*
 * Holds the server's licence facts and editable settings for one management connection. load first
 * looks in the session options under the class name and only falls back to the server when that
 * fails. The server path runs a Loader, which asks for the licence and each setting in turn, fills
 * the fields directly and then keeps the object in the session. Setters change only this object.
 * apply runs a Saver that sends the settings back and keeps the object in the session again.
 * Licence data, interfaces and default ciphers have no setters and come only from the server.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.gui.tools.TaskPerformer;

import java.util.Arrays;
import java.util.Properties;

/**
 * The server's options as the client sees them: its licence (with the service types it allows and
 * its network interfaces) and its settings (manager, security, web, e-mail, failover, database
 * drivers). Loaded from the server once and then kept in the connection's options, like
 * {@link KeystoreSettings}; {@link #apply()} stores changed settings on the server.
 */
public class ClientOptions {

    /**
     * The session option key, so one ClientOptions is kept per session and is replaced each time
     * saveToOptions runs.
     */
    private static final String optionKey = ClientOptions.class.getName();

    private final EventContext context;
    private License license;
    /**
     * The descriptor classes the licence allows. hasActionClass and isAllowed search this array.
     */
    private Class[] actionClasses;
    private boolean clientKeysAllowed;
    private boolean accountQuotaAllowed;
    private NetworkInterfaceInfo[] networkInterfaces;
    private ManagerConfiguration managerConfiguration;
    private SecurityServiceConfiguration securityConfiguration;
    private WebConfiguration webConfiguration;
    private String[] defaultCiphers;
    private TaggedProperties[] loginResources;
    private byte[] logo;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    private FailoverServiceConfiguration failoverConfiguration;
    private String[] dbDrivers;

    private ClientOptions(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /** The options kept for the connection, else those read from the server. */
    public static ClientOptions load(EventContext context) throws Throwable {
        // Any Exception from the cache lookup, including the case where no options are kept yet,
        // leads to a server load. Errors are not caught and pass out.
        try {
            return loadFromOptions(context);
        } catch (Exception e) {
            return loadFromServer(context);
        }
    }

    /** The options kept for the connection; throws if there are none yet. */
    public static ClientOptions loadFromOptions(EventContext context) throws Exception {
        ClientOptions options = (ClientOptions)
                new ManagerSessionRequest(context).getApplication().getSession().getOption(optionKey);
        // A plain Exception signals that the session holds nothing under the key; load relies on
        // it to fall back to the server.
        if (options == null) {
            throw new Exception();
        }
        return options;
    }

    private static ClientOptions loadFromServer(EventContext context) throws Throwable {
        ClientOptions options = new ClientOptions(context);
        Loader loader = new Loader(context, options);
        // The loader runs as a single task and its error is checked once start returns. When there
        // is an error it is rethrown as is, and the options are not kept, so the next load asks
        // the server again.
        new TaskPerformer(loader.getName(), true, new AbstractTask[]{loader}).start();
        if (loader.getError() != null) {
            throw loader.getError();
        }
        options.saveToOptions();
        return options;
    }

    /** Stores the settings on the server and keeps them for the connection. */
    public void apply() throws Throwable {
        // The settings go out in the order of Saver.execute. This object is kept for the session
        // only when the saver reports no error; otherwise the error goes to the caller first.
        Saver saver = new Saver(context, this);
        new TaskPerformer(saver.getName(), true, new AbstractTask[]{saver}).start();
        if (saver.getError() != null) {
            throw saver.getError();
        }
        saveToOptions();
    }

    private void saveToOptions() throws HandleException {
        new ManagerSessionRequest(context).getApplication().getSession().setOption(optionKey, this);
    }

    public License getLicense() {
        return license;
    }

    /** The service descriptor types that the licence allows. */
    public Class[] getActionClasses() {
        return actionClasses;
    }

    public boolean hasActionClass(Class type) {
        // Matches with equals over the array, so a class counts only when the licence listed that
        // same class, not a subclass of it.
        return Arrays.asList(actionClasses).contains(type);
    }

    public boolean isAllowed(Class type) {
        // Gives the same answer as hasActionClass.
        return hasActionClass(type);
    }

    /** Whether the licence allows client keys. */
    public boolean isSecure() {
        return clientKeysAllowed;
    }

    /** Whether the licence allows account transfer quotas. */
    public boolean isFailoverEnabled() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
        Assert.notNull(securityConfiguration);
        this.securityConfiguration = securityConfiguration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
    }

    /** The web service's default ciphers. */
    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    /** The web pages' login resources. */
    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public void setLoginResources(TaggedProperties[] loginResources) {
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
    }

    /** The web pages' logo. */
    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        // This is the only setter without a null check: a null logo is stored and is sent as is by
        // Saver.
        this.logo = logo;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
    }

    /** The e-mail service's properties. */
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;
    }

    /** The database drivers' class names. */
    public String[] getDbDrivers() {
        return dbDrivers;
    }

    public void setDbDrivers(String[] dbDrivers) {
        Assert.notNull(dbDrivers);
        this.dbDrivers = dbDrivers;
    }

    /** Reads the licence and the settings from the server. */
    private static final class Loader extends ManagementOperation {
        private final ClientOptions options;

        Loader(EventContext context, ClientOptions options) {
            super(context);
            this.options = options;
        }

        @Override
        protected void execute() throws Exception {
            // The licence reply fills five fields at once: the licence, the allowed descriptor
            // classes, the two licence flags and the network interfaces.
            LicenseMsg license = (LicenseMsg) expect(GetLicenseMsg.createOutgoing(getSession()), LicenseMsg.class);
            options.license = license.getLicense();
            options.actionClasses = license.getAllowedDescriptors();
            options.clientKeysAllowed = license.isClientKeysAllowed();
            options.accountQuotaAllowed = license.isAccountQuotaAllowed();
            options.networkInterfaces = license.getInterfaces();
            // Requests go one after another in this order. A wrong reply to any of them ends
            // execute, and the fields read before it stay set on an object that loadFromServer
            // then does not keep.
            options.managerConfiguration = ((ManagerConfigurationMsg) expect(
                    GetManagerConfigurationMsg.createOutgoing(getSession()), ManagerConfigurationMsg.class)).getConfiguration();
            options.securityConfiguration = ((SecurityServiceConfigurationMsg) expect(
                    GetSecurityServiceConfigurationMsg.createOutgoing(getSession()), SecurityServiceConfigurationMsg.class)).getConfiguration();
            WebConfigurationMsg web = (WebConfigurationMsg) expect(
                    GetWebConfigurationMsg.createOutgoing(getSession()), WebConfigurationMsg.class);
            // The web reply also carries the default ciphers, login resources and logo, and only
            // this reply sets them.
            options.webConfiguration = web.getConfiguration();
            options.defaultCiphers = web.getDefaultCiphers();
            options.loginResources = web.getLoginResources();
            options.logo = web.getLogo();
            EmailServiceConfigurationMsg email = (EmailServiceConfigurationMsg) expect(
                    GetEmailServiceConfigurationMsg.createOutgoing(getSession()), EmailServiceConfigurationMsg.class);
            // The e-mail reply also gives the properties that are stored with the e-mail
            // configuration.
            options.emailConfiguration = email.getConfiguration();
            options.properties = email.getProperties();
            options.failoverConfiguration = ((FailoverServiceConfigurationMsg) expect(
                    GetFailoverServiceConfigurationMsg.createOutgoing(getSession()), FailoverServiceConfigurationMsg.class)).getConfiguration();
            options.dbDrivers = ((DBDriversMsg) expect(GetDBDriversMsg.createOutgoing(getSession()), DBDriversMsg.class)).getDrivers();
        }

        private ManagerMsg expect(ManagerMsg msg, Class replyType) throws ManagerException {
            // Sends msg and checks the class of the reply. For example, if a GetLicenseMsg is
            // answered by a message that is not a LicenseMsg, a ManagerException is thrown
            // carrying that reply's string form ("null" when there is no reply), instead of a
            // ClassCastException at the caller's cast.
            ManagerMsg reply = request(msg);
            if (!replyType.isInstance(reply)) {
                throw new ManagerException(String.valueOf(reply));
            }
            return reply;
        }
    }

    /** Stores the settings on the server. */
    private static final class Saver extends ManagementOperation {
        private final ClientOptions options;

        Saver(EventContext context, ClientOptions options) {
            super(context);
            this.options = options;
        }

        @Override
        protected void execute() throws Exception {
            // Every setting is sent, changed or not, in a fixed order. The web request carries the
            // login resources and logo together with the web configuration, and the e-mail request
            // carries the properties. Default ciphers, licence data and interfaces are never sent.
            requestOk(SetManagerConfigurationMsg.createOutgoing(getSession(), options.managerConfiguration));
            requestOk(SetSecurityServiceConfigurationMsg.createOutgoing(getSession(), options.securityConfiguration));
            requestOk(SetWebConfigurationMsg.createOutgoing(getSession(), options.webConfiguration,
                    options.loginResources, options.logo));
            requestOk(SetEmailServiceConfigurationMsg.createOutgoing(getSession(), options.emailConfiguration,
                    options.properties));
            requestOk(SetFailoverServiceConfigurationMsg.createOutgoing(getSession(), options.failoverConfiguration));
            requestOk(SetDBDriversMsg.createOutgoing(getSession(), options.dbDrivers));
        }
    }
}
