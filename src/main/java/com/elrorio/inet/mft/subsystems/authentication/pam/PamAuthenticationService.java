/*
 * Authenticates users against PAM through jpam and serves login requests that arrive as
 * FileOperationEvents bound on the domain. A login passes PAM authentication, then the account is
 * found or, when allowed, created from a template, checked as enabled and unexpired, and recorded
 * by a PasswordCheckEvent. Its group is then looked up, and the result carries the account, the
 * group and a file system resolved by AccountFileSystemBuilder. Failures become error responses on
 * the event, not exceptions. The constructor sets the jpam logger level from the debug setting and
 * binds events last.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.managedtransfer.AccountPolicy;
import com.elrorio.inet.managedtransfer.ProcessingException;
import com.elrorio.inet.mft.authentication.AccountDisabledException;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.datastore.GroupLookupEvent;
import com.elrorio.inet.managedtransfer.GetTemplateEvent;
import com.elrorio.inet.managedtransfer.PasswordCheckEvent;
import com.elrorio.inet.mft.subsystems.AccountFileSystemBuilder;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.CommandException;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamAuthenticationService extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    /**
     * Name of the template used to create missing accounts; when null, no account is ever created.
     */
    private final String accountTemplate;
    /**
     * Picks the jpam logger level in configureLogging: FINE when true, WARNING when false.
     */
    private final boolean debugEnabled;

    private final Pam pam;
    private final AccountFileSystemBuilder authorizer;
    /**
     * Index 0 is the toString value, indices 2 and 1 surround the login in the missing-account
     * message, 3 prefixes the startup log line and 4 is the message logged on unexpected failures.
     */
    private static final String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public PamAuthenticationService(Domain domain, String accountTemplate, boolean debugEnabled) {
        super(domain);

        boolean flag = PamAuthenticationServiceDescriptor.debugFlag;
        this.accountTemplate = accountTemplate;
        this.debugEnabled = debugEnabled;
        pam = new Pam();
        // Logging is set before anything else uses pam, and bindEvents runs after every field is
        // assigned.
        configureLogging();
        authorizer = new AccountFileSystemBuilder(domain);

        logger.log(Level.INFO, strings[3] + this.domain);
        bindEvents();

        if (Event.counter != 0) {
            PamAuthenticationServiceDescriptor.debugFlag = !flag;
        }
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // jpam reports failure by returning false, so that case is turned into an
            // InvalidCredentialsException here.
            boolean ok = pam.authenticateSuccessful(credentials.getLogin(), credentials.getPassword());
            if (!ok) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException e) {
            // Authentication exceptions pass through unchanged so callers can tell rejected
            // credentials apart from other failures, which are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }

    public void onFileOperation(FileOperationEvent evt) {
        try {
            // The event's fields are reused: the path carries the login, the destination the
            // password and the user the client host.
            String login = evt.getPath();
            String password = evt.getDestination();
            String clientHost = evt.getUser();

            authenticate(
                    new Credentials(login, password, clientHost, domain.getName())
            );

            // Account creation is allowed only when the event is recursive and a template is
            // configured; with a null template an unknown login always fails.
            Account account = findOrCreateAccount(login, password, (evt.isRecursive() && accountTemplate != null));
            checkAccount(account);
            // Runs only after checkAccount passes, so disabled or expired accounts are never
            // recorded.
            recordLogin(account, password);

            Group group = getAccountGroup(account);

            // The path replacer is built from the domain name and login, the same way as when an
            // account is created from the template.
            evt.setResult(account, group, authorizer.resolveFileSystem(account, password, group, ReplacerFactory.createPathReplacer(domain.getName(), login)));
        } catch (InvalidCredentialsException e) {
            // The catch order matters: specific responses for bad credentials and policy failures
            // come before the general handler, which logs at INFO and wraps the exception in a
            // CommandException.
            evt.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy e) {
            evt.setError(new UnavailableResponse());
        } catch (Exception e) {
            logger.log(Level.INFO, strings[4], e);
            evt.setError(new CommandException(e));
        }
    }

    @Override
    public String toString() {
        return strings[0];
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

    private void configureLogging() {
        // The jpam logger is named after the Pam class and is shared in the JVM, so the last
        // service built sets the level for every instance.
        Logger.getLogger(Pam.class.getName()).setLevel(debugEnabled ? Level.FINE : Level.WARNING);
    }

    private void checkAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // A missing account is reported as invalid credentials, the same as a wrong password.
        if (account == null) {
            throw new InvalidCredentialsException();
        }
        if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    private void recordLogin(Account account, String password) throws ProcessingException {
        // fireAndCheck may throw ProcessingException, which aborts the login before the group
        // lookup.
        new PasswordCheckEvent(domain, account, password).fireAndCheck();
    }

    private Group getAccountGroup(Account account) {
        // The looked-up group is passed on as returned, even when it is null.
        return new GroupLookupEvent(domain, account.getGroupName()).dispatch().getGroup();
    }

    private Account findOrCreateAccount(String login, String password, boolean recursive) throws Exception {
        // lookup account.
        // if account not found - create one (if allowed).
        Account result = new AccountLookupEvent(domain, login).dispatch().getAccount();

        if (result != null) {
            return result;
        }

        if (!recursive) {
            // Thrown as a plain Exception, so onFileOperation reports it through the general
            // CommandException branch.
            throw new Exception(strings[2] + login + strings[1]);
        }
        // dispatchOrFail fails when no template is found; the new account gets the login, the
        // password and a path replacer for this domain and login.
        Account templateAccount = new GetTemplateEvent(domain, accountTemplate).dispatchOrFail().getTemplate().createAccount(
                login,
                password,
                ReplacerFactory.createPathReplacer(domain.getName(), login)
        );
        // The created account is dispatched in an AccountUpdateEvent before it is returned, so
        // later lookups can find it.
        new AccountUpdateEvent(domain, templateAccount).dispatch();

        return templateAccount;
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] encodeChars(String s) {
        // Only a one-character input is changed, XORed with 0x4f; a fresh array comes back for
        // decodeString to change in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // XORs each character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // The key cycles on index mod 5; for example index 5 reuses the index-0 key of 77. Results
        // are interned.
        int length = chars.length;
        for (int j = 0; length > j; ++j) {
            char ch = chars[j];
            int ch2;
            switch (j % 5) {
                case 0:
                    ch2 = 77;
                    break;
                case 1:
                    ch2 = 119;
                    break;
                case 2:
                    ch2 = 57;
                    break;
                case 3:
                    ch2 = 124;
                    break;
                default:
                    ch2 = 79;
                    break;
            }
            chars[j] = (char) (ch ^ ch2);
        }
        return new String(chars).intern();
    }

}
