/*
 * Authenticates sessions for one domain. A dispatch event binds the handler to a session's file
 * operation, authentication, credential check and certificate key events. Each callback builds a
 * new domain-scoped event or lookup, runs it, and copies the result or error back onto the
 * incoming event. Public key login requires the presented key to match one of the account's bound
 * key names, then an optional phone check, then enabled and unexpired status. After that the
 * account's group and file system are resolved.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.AuthenticationEvent;
import com.elrorio.inet.Authenticator;
import com.elrorio.inet.CertificateEventHandler;
import com.elrorio.inet.CommandException;
import com.elrorio.inet.CertificateKeyEvent;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.authentication.AccountDisabledException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupLookupEvent;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.managedtransfer.CredentialCheckEvent;
import com.elrorio.inet.managedtransfer.AccountRequest;
import com.elrorio.inet.mft.subsystems.AccountFileSystemBuilder;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;

import java.security.PublicKey;

public class AuthenticationHandler implements MessageHandler3, Authenticator, com.elrorio.inet.AuthenticationHandler, CertificateEventHandler {

    /**
     * Every lookup event and the file system builder are scoped to this domain.
     */
    private final Domain domain;
    private final AccountFileSystemBuilder builder;

    public AuthenticationHandler(Domain domain) {
        // The null check runs before the builder is created, so a null domain never reaches
        // AccountFileSystemBuilder.
        Assert.notNull(domain);
        this.domain = domain;
        this.builder = new AccountFileSystemBuilder(domain);
    }

    /**
     * Binds this handler to the login, authentication, credential check and key events of the session.
     *
     * @param event The session event dispatched on a connection.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(FileOperationEvent.class, this);
        session.bind(AuthenticationEvent.class, this);
        session.bind(CredentialCheckEvent.class, this);
        session.bind(CertificateKeyEvent.class, this);
    }

    /**
     * Authenticates the login of the given <code>event</code> and sets its result or error.
     *
     * @param event the login event.
     */
    public void onFileOperation(FileOperationEvent event) {
        try {
            // A fresh domain-scoped event is built from the incoming path, destination and user
            // with the flag set to true, and then completed. The incoming event only receives its
            // outcome.
            FileOperationEvent e = new FileOperationEvent(domain, event.getPath(), event.getDestination(), event.getUser(), true).complete();
            Account a = e.getAccount();
            // The phone check runs only for accounts that ask for it. Any exception it throws
            // skips setResult and becomes the event's error.
            if (a.isUsePhoneAuthentication()) {
                new AccountRequest(domain, a).dispatchAndCheck();
            }
            event.setResult(a, e.getGroup(), e.getItem());
        } catch (CommandException e) {
            // A CommandException is passed through as it is, and any other failure, including a
            // null account, is wrapped in one.
            event.setError(e);
        } catch (Exception e) {
            event.setError(new CommandException(e));
        }
    }

    public void handleAuthentication(AuthenticationEvent event) {
        try {
            String userName = event.getLoginName();
            // An unknown login name makes the lookup return null, and the method returns without
            // setting any result.
            Account account = new AccountLookupEvent(domain, userName).dispatch().getAccount();
            if (account == null) {
                return;
            }
            // The key check runs before the phone check, so a key mismatch never triggers a phone
            // request.
            checkKey(event.getPublicKey(), account.getBindedKeys());
            if (account.isUsePhoneAuthentication()) {
                new AccountRequest(domain, account).dispatchAndCheck();
            }
            // The account is already non-null at this point, so only the disabled or expired test
            // can fail here.
            checkAccount(account);
            Group group = findGroup(account);
            // The file system is resolved with an empty path and a replacer built from the domain
            // name and the login name.
            event.setResult(account, group, builder.resolveFileSystem(
                account, "", group, ReplacerFactory.createPathReplacer(domain.getName(), userName)
            ));
        } catch (Exception e) {
            // failures leave the event unauthenticated
        }
    }

    @Override
    public void handleKeyRequest(CertificateKeyEvent event) {
        // A domain-wide iteration collects the certificate and public key maps, and both are
        // copied onto the request.
        CertificateKeyEvent e = new CertificateKeyEvent(domain).iterate();
        event.setMaps(e.getCertificates(), e.getPublicKeys());
    }

    /**
     * A null key name array means the account has no bound keys, and any key is accepted. An empty
     * array matches nothing and always throws. A key is accepted when it equals the public key
     * found for any one of the listed names.
     */
    private void checkKey(PublicKey key, String[] keyNames) throws Exception {
        if (keyNames == null) {
            return;
        }
        CertificateKeyEvent e = new CertificateKeyEvent(domain).iterate();
        for (String in : keyNames) {
            if (key.equals(e.findPublicKey(in))) {
                return;
            }
        }
        throw new Exception(strings);
    }

    /**
     * Either a disabled account or an expired one is rejected with AccountDisabledException.
     */
    private void checkAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        if (account == null) {
            throw new InvalidCredentialsException();
        }
        if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    /**
     * The group is looked up by the account's group name through a domain-scoped lookup event.
     */
    private Group findGroup(Account account) {
        return new GroupLookupEvent(domain, account.getGroupName()).dispatch().getGroup();
    }
private static final String  strings = decodeString(toXorChars(""));
private static char[] toXorChars(String string) { final char[] chars = string.toCharArray(); if (chars.length == 1) { chars[0] = (char)(chars[0] ^ 0x10); } return chars; }
private static String decodeString(char[] chars) { for (int i = 0, len = chars.length; i < len; i++) { final char ch = chars[i]; final int k; switch (i % 5) { case 0: k = 34; break; case 1: k = 8; break; case 2: k = 116; break; case 3: k = 81; break; default: k = 16; break; } chars[i] = (char)(ch ^ k); } return new String(chars).intern(); }
}
