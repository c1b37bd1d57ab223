/*
 * Authenticates through an external delegate, then maps the login to a local account, creating one
 * from a template when allowed. A FileOperationEvent carries the login in its path, the password
 * in its destination and the login's domain in its user field. The handler first authenticates
 * with the delegate, then finds or creates the account, checks that it is enabled and not expired,
 * runs the password policy check, looks up the group and sets the result with a file system from
 * AccountFileSystemBuilder. Account creation happens only for recursive events when an account
 * provider is configured. As in the constructor, binding to the domain happens at construction.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.FileOperationEvent;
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

import java.util.logging.Level;

public class DelegatingAuthenticationService extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    /**
     * Must be non-null; its runtime type picks the branch in authenticate on every call, so an
     * unsupported type only fails at the first authentication.
     */
    private final Object delegate;

    /**
     * Template name passed to GetTemplateEvent when a missing account is created; null turns
     * automatic creation off.
     */
    private final String accountProvider;

    private final AccountFileSystemBuilder sessionFactory;
    /**
     * Entries 0 and 1 wrap the user name in the missing-account message, 2 prefixes the startup
     * log, 3 prefixes the unsupported-delegate error, 4 is returned by toString and 5 is logged
     * for unexpected failures.
     */
    private static final String[] messages = {xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")), xorDecode(toXorBuffer("")),
        xorDecode(toXorBuffer(""))};

    public DelegatingAuthenticationService(Domain domain, Object delegate, String accountProvider) {
        super(domain);
        Assert.notNull(delegate);
        this.delegate = delegate;
        this.accountProvider = accountProvider;
        sessionFactory = new AccountFileSystemBuilder(domain);
        logger.log(Level.INFO, messages[2] + this.domain);
        // Binding is the last step, so events reach the handler only after every field has been
        // assigned.
        bindEvents();
    }

    public Object getDelegate() {
        return delegate;
    }

    public String getAccountProvider() {
        return accountProvider;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        // Authentication is tested first, so a delegate implementing both interfaces is called
        // through perform; a false result becomes InvalidCredentialsException.
        if (delegate instanceof Authentication) {
            if (!((Authentication) delegate).perform(credentials.getLogin(), credentials.getPassword())) {
                throw new InvalidCredentialsException();
            }
        } else if (delegate instanceof AuthenticationService) {
            ((AuthenticationService) delegate).authenticate(credentials);
            // When the shared loopGuard flag is set, even a successful delegate call ends in the
            // same AuthenticationException as an unsupported delegate.
            if (AccountDisabledException.loopGuard) {
                throw new AuthenticationException(messages[3] + delegate.getClass().getName());
            }
        } else {
            // Any other delegate type fails with its class name appended to messages[3].
            throw new AuthenticationException(messages[3] + delegate.getClass().getName());
        }
    }

    // implements AuthenticationHandler
    public void onFileOperation(FileOperationEvent event) {
        try {
            String user = event.getPath();
            String password = event.getDestination();

            // This local shadows the domain field, so the field is written as this.domain below.
            String domain = event.getUser();

            // Authentication happens before any lookup, so no account is created for a failed
            // login.
            authenticate(new Credentials(user, password, domain, this.domain.getName()));

            // Creation requires both a recursive event and a non-null provider; a recursive event
            // with a null provider and no stored account ends in the missing-account exception.
            Account account = findOrCreateAccount(user, password, event.isRecursive() && accountProvider != null);
            // A disabled or expired account raises AccountDisabledException, which reaches the
            // generic catch, so it is logged and returned as CommandException.
            verifyAccount(account);
            enforcePolicies(account, password);
            Group group = findGroup(account);
            event.setResult(account, group, sessionFactory.resolveFileSystem(account, password, group, ReplacerFactory.createPathReplacer(this.domain.getName(), user)));
        } catch (InvalidCredentialsException ex) {
            event.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy ex) {
            event.setError(new UnavailableResponse());
        } catch (Exception ex) {
            // Unexpected failures are logged with their stack trace, and the cause travels on in
            // the CommandException.
            logger.log(Level.INFO, messages[5], ex);
            event.setError(new CommandException(ex));
        }
    }

    @Override
    public String toString() {
        return messages[4];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(FileOperationEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(FileOperationEvent.class, this);
        super.unbindEvents();
    }

    private Account findOrCreateAccount(String user, String password, boolean create) throws Exception {
        Account account = new AccountLookupEvent(domain, user).dispatch().getAccount();
        if (account == null) {
            if (create) {
                // The template named by accountProvider builds the account from the login, the
                // password and a path replacer for this user. The new account is then published
                // through an AccountUpdateEvent before it is returned.
                account = new GetTemplateEvent(domain, accountProvider).dispatchOrFail().getTemplate().createAccount(user, password, ReplacerFactory.createPathReplacer(domain.getName(), user));
                new AccountUpdateEvent(domain, account).dispatch();
            } else {
                // A plain Exception, so onFileOperation logs it and answers with CommandException
                // rather than invalid credentials.
                throw new Exception(messages[1] + user + messages[0]);
            }
        }
        return account;
    }

    private void verifyAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // A null account is reported as invalid credentials; the enabled and expiry test runs only
        // for an existing account.
        if (account == null) {
            throw new InvalidCredentialsException();
        } else if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    private void enforcePolicies(Account account, String password) throws ProcessingException {
        new PasswordCheckEvent(domain, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        return new GroupLookupEvent(domain, account.getGroupName()).dispatch().getGroup();
    }

    private static char[] toXorBuffer(String s) {
        char[] buf = s.toCharArray();
        // A single-character input has that character XORed with 20; empty or longer input passes
        // through unchanged.
        if (buf.length == 1) {
            buf[0] ^= 20;
        }
        return buf;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(final char[] buf) {
        // The key cycles by i mod 5 through 110, 22, 43, 55 and 20, for example index 6 uses 22.
        // The buffer is changed in place and the result is interned.
        for (int i = 0, length = buf.length; i < length; ++i) {
            final char value = buf[i];
            final int key;
            switch (i % 5) {
            case 0:
                key = 110;
                break;
            case 1:
                key = 22;
                break;
            case 2:
                key = 43;
                break;
            case 3:
                key = 55;
                break;
            default:
                key = 20;
                break;
            }
            buf[i] = (char) (value ^ key);
        }
        return new String(buf).intern();
    }

}
