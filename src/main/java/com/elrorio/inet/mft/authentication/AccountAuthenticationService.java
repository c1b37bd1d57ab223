/*
 * Authenticates logins against accounts kept in the domain's data store, either through
 * authenticate or as the handler for FileOperationEvents bound to the domain. For a file operation
 * event the login comes from the event's path and the password from its destination. The handler
 * looks up the account, checks the password and the enabled and expiry state, fires a password
 * policy check and looks up the account's group. It then passes the account, the group and a file
 * system from AccountFileSystemBuilder back through setResult. Failures become error responses set
 * on the event instead of thrown exceptions, and the constructor binds the handler, so an instance
 * receives events as soon as it is built.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.TransferErrorResponse;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.managedtransfer.AccountPolicy;
import com.elrorio.inet.managedtransfer.PasswordCheckEvent;
import com.elrorio.inet.managedtransfer.ProcessingException;
import com.elrorio.inet.managedtransfer.TransferException;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.GroupLookupEvent;
import com.elrorio.inet.mft.subsystems.AccountFileSystemBuilder;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import java.util.logging.Level;

public class AccountAuthenticationService extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    /**
     * One builder per service, tied to this domain, resolves the file system handed back with
     * every successful file operation event.
     */
    private final AccountFileSystemBuilder sessionFactory;
    /**
     * Built once at class load; entry 0 prefixes the domain in the startup log line and entry 1 is
     * what toString returns.
     */
    private static final String[] messages = {xorDecode(toXorBuffer("")), xorDecode(toXorBuffer(""))};

    public AccountAuthenticationService(Domain domain) {
        super(domain);
        sessionFactory = new AccountFileSystemBuilder(domain);
        String message = messages[0] + this.domain;
        logger.log(Level.INFO, message);
        // Binding is the last step, so the handler is registered only after sessionFactory has
        // been assigned.
        bindEvents();
    }

    // implements AuthenticationService
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // An unknown login gives a null account, which is rejected exactly like a wrong
            // password, so callers cannot tell the two apart.
            Account account = new AccountLookupEvent(domain, credentials.getLogin()).dispatch().getAccount();
            if (account == null || !account.password().equals(credentials.getPassword().toCharArray())) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException ex) {
            // Authentication failures pass through unchanged; only other exceptions raised by the
            // lookup are wrapped in a new AuthenticationException.
            throw ex;
        } catch (Exception ex) {
            throw new AuthenticationException(ex);
        }
    }

    // implements AuthenticationHandler
    public void onFileOperation(FileOperationEvent event) {
        try {
            String user = event.getPath();
            String password = event.getDestination();
            Account account = new AccountLookupEvent(domain, user).dispatch().getAccount();
            // A wrong password raises InvalidCredentialsException, while a disabled or expired
            // account raises AccountDisabledException, which no specific catch names, so it ends
            // in the generic CommandException branch.
            verifyCredentials(account, password);
            // Runs only after the credentials are accepted, so a policy check never sees an
            // unknown account or a wrong password.
            enforcePolicies(account, password);
            Group group = findGroup(account);
            // The path replacer is built from the domain name and the login, so the file system is
            // specific to this user.
            event.setResult(account, group, sessionFactory.resolveFileSystem(account, password, group, ReplacerFactory.createPathReplacer(domain.getName(), user)));
        } catch (InvalidCredentialsException ex) {
            event.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy ex) {
            event.setError(new UnavailableResponse());
        } catch (TransferException ex) {
            // Catch clauses are tried in order, so the specific types above take precedence over
            // the ProcessingException branch below.
            event.setError(new TransferErrorResponse());
        } catch (ProcessingException ex) {
            event.setError(new InvalidCredentialsResponse());
        } catch (Exception ex) {
            event.setError(new CommandException());
        }
    }

    @Override
    public String toString() {
        // Returns a shared constant rather than anything specific to the instance.
        return messages[1];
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

    private void verifyCredentials(Account account, String password) throws AccountDisabledException, InvalidCredentialsException {
        // The password is checked before the account state, so a wrong password on a disabled
        // account reports invalid credentials, not a disabled account.
        if (account == null || !account.password().equals(password.toCharArray())) {
            throw new InvalidCredentialsException();
        } else if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    private void enforcePolicies(Account account, String password) throws ProcessingException {
        // Any ProcessingException raised by the check propagates to the catch clauses in
        // onFileOperation.
        new PasswordCheckEvent(domain, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        return new GroupLookupEvent(domain, account.getGroupName()).dispatch().getGroup();
    }

    private static char[] toXorBuffer(String s) {
        char[] buf = s.toCharArray();
        // A single-character input has that character XORed with 7; empty or longer input passes
        // through unchanged.
        if (buf.length == 1) {
            buf[0] ^= 7;
        }
        return buf;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(final char[] buf) {
        // The key for position i comes from a five-entry cycle chosen by i mod 5, for example
        // index 7 uses the key for 2, which is 72. The buffer is changed in place and the result
        // is interned.
        for (int i = 0, length = buf.length; i < length; ++i) {
            final char value = buf[i];
            final int key;
            switch (i % 5) {
            case 0:
                key = 65;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 72;
                break;
            case 3:
                key = 2;
                break;
            default:
                key = 7;
                break;
            }
            buf[i] = (char) (value ^ key);
        }
        return new String(buf).intern();
    }

}
