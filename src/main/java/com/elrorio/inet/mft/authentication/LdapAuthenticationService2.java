/*
 * Authenticates users against an LDAP directory and, for file operation events on its domain,
 * resolves the matching local account, group and file system. The constructor checks the
 * connection settings, builds the provider URL and then registers the instance for
 * FileOperationEvent. onFileOperation first calls authenticate, which opens a directory context as
 * the user. Only if that succeeds does it open a second context from the bind DN and password
 * templates, search for the user's entry and look up or create the account from that entry's
 * attributes. Every failure is reported on the event as an error response and never propagates to
 * the dispatcher.
 */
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
import com.elrorio.inet.mft.common.Domain;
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
import com.elrorio.util.CollectionTools;
import com.elrorio.util.functor.UnaryFunction;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapAuthenticationService2 extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    private static final String secureProtocolKey;
    private static final String initialContextFactory;
    private static final String[] encodedStrings;
    private static final String providerUrlPattern;
    private static final String authMethod;
    private static final String secureProtocolSetting;
    private static final String secureProtocolValue;
    /**
     * Same value as SearchControls.SUBTREE_SCOPE, so the search covers the base entry and
     * everything beneath it.
     */
    private static final int SEARCH_SCOPE_SUBTREE = 2;

    static {
        // Code elsewhere uses these entries by index: 1 to 6 are environment keys in
        // buildEnvironment, and the rest are log and error texts. Reordering the entries silently
        // changes which key or message each use gets.
        encodedStrings = new String[]{
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
        };

        authMethod = decryptString(prepareChars(""));
        providerUrlPattern = decryptString(prepareChars(""));
        secureProtocolSetting = decryptString(prepareChars(""));
        secureProtocolValue = decryptString(prepareChars(""));
        secureProtocolKey = decryptString(prepareChars(""));
        initialContextFactory = decryptString(prepareChars(""));
    }

    private final String host;
    private final int port;
    private final String providerUrl;
    private final boolean useSsl;
    private final String userNameTemplate;
    private final String bindDnTemplate;
    private final String passwordTemplate;
    private final String searchFilterTemplate;
    private final String searchBaseTemplate;
    private final String templateAccountName;
    private final Hasher hasher;
    private final AccountFileSystemBuilder sessionManager;

    public LdapAuthenticationService2(Domain domain, String host, int port, boolean useSsl, String identityQuery, String connectionQuery, String passwordCheckQuery,
                                      String accountQuery, String attributeQuery, String accountTemplateName, Hasher hasher) {
        super(domain);
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // The port is passed as a string because MessageFormat would format an Integer with
        // grouping, turning 10389 into "10,389" in the URL.
        this.providerUrl = new MessageFormat(providerUrlPattern).format(new Object[] { this.host, Integer.toString(this.port) });
        this.useSsl = useSsl;
        Assert.notNull(identityQuery);
        this.userNameTemplate = identityQuery;
        // When no connection template is given, the second bind in onFileOperation uses the same
        // DN template as the user bind.
        this.bindDnTemplate = connectionQuery != null ? connectionQuery : identityQuery;
        Assert.notNull(passwordCheckQuery);
        this.passwordTemplate = passwordCheckQuery;
        Assert.notNull(accountQuery);
        this.searchFilterTemplate = accountQuery;
        Assert.isValidString(attributeQuery);
        this.searchBaseTemplate = attributeQuery;
        // The account template name and hasher may be null: a null template disables account
        // creation, and a null hasher leaves the password unhashed in buildSearchFilter.
        this.templateAccountName = accountTemplateName;
        this.hasher = hasher;
        this.sessionManager = new AccountFileSystemBuilder(domain);
        logger.log(Level.INFO, encodedStrings[9] + this.domain);
        // Called last, so any event dispatched to this handler finds every final field already
        // assigned.
        bindEvents();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getUserNameTemplate() {
        return userNameTemplate;
    }

    public String getBindDnTemplate() {
        return bindDnTemplate;
    }

    public String getPasswordTemplate() {
        return passwordTemplate;
    }

    public String getSearchFilterTemplate() {
        return searchFilterTemplate;
    }

    public String getSearchBaseTemplate() {
        return searchBaseTemplate;
    }

    public String getTemplateAccountName() {
        return templateAccountName;
    }

    public Hasher getHasher() {
        return hasher;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        // a simple bind with an empty password is an anonymous bind, which the directory lets through
        if (credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }
        DirContext context = null;
        try {
            // The login is DN-escaped before it is substituted into the identity template, and the
            // raw password is used as the bind credential.
            Hashtable env = buildEnvironment((String) ReplacerFactory.suffixReplacer(LdapEscaper.escapeDn(credentials.getLogin())).evaluate(userNameTemplate), credentials.getPassword());
            context = new InitialDirContext(env);
            context.list("");
        } catch (NameNotFoundException e) {
            // A null context means the failure happened while the context was being created, that
            // is, during the bind. A NameNotFoundException raised by list after the bind leaves
            // context set, and the method returns normally.
            if (context == null) {
                throw new InvalidCredentialsException();
            }
            // a missing entry after a successful bind is not treated as a credentials failure
        } catch (Exception e) {
            // Every other failure, including connection errors, surfaces as invalid credentials,
            // so callers cannot tell a directory outage from a wrong password.
            throw new InvalidCredentialsException();
        } finally {
            // Runs on every path, including after a failed bind when context is still null.
            LdapEscaper.closeContext(context);
        }
    }

    public void onFileOperation(FileOperationEvent event) {
        DirContext context = null;
        NamingEnumeration entries = null;
        try {
            // The event's fields carry the login data: the path holds the username, the
            // destination holds the password and the user field holds the client address.
            String username = event.getPath();
            String password = event.getDestination();
            String clientAddress = event.getUser();
            // Throws InvalidCredentialsException before any search is made, so a bad password
            // never reaches the directory search.
            this.authenticate(new Credentials(username, password, clientAddress, domain.getName()));
            // This second context binds with the bind DN template (DN-escaped username) and the
            // password template with the raw password as its token, not with the user's own
            // identity.
            Hashtable contextEnvironment = buildEnvironment((String) ReplacerFactory.suffixReplacer(LdapEscaper.escapeDn(username)).evaluate(bindDnTemplate), (String) ReplacerFactory.tokenReplacer(password).evaluate(passwordTemplate));
            context = new InitialDirContext(contextEnvironment);
            String filter = buildSearchFilter(username, password);
            SearchControls controls = new SearchControls();
            controls.setSearchScope(LdapAuthenticationService2.SEARCH_SCOPE_SUBTREE);
            // This value, built from searchFilterTemplate with DN-escaped username and password,
            // is passed to search as the base name. The filter argument is the one built from
            // searchBaseTemplate in buildSearchFilter.
            String filterPattern = (String) ReplacerFactory.suffixAndTokenReplacer(LdapEscaper.escapeDn(username), LdapEscaper.escapeDn(password)).evaluate(searchFilterTemplate);
            entries = context.search(filterPattern, filter, controls);
            if (!entries.hasMore()) {
                // The generic Exception ends in the last catch, which logs it and reports a
                // CommandException.
                throw new Exception(encodedStrings[11]);
            }
            // Only the first match is used; any further entries are ignored.
            SearchResult entry = (SearchResult) entries.next();
            Attributes attributes = entry.getAttributes();
            // An account is created only when the event is recursive and a template name is
            // configured.
            boolean createAccount = event.isRecursive() && templateAccountName != null;
            Account account = this.findOrCreateAccount(username, password, attributes, createAccount);
            // The state check runs before the password check event, so a disabled or expired
            // account is rejected without firing PasswordCheckEvent.
            this.checkAccountState(account);
            this.validateAccountAccess(account, password);
            Group group = this.findGroup(account);
            event.setResult(account, group, this.sessionManager.resolveFileSystem(account, password, group, ReplacerFactory.createPathReplacer(domain.getName(), username)));
        } catch (InvalidCredentialsException e) {
            event.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy ignored) {
            event.setError(new UnavailableResponse());
        } catch (Exception e) {
            logger.log(Level.INFO, encodedStrings[10], e);
            event.setError(new CommandException(e));
        } finally {
            // The enumeration is closed before the context that produced it.
            LdapEscaper.closeEnumeration(entries);
            LdapEscaper.closeContext(context);
        }
    }

    @Override
    public String toString() {
        // Returns a fixed constant, not the host or the domain.
        return encodedStrings[0];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Registration happens after the superclass bindings, and unbindEvents removes them in
        // reverse order.
        domain.bind(FileOperationEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(FileOperationEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Builds a new Hashtable on each call, so the two binds in onFileOperation never share
     * credentials. The two secure-protocol entries are added only when useSsl is set.
     */
    private Hashtable buildEnvironment(String username, String password) {
        Hashtable environment = new Hashtable();
        environment.put(encodedStrings[2], authMethod);
        environment.put(encodedStrings[3], providerUrl);
        environment.put(encodedStrings[6], initialContextFactory);
        environment.put(encodedStrings[4], username);
        environment.put(encodedStrings[1], password);
        if (useSsl) {
            environment.put(LdapAuthenticationService2.secureProtocolKey, LdapAuthenticationService2.secureProtocolValue);
            environment.put(encodedStrings[5], secureProtocolSetting);
        }
        return environment;
    }

    private String buildSearchFilter(String username, String password) {
        String passwordHash = password;
        // With a hasher, the hash of username and password replaces the plain password. Both
        // values are then escaped with filter escaping, not DN escaping, before they are
        // substituted into the template.
        if (hasher != null) {
            passwordHash = hasher.createHash(username, password);
        }
        String template = (String) ReplacerFactory.suffixAndTokenReplacer(LdapEscaper.escapeFilter(username), LdapEscaper.escapeFilter(passwordHash)).evaluate(searchBaseTemplate);
        return template;
    }

    private Account findOrCreateAccount(String username, String password, Attributes attributes, boolean createIfNecessary) throws Exception {
        // An existing account is returned as is; the directory attributes are used only when a new
        // account is created.
        Account account = new AccountLookupEvent(domain, username).dispatch().getAccount();
        if (account != null) {
            return account;
        }
        if (!createIfNecessary) {
            throw new Exception(encodedStrings[12] + username + encodedStrings[13]);
        }
        // dispatchOrFail fails when the named template cannot be obtained. The new account is
        // built from the template with a replacer that has the domain name, the username and the
        // mapped attributes. AccountUpdateEvent then stores it.
        Account created = new GetTemplateEvent(domain, templateAccountName).dispatchOrFail().getTemplate()
                .createAccount(username, password, ReplacerFactory.buildReplacer(domain.getName(), username, mapAttributes(attributes)));
        new AccountUpdateEvent(domain, created).dispatch();
        return created;
    }

    private Map<String, String> mapAttributes(Attributes attrs) throws Exception {
        Map mapped = CollectionTools.newMap();
        UnaryFunction replacer = ReplacerFactory.trailingSubstituter();
        NamingEnumeration allAttrs = attrs.getAll();
        while (allAttrs.hasMore()) {
            Attribute attr = (Attribute) allAttrs.next();
            String attributeName = attr.getID();
            // attr.get() yields a single value, so a multi-valued attribute contributes only one
            // of its values.
            Object attributeValue = attr.get();
            if (attributeValue == null) {
                logger.log(Level.INFO, encodedStrings[8] + attributeName + encodedStrings[7]);
                continue;
            }
            // Attribute names go through the trailing substituter. If two names map to the same
            // key, the later one overwrites the earlier in the map.
            mapped.put((String) replacer.evaluate(attributeName), attributeValue.toString());
        }
        return mapped;
    }

    private void checkAccountState(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // A null account is treated as bad credentials. An account that exists but is disabled or
        // expired raises AccountDisabledException.
        if (account == null) {
            throw new InvalidCredentialsException();
        }
        if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    private void validateAccountAccess(Account account, String password) throws ProcessingException {
        new PasswordCheckEvent(domain, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        return new GroupLookupEvent(domain, account.getGroupName()).dispatch().getGroup();
    }

    private static char[] prepareChars(String fromDec) {
        char[] encr = fromDec.toCharArray();
        // Only a one-character input gets this extra XOR with 'w'; longer inputs pass through
        // unchanged.
        if (encr.length == 1) {
            encr[0] ^= 'w';
        }
        return encr;
    }

    private static String decryptString(char[] encr) {
        StringBuffer buf = new StringBuffer();
        for (char lt : encr) {
            // Each character is XORed with one of five values chosen by its position modulo 5, so
            // the sixth character (index 5) uses the same value as the first. Interning the result
            // lets equal constants share one instance.
            switch (buf.length() % 5) {
                case 0:
                    lt ^= 107;
                    break;
                case 1:
                    lt ^= 82;
                    break;
                case 2:
                    lt ^= 68;
                    break;
                case 3:
                    lt ^= 53;
                    break;
                default:
                    lt ^= 119;
                    break;
            }
            buf.append(lt);
        }
        return buf.toString().intern();
    }
}
