package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.managedtransfer.AccountPolicy;
import com.elrorio.inet.managedtransfer.GetTemplateEvent;
import com.elrorio.inet.managedtransfer.PasswordCheckEvent;
import com.elrorio.inet.managedtransfer.ProcessingException;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.datastore.GroupLookupEvent;
import com.elrorio.inet.mft.subsystems.AccountFileSystemBuilder;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * File transfer authentication subsystem that authenticates users by opening
 * a directory context with their credentials. If the context can be opened,
 * the user is considered authenticated.
 * <p>
 * The bind name is obtained by evaluating the configured user pattern with
 * the escaped login.
 * </p>
 */
public class LdapAuthenticationService extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    //region Basic configuration settings
    /**
     * Environment value that is always set.
     */
    private static final String baseEnvValue = decodeString(encodeChars(""));

    /**
     * Environment value set under {@link #sslEnvKey} when SSL is used.
     */
    private static final String sslEnvValue = decodeString(encodeChars(""));

    /**
     * Additional environment value set when SSL is used.
     */
    private static final String sslExtraEnvValue = decodeString(encodeChars(""));

    /**
     * Environment value that is always set.
     */
    private static final String commonEnvValue = decodeString(encodeChars(""));

    /**
     * Template for the provider URL. This uses message formatting
     * for specifying required host and port values.
     */
    private static final String providerUrlTemplate = decodeString(encodeChars(""));
    //endregion

    /**
     * Environment key set when SSL is used.
     */
    private static final String sslEnvKey = decodeString(encodeChars(""));

    /**
     * Server's host name or IP address.
     */
    private final String host;

    /**
     * TCP/IP port number of the server.
     */
    private final int port;

    /**
     * Indicates whether SSL settings are added to the environment.
     */
    private final boolean useSsl;

    /**
     * Pattern evaluated with the escaped login to get the bind name.
     */
    private final String userAttribute;

    /**
     * Constructed provider URL value.
     */
    private final String providerUrl;

    /**
     * Name of the default/template group.
     */
    private final String defaultGroup;

    /**
     * Defines if empty passwords are allowed by this service.
     */
    private final boolean allowEmptyPassword;

    /**
     * Builder of the account file systems.
     */
    private final AccountFileSystemBuilder sessionFactory;

    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public LdapAuthenticationService(EventContext context, String host, int port, boolean useSsl, String userAttribute, String defaultGroup, boolean allowEmptyPassword) {
        super(context);
        Assert.isValidString(host);
        this.host = host;
        Assert.inRangeExclusive(port, 0L, 65536L, messages[2]);
        this.port = port;
        this.useSsl = useSsl;
        Assert.isValidString(userAttribute);

        this.userAttribute = userAttribute;
        this.providerUrl = new MessageFormat(providerUrlTemplate).format(new Object[]{host, Integer.toString(this.port)});
        this.defaultGroup = defaultGroup;
        this.allowEmptyPassword = allowEmptyPassword;
        this.sessionFactory = new AccountFileSystemBuilder(context);

        logger.log(Level.INFO, messages[3] + context);

        bindEvents();
    }

    /**
     * Returns server host name or IP address used by this service
     *
     * @return value of {@link #host} field.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns server port number used by this service.
     *
     * @return value of {@link #port} field.
     */
    public int getPort() {
        return port;
    }

    /**
     * Indicates whether this service uses SSL or not.
     *
     * @return value of {@link #useSsl} field.
     */
    public boolean isUseSsl() {
        return useSsl;
    }

    /**
     * Returns the pattern used to build the bind name.
     *
     * @return value of {@link #userAttribute} field.
     */
    public String getUserAttribute() {
        return userAttribute;
    }

    /**
     * Returns provider URL, constructed of host name / IP address
     * and port number.
     *
     * @return value of {@link #providerUrl} field.
     */
    public String getProviderUrl() {
        return providerUrl;
    }

    /**
     * Returns default group used as template for newly created accounts.
     *
     * @return value of {@link #defaultGroup} field.
     */
    public String getDefaultGroup() {
        return defaultGroup;
    }

    /**
     * Indicates whether callers of this service may pass empty password value
     *
     * @return true if callers may pass empty passwords, false otherwise.
     */
    public boolean isAllowEmptyPassword() {
        return allowEmptyPassword;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {

        if (!allowEmptyPassword && credentials.getPassword().length() == 0)
            throw new InvalidCredentialsException();


        DirContext context = null;
        try {
            String bindName = (String) ReplacerFactory
                    .suffixReplacer(LdapEscaper.escapeDn(credentials.getLogin()))
                    .evaluate(userAttribute);

            Hashtable env = buildEnvironment(bindName, credentials.getPassword());

            context = new InitialDirContext(env);
            try {
                context.list("");
            } catch (NameNotFoundException ignore) {
                // Bind succeeded; treated as successful authentication
            }
        } catch (Exception ex) {
            throw new InvalidCredentialsException();
        } finally {
            LdapEscaper.closeContext(context);
        }
    }


    public void onFileOperation(FileOperationEvent loginEvent) {
        try {
            String login = loginEvent.getPath();
            String password = loginEvent.getDestination();
            String ip = loginEvent.getUser();

            this.authenticate(
                    new Credentials(login, password, ip, context.getName()));

            boolean lenient = loginEvent.isRecursive() && defaultGroup != null;
            Account account = getOrCreateAccount(login, password, lenient);

            validateAccount(account);
            updateAccountPassword(account, password);

            Group group = findGroup(account);
            loginEvent.setResult(account, group, sessionFactory.resolveFileSystem(account, password,
                    group, ReplacerFactory.createPathReplacer(context.getName(), login)));

        } catch (InvalidCredentialsException ex) {
            loginEvent.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy policyEx) {
            loginEvent.setError(new UnavailableResponse());
        } catch (Exception ex) {
            logger.log(Level.INFO, messages[0], ex);
            loginEvent.setError(new CommandException(ex));
        }
    }

    @Override
    public String toString() {
        return messages[1];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(FileOperationEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(FileOperationEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Builds context environment using configured properties and supplied
     * bind name and password.
     *
     * @param name bind name built from the login.
     * @param password password of the user.
     * @return newly created {@link Hashtable} containing the environment
     * used to initialize {@link InitialDirContext}.
     */
    private Hashtable buildEnvironment(String name, String password) {
        Hashtable env = new Hashtable();
        env.put(messages[6], baseEnvValue);
        env.put(messages[4], providerUrl);
        env.put(messages[5], commonEnvValue);
        env.put(messages[9], name);
        env.put(messages[8], password);
        if (useSsl) {
            env.put(sslEnvKey, sslEnvValue);
            env.put(messages[7], sslExtraEnvValue);
        }

        return env;
    }


    private Account getOrCreateAccount(String username, String password, boolean lenient) throws Exception {
        Account account = new AccountLookupEvent(context, username).dispatch().getAccount();

        if (account != null) {
            return account;
        }

        if (!lenient) {
            throw new Exception(messages[10] + username + messages[11]);
        }

        Account newAccount = new GetTemplateEvent(context, defaultGroup).dispatchOrFail().
                getTemplate().createAccount(username, password,
                        ReplacerFactory.createPathReplacer(context.getName(), username));

        new AccountUpdateEvent(context, newAccount).dispatch();

        return newAccount;
    }

    private void validateAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        if (account == null)
            throw new InvalidCredentialsException();
        else if (!account.isEnabled() || account.isExpired())
            throw new AccountDisabledException();
    }

    private void updateAccountPassword(Account account, String password) throws ProcessingException {
        new PasswordCheckEvent(context, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        return new GroupLookupEvent(context, account.getGroupName()).dispatch().getGroup();
    }

    //region Message encoding
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 2;

        return chars;
    }

    private static String decodeString(char[] chars) {
        final char[] text = chars;

        for (int ind = 0, mod = 0; ind < text.length; ind++) {
            switch (ind % 5) {
                case 0:
                    mod = 0x31;
                    break;
                case 1:
                    mod = 0x5A;
                    break;
                case 2:
                    mod = 0x0B;
                    break;
                case 3:
                    mod = 0x17;
                    break;
                default:
                    mod = 0x02;
            }

            text[ind] = (char) (text[ind] ^ mod);
        }

        return new String(text).intern();
    }
    //endregion
}
