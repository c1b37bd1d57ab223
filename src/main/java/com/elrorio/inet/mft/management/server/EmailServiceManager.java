/*
 * Holds the e-mail service configuration and a Properties set, loaded from two DataFiles or from
 * static defaults, and answers domain and session events with them. Construction binds
 * ServiceMessageEvent, DispatchEvent and EmailConfigEvent on the context. Each domain message then
 * binds permission, error, notification and value events. Each dispatched session binds the get
 * and set messages and the message assemblers. Error and notification events become
 * SendEmailAction runs built from the current configuration. Both volatile fields change only in
 * the synchronized set handler, and only after both files are written.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.managedtransfer.PermissionCheckHandler;
import com.elrorio.inet.managedtransfer.PermissionCheckRequest;
import com.elrorio.inet.managedtransfer.ServerEventHandler;
import com.elrorio.inet.managedtransfer.ServiceErrorEvent;
import com.elrorio.inet.managedtransfer.ServiceNotificationEvent;
import com.elrorio.inet.managedtransfer.StatisticsEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ValueEvent;
import com.elrorio.inet.mft.common.ValueEventHandler;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceManager extends AbstractManagerHandler implements ServiceEventHandler4, PermissionCheckHandler, ServerEventHandler, 
							    StatisticsEventHandler, ValueEventHandler, DispatchEventHandler, EmailConfigEventHandler, GetEmailServiceConfigurationMsg.Handler, SetEmailServiceConfigurationMsg.Handler {
    private final DataFile configFile;
    private final DataFile propertiesFile;
    /**
     * Replaced as a whole and never mutated here; volatile so handlers on other threads see the
     * latest object written by the set handler.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;
    /**
     * Used when the matching file is not available; these static instances are shared by every
     * manager that falls back to them.
     */
    private static final EmailServiceConfiguration defaultConfiguration;
    private static final Properties defaultProperties;
    /**
     * Registered on each new session in handle(DispatchEvent).
     */
    private static final ManagerMsgAssembler[] assemblers;
    private static final String[] messages = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    static {
        defaultConfiguration = new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false);
        defaultProperties = new Properties();
        defaultProperties.setProperty(decodeString(toXorChars("")), "");
        defaultProperties.setProperty(decodeString(toXorChars("")), "");
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        defaultProperties.setProperty(decodeString(toXorChars("")),
                decodeString(toXorChars("")));
        assemblers = new ManagerMsgAssembler[]{new GetEmailServiceConfigurationMsg.Assembler(),
                new EmailServiceConfigurationMsg.Assembler(), new SetEmailServiceConfigurationMsg.Assembler()};
    }

    public EmailServiceManager(EventContext context, DataFile configFile, DataFile propertiesFile) throws IOException {
        super(context);
        Assert.notNull(configFile);
        this.configFile = configFile;
        // A read failure here propagates as IOException, and no bindings are made because
        // registerBindings runs last.
        this.configuration = this.loadConfiguration();
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = this.loadProperties();
        this.logger.log(Level.INFO, messages[2]);
        // Bindings come last, so no event reaches a partly initialised manager.
        this.registerBindings();
    }

    public void handle(ServiceMessageEvent event) {
        Domain domain = event.getMessage();
        domain.bind(PermissionCheckRequest.class, this);
        domain.bind(ServiceErrorEvent.class, this);
        domain.bind(ServiceNotificationEvent.class, this);
        domain.bind(ValueEvent.class, this);
    }

    /**
     * Grants the request exactly when ad-hoc transfer is enabled and reports the configured sender
     * as the name. The enabled flag is not consulted here.
     */
    public void handle(PermissionCheckRequest request) {
        EmailServiceConfiguration configuration = this.configuration;
        request.setName(configuration.getSender());
        request.setGranted(configuration.isEnableAdHocTransfer());
    }

    /**
     * Runs only while the service is enabled, using one configuration snapshot for the whole
     * event. The event is marked handled only when the action finishes with no error; an exception
     * is logged as a warning and leaves it unhandled.
     */
    public void handleEvent(ServiceErrorEvent event) {
        EmailServiceConfiguration configuration = this.configuration;
        if (configuration.isEnabled()) {
            try {
                SendEmailAction action = this.createEmailAction(event, configuration);
                action.run();
                if (action.getError() == null) {
                    event.setHandled();
                }
            } catch (Exception e) {
                this.logger.log(Level.WARNING, messages[0], e);
            }
        }
    }

    /**
     * Unlike errors, notifications need both the enabled flag and ad-hoc transfer. If either is
     * off, the event is left unhandled.
     */
    public void handleEvent(ServiceNotificationEvent event) {
        EmailServiceConfiguration configuration = this.configuration;
        if (configuration.isEnabled()) {
            if (configuration.isEnableAdHocTransfer()) {
                try {
                    SendEmailAction action = this.createEmailAction(event, configuration);
                    action.run();
                    if (action.getError() == null) {
                        event.setHandled();
                    }
                } catch (Exception e) {
                    this.logger.log(Level.WARNING, messages[0], e);
                }
            }
        }
    }

    /**
     * Looks up the event's name in the current properties; with no match, the value set is null.
     */
    public void onValueEvent(ValueEvent event) {
        event.setValue(this.properties.getProperty(event.getName()));
    }

    /**
     * Each new session gets the get and set handlers and the shared static assemblers.
     */
    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();
        session.bind(GetEmailServiceConfigurationMsg.class, this);
        session.bind(SetEmailServiceConfigurationMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public void handleServiceEvent(EmailConfigEvent event) {
        event.configure(this.configuration, this.properties);
    }

    public void handle(GetEmailServiceConfigurationMsg msg) {
        (new EmailServiceConfigurationMsg(msg.getSession(), msg.getId(), this.configuration, this.properties)).send();
        msg.setHandled();
    }

    /**
     * Writes the configuration file, then the properties file, and swaps the in-memory fields only
     * when both writes succeed. Listeners get EmailConfigChangedEvent with the new values before
     * the ok reply is sent. Any Throwable becomes an error reply carrying its text; a failure in
     * dispatch or sendOk does so with the new values already in place. The finally block marks the
     * message handled in every case.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg msg) {
        try {
            EmailServiceConfiguration newConfiguration = msg.getConfiguration();
            this.configFile.write(newConfiguration);
            Properties newProperties = msg.getProperties();
            this.propertiesFile.write(newProperties);
            this.configuration = newConfiguration;
            this.properties = newProperties;
            (new EmailConfigChangedEvent(this.context, this.configuration, this.properties)).dispatch();
            this.sendOk(msg.getSession(), msg.getId());
        } catch (Throwable e) {
            this.sendError(msg.getSession(), msg.getId(), messages[1], e.toString());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Falls back to the static default when the file is not available. A read failure, or a stored
     * object of another type, surfaces as an exception from the constructor.
     */
    private EmailServiceConfiguration loadConfiguration() throws IOException {
        return this.configFile.isAvailable() ? (EmailServiceConfiguration) this.configFile.read() : defaultConfiguration;
    }

    private Properties loadProperties() throws IOException {
        return this.propertiesFile.isAvailable() ? (Properties) this.propertiesFile.read() : defaultProperties;
    }

    private void registerBindings() {
        this.context.bind(ServiceMessageEvent.class, this);
        this.context.bind(DispatchEvent.class, this);
        this.context.bind(EmailConfigEvent.class, this);
    }

    /**
     * Builds a send action from the configuration's connection, credential and key settings and
     * from the event's fields. The event's type becomes the recipient, its source the subject and
     * its target the body. The sender is the event's name when StringTools.isValidString accepts
     * it, otherwise the configured sender.
     */
    private SendEmailAction createEmailAction(ServiceErrorEvent event, EmailServiceConfiguration configuration) {
        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(!StringTools.isValidString(event.getName()) ? (configuration.getSender()) : event.getName());
        action.setTo(event.getType());
        action.setSubject(event.getSource());
        action.setBody(event.getTarget());
        action.setDebugFile(configuration.getDebugFile());
        return action;
    }

    /**
     * Same mapping as the error variant, applied to notification events.
     */
    private SendEmailAction createEmailAction(ServiceNotificationEvent event, EmailServiceConfiguration configuration) {
        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(!StringTools.isValidString(event.getName()) ? configuration.getSender() : event.getName());
        action.setTo(event.getType());
        action.setSubject(event.getSource());
        action.setBody(event.getTarget());
        action.setDebugFile(configuration.getDebugFile());
        return action;
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is XORed with 0x76 here and again by decodeString with its index-0
        // key of 102 (0x66), so its total key is 0x76 ^ 0x66 = 0x10.
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key follows the index mod 5; for example, index 6 gives 6 % 5 = 1 and key 84.
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
