/*
 * Checks user names and passwords against a Windows domain by opening an SMB session with jcifs,
 * and answers each FileOperationEvent sent on the event context. For each event it first performs
 * the domain logon, then finds the account through datastore events, creating one from a template
 * only when the event is recursive and a template is configured. It then checks that the account
 * is enabled and not expired, fires a password check, looks up the group and builds the account's
 * file system. The outcome goes back on the event as a result or an error response. The
 * constructor binds the handler and unbindEvents removes it; the static NtlmServiceDescriptor.flag
 * is shared with the editor panel.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.managedtransfer.AccountPolicy;
import com.elrorio.inet.managedtransfer.GetTemplateEvent;
import com.elrorio.inet.managedtransfer.PasswordCheckEvent;
import com.elrorio.inet.managedtransfer.ProcessingException;
import com.elrorio.inet.mft.authentication.AccountDisabledException;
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
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmAuthenticationService extends AbstractDomainService implements AuthenticationService,
                                                                                AuthenticationHandler {

    /**
     * Host and domain are checked with Assert.isValidString in the constructor; accountTemplate
     * may be null, which turns off account creation.
     */
    private final String host;
    private final String windowsDomain;
    private final String accountTemplate;
    private final AccountFileSystemBuilder fileSystemBuilder;

    /**
     * Built once when the class is initialised, before any instance exists; index 0 is used in the
     * constructor log line, 1 and 2 in the missing-account message, and 3 to 6 in toString.
     */
    private static final String[] strings = {decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),};

    public NtlmAuthenticationService(EventContext context, String host, String windowsDomain, String accountTemplate) {
        super(context);
        boolean flag;
        // The shared flag is copied before binding so the later inversion is relative to its value
        // on entry.
        flag = NtlmServiceDescriptor.flag;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
        this.accountTemplate = accountTemplate;
        fileSystemBuilder = new AccountFileSystemBuilder(context);
        logger.log(Level.INFO, strings[0] + this.context);
        // After binding, this instance starts receiving FileOperationEvent from the context.
        bindEvents();
        // When Event.counter is nonzero the static flag becomes the opposite of the value read on
        // entry; the panel increments that counter and reads this flag.
        if (Event.counter != 0) {
            NtlmServiceDescriptor.flag = !flag;
        }
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The host name is resolved again on every call, and the session is used only as a
            // logon check.
            SmbSession.logon(UniAddress.getByName(host),
                             new NtlmPasswordAuthentication(windowsDomain,
                                                            credentials.getLogin(),
                                                            credentials.getPassword()));
        } catch (Exception e) {
            // Any failure, whether name resolution or a refused logon, is reported as invalid
            // credentials, and the cause is dropped.
            throw new InvalidCredentialsException();
        }
    }

    public void onFileOperation(FileOperationEvent event) {
        try {
            String path = event.getPath();
            String user = event.getDestination();
            String uname = event.getUser();

            // The domain logon runs before any datastore lookup, so a failed logon never reaches
            // account lookup or creation.
            authenticate(new Credentials(path,
                                         user,
                                         uname, context.getName()));

            // Creation is allowed only when both conditions hold; for example, a non-recursive
            // event with a template configured still fails if no account exists.
            Account account = resolveAccount(path,
                                             user,
                                             event.isRecursive() && accountTemplate != null);
            // Runs before the password check, so a missing, disabled or expired account never
            // reaches PasswordCheckEvent.
            validateAccount(account);
            checkPassword(account, user);

            Group group = lookupGroup(account);
            event.setResult(account,
                            group,
                            fileSystemBuilder.resolveFileSystem(account,
                                                                user,
                                                                group,
                                                                ReplacerFactory.createPathReplacer(context.getName(),
                                                                                                   path)));
        } catch (AccountPolicy e) {
            event.setError(new UnavailableResponse());
        } catch (InvalidCredentialsException e) {
            event.setError(new InvalidCredentialsResponse());
        } catch (Exception e) {
            event.setError(new CommandException(e));
        }
    }

    public String getHost() {
        return host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    @Override
    public String toString() {
        // Host, domain and template are each followed by a quote character; a null template is
        // printed by string concatenation as null.
        return strings[3] +

               host +

                       '\'' +

               strings[4] +

               windowsDomain +

                       '\'' + strings[5]

               +

               accountTemplate +

                       '\'' + strings[6]

               +

               super.toString();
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

    private void validateAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // Null is checked first, so the enabled and expired tests never run on a missing account.
        if (account == null) {
            throw new InvalidCredentialsException();
        }
        if (!account.isEnabled() || account.isExpired()) {
            throw new AccountDisabledException();
        }
    }

    private void checkPassword(Account account, String password) throws ProcessingException {
        // fireAndCheck reports a rejected password by throwing ProcessingException, which
        // onFileOperation sends to its general error branch.
        new PasswordCheckEvent(context, account, password).fireAndCheck();
    }

    private Group lookupGroup(Account account) {
        return new GroupLookupEvent(context, account.getGroupName()).dispatch()
                                                                    .getGroup();
    }

    private Account resolveAccount(String path, String user, boolean createIfMissing) throws Exception {
        // An account that already exists is returned at once, so the template is consulted only
        // for unknown paths.
        Account account = new AccountLookupEvent(context, path).dispatch()
                                                               .getAccount();

        if (account != null) {
            return account;
        }

        if (!createIfMissing) {
            // The message is built from two table entries with the path between them.
            throw new Exception(strings[2] + path + strings[1]);
        }

        // dispatchOrFail is used here, unlike the other lookups, and the new account gets a path
        // replacer built from the context name and the path.
        account = new GetTemplateEvent(context, accountTemplate).dispatchOrFail()
                                                                .getTemplate()
                                                                .createAccount(path,
                                                                               user,
                                                                               ReplacerFactory.createPathReplacer(context.getName(),
                                                                                                                  path));
        // The new account is stored before it is returned, so the next lookup for the same path
        // finds it instead of creating it again.
        new AccountUpdateEvent(context, account).dispatch();

        return account;
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input has its character XORed with 18; empty and longer inputs are
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 18);
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key that repeats every five positions: 31, 65, 87,
     * 88, 18; for example, index 7 gives position 2 and key 87. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int position = index % 5;
            char key = (char) (position != 0 ? position != 1 ? position != 2 ? position != 3 ? 18 : 88 : 87 : 65 : 31);
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
