/*
 * Authenticates file-transfer logins by trying to open a database connection with the user's own
 * login and password. It then finds or creates the matching account and attaches its group and
 * file system to the login event. The constructor stores the JDBC URL and the optional default
 * group, and builds one file-system builder that every login shares. Its last step registers the
 * service as the handler for FileOperationEvent. Each event goes through credential check, account
 * lookup or creation, account check, password event and group lookup, in that order. Any failure
 * becomes an error response on the event instead of a thrown exception.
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
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

/**
 * File transfer authentication subsystem that authenticates users by
 * opening a database connection with their credentials.
 */
public class DatabaseAuthenticationService extends AbstractDomainService implements AuthenticationService, AuthenticationHandler {

    /**
     * Used for every credential check, and checked by Assert.isValidString in the constructor.
     */
    private final String jdbcUrl;

    /**
     * May be null, and then accounts are never created for unknown logins, because onFileOperation
     * only sets lenient when this is non-null.
     */
    private final String defaultGroup;

    private final AccountFileSystemBuilder sessionFactory;

    /**
     * Texts picked by index: [2] starts the startup log line, [3] is the toString value, and [1]
     * and [0] go around the username in the missing-account exception.
     */
    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public DatabaseAuthenticationService(EventContext context, String jdbcUrl, String defaultGroup) {
        super(context);
        // defaultGroup is not checked, so null is accepted here.
        Assert.isValidString(jdbcUrl);

        this.jdbcUrl = jdbcUrl;
        this.defaultGroup = defaultGroup;
        sessionFactory = new AccountFileSystemBuilder(context);

        logger.log(Level.INFO, messages[2] + context);

        // Called last, so the handler is registered only after every field has been set.
        bindEvents();
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // Opening a connection with the user's own login and password is the whole check, and
            // the connection is closed at once. Any exception from opening or closing becomes
            // InvalidCredentialsException, so callers cannot tell a wrong password from other
            // connection errors.
            DBTools.getConnection(jdbcUrl, credentials.getLogin(), credentials.getPassword()).close();
        } catch (Exception ex) {
            throw new InvalidCredentialsException();
        }
    }

    /**
     * Handler for the {@link FileOperationEvent}.
     * <p>
     * Uses the login and password of the event to open a new connection to the
     * database. If that succeeds, the account is looked up (or created from the
     * default group's template when allowed), checked, and set as the event's
     * result together with its group and file system. Otherwise an error
     * response is set on the event.
     *
     * @param loginEvent an event containing the information necessary to authenticate
     *                   the user and determine the filesystem for the ensuing session.
     */
    public void onFileOperation(FileOperationEvent loginEvent) {
        try {
            // The event's fields carry login data: path holds the login, destination holds the
            // password, and user holds the client address.
            String login = loginEvent.getPath();
            String password = loginEvent.getDestination();
            String ip = loginEvent.getUser();

            authenticate(new Credentials(login, password, ip, context.getName()));

            // For example, a recursive event with defaultGroup null gives lenient false, so a
            // login with no stored account fails in getOrCreateAccount.
            boolean lenient = loginEvent.isRecursive() && defaultGroup != null;
            Account account = getOrCreateAccount(login, password, lenient);

            // The account is checked before the password event fires, so a disabled or expired
            // account never reaches updateAccountPassword.
            validateAccount(account);
            updateAccountPassword(account, password);

            Group group = findGroup(account);
            // The same path replacer form, built from context name and login, is used when
            // creating an account in getOrCreateAccount.
            loginEvent.setResult(account, group, sessionFactory.resolveFileSystem(account, password, group,
                    ReplacerFactory.createPathReplacer(context.getName(), login)));

        } catch (InvalidCredentialsException ex) {
            loginEvent.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy policyEx) {
            // Policy failures become UnavailableResponse. Other exceptions, including a missing
            // account when creation is not allowed, are wrapped in CommandException.
            loginEvent.setError(new UnavailableResponse());
        } catch (Exception ex) {
            loginEvent.setError(new CommandException(ex));
        }
    }

    @Override
    public String toString() {
        return messages[3];
    }

    @Override
    protected synchronized void bindEvents() {
        // The base bindings go first here and are removed last in unbindEvents, so the two run in
        // mirrored order.
        super.bindEvents();
        context.bind(FileOperationEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(FileOperationEvent.class, this);
        super.unbindEvents();
    }

    private void validateAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // A null account counts as bad credentials. A disabled or expired one raises
        // AccountDisabledException instead.
        if (account == null)
            throw new InvalidCredentialsException();
        else if (!account.isEnabled() || account.isExpired())
            throw new AccountDisabledException();
    }

    private void updateAccountPassword(Account account, String password) throws ProcessingException {
        // fireAndCheck declares ProcessingException, and onFileOperation turns it into an error
        // response.
        new PasswordCheckEvent(context, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        return new GroupLookupEvent(context, account.getGroupName()).dispatch().getGroup();
    }

    private Account getOrCreateAccount(String username, String password, boolean lenient) throws Exception {
        // A found account is returned unchanged. A missing one either throws, when not lenient, or
        // is built from the default group's template.
        Account account = new AccountLookupEvent(context, username).dispatch().getAccount();
        if (account == null && !lenient) {
            throw new Exception(messages[1] + username + messages[0]);
        } else if (account != null) {
            return account;
        }

        // dispatchOrFail is used here rather than dispatch, so a failed template lookup does not
        // go on to createAccount.
        Account newAccount = new GetTemplateEvent(context, defaultGroup).dispatchOrFail().
                getTemplate().createAccount(username, password,
                        ReplacerFactory.createPathReplacer(context.getName(), username));

        // Stores the new account before returning it.
        new AccountUpdateEvent(context, newAccount).dispatch();

        return newAccount;
    }

    //region Message encoding
    private static char[] encodeChars(String text) {
        // Only a one-character input has its lowest bit flipped. Empty and longer inputs come back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 1;

        return chars;
    }

    private static String decodeString(char[] chars) {
        final char[] text = chars;

        // Each char is XORed with a key that repeats every five positions. For example, index 7
        // gives 7 % 5 = 2, which selects 0x2A.
        for (int ind = 0, mod = 0; ind < text.length; ind++) {
            switch (ind % 5) {
                case 0:
                    mod = 0x25;
                    break;
                case 1:
                    mod = 0x15;
                    break;
                case 2:
                    mod = 0x2A;
                    break;
                case 3:
                    mod = 0x2D;
                    break;
                default:
                    mod = 0x01;
            }

            text[ind] = (char) (text[ind] ^ mod);
        }

        // The array passed in is changed in place before it is turned into an interned string.
        return new String(text).intern();
    }
    //endregion
}
