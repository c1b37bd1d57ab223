/*
 * Authenticates file-transfer logins by running a configured SQL query on a pooled data source.
 * Returning at least one row counts as valid credentials. The constructor checks the connection
 * settings, creates the pool once and registers the service as the FileOperationEvent handler.
 * Each login goes through buildStatement, which hashes the password when a hasher is set and binds
 * the login and password by name. It then follows an account lookup, check and group resolution
 * chain. When an account is created from the default group's template, the columns of the first
 * result row feed its path replacer. Result sets, statements and connections are closed in finally
 * blocks.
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
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;

import javax.sql.DataSource;

/**
 * File transfer authentication subsystem that authenticates users against a
 * database via a configurable SQL query.
 * <p>
 * The query is run with the login and the password (hashed first when a
 * {@link Hasher} is set) bound as named parameters. The credentials are
 * valid if the query returns at least one row. When the query mode equals
 * {@link #callMode} the query is prepared as a callable statement.
 * </p>
 */
public class SqlAuthenticationService extends AbstractDomainService implements AuthenticationService,
        AuthenticationHandler {

    //region Basic configuration settings
    public static final String queryConstant = decodeString(encodeChars(""));

    /**
     * Query mode for which the query is prepared as a callable statement.
     */
    public static final String callMode = decodeString(encodeChars(""));
    //endregion

    /**
     * Name of the query parameter bound to the login.
     */
    private static final String loginParameter = decodeString(encodeChars(""));

    /**
     * Name of the query parameter bound to the (possibly hashed) password.
     */
    private static final String passwordParameter = decodeString(encodeChars(""));

    /**
     * Connection URL for the pool, checked by Assert.isValidString.
     */
    private final String url;

    /**
     * Pool login, used for every query rather than the logging-in user's login.
     */
    private final String user;

    /**
     * Pool password, which only has to be non-null. It is separate from the user passwords bound
     * into the query.
     */
    private final String password;

    /**
     * SQL text run for every login, with the login and password bound by name.
     */
    private final String query;

    /**
     * Only when it equals callMode is the query prepared as a callable statement. Null or any
     * other value gives a plain prepared statement.
     */
    private final String queryMode;

    /**
     * When null, unknown logins are never given new accounts.
     */
    private final String defaultGroup;

    /**
     * Optional. When null, the password is bound exactly as received.
     */
    private final Hasher hasher;

    private final AccountFileSystemBuilder sessionFactory;

    private final PooledDataSourceFactory dataSourceFactory;

    /**
     * Created once in the constructor. Every authenticate and onFileOperation call takes one
     * connection from it and closes that connection afterwards.
     */
    private final DataSource dataSource;

    /**
     * Texts picked by index: [0] is the toString value, [3] starts the startup log, and [4] is the
     * failure log. [1]/[2] wrap the missing-account username, and [5]–[8] are used for column
     * warnings.
     */
    private static final String[] messages = {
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

    public SqlAuthenticationService(EventContext context, String url, String user, String password, String query,
                                    String queryMode, String defaultGroup, Hasher hasher) throws Exception {
        super(context);
        Assert.isValidString(url);

        this.url = url;
        // user and password only have to be non-null, while url and query must pass isValidString.
        Assert.notNull(user);

        this.user = user;
        Assert.notNull(password);

        this.password = password;
        this.dataSourceFactory = new PooledDataSourceFactory(this.url, this.user, this.password);
        // The pool is built before the query is checked, so a failing create() throws before the
        // query check runs.
        this.dataSource = this.dataSourceFactory.create();

        Assert.isValidString(query);
        this.query = query;

        this.queryMode = queryMode;
        this.defaultGroup = defaultGroup;
        this.hasher = hasher;
        sessionFactory = new AccountFileSystemBuilder(context);

        logger.log(Level.INFO, messages[3] + context);

        // Registered only after every field has been set.
        bindEvents();
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

    public Hasher getHasher() {
        return hasher;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = dataSource.getConnection();
            preparedStatement = buildStatement(connection, credentials.getLogin(), credentials.getPassword());
            // Only whether a first row exists matters here. Column values are ignored.
            resultSet = preparedStatement.executeQuery();
            if (!resultSet.next())
                throw new InvalidCredentialsException();
        } catch (AuthenticationException ex) {
            // Rethrown unchanged, so the InvalidCredentialsException thrown above is not wrapped
            // by the general catch.
            throw ex;
        } catch (Exception ex) {
            // Unlike a missing row, SQL or pool errors are reported as a plain
            // AuthenticationException that wraps the cause.
            throw new AuthenticationException(ex);
        } finally {
            // Closes in reverse order of opening. Any of the three may still be null if an earlier
            // step failed.
            DBTools.close(resultSet, preparedStatement, connection);
        }
    }


    /**
     * Runs the query with the login and password of the event. If it returns
     * no row, the login is rejected. Otherwise the account is looked up (or
     * created from the default group's template when allowed, using the
     * columns of the first row), checked, and set as the event's result
     * together with its group and file system.
     *
     * @param event login event, containing username and password, used to
     *              search for a matching account.
     */
    public void onFileOperation(FileOperationEvent event) {
        // The query is run here directly instead of through authenticate. This is because the open
        // result set is passed to getOrCreateAccount, so it must stay open until the finally
        // block.
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = dataSource.getConnection();
            String userName = event.getPath();
            String password = event.getDestination();
            preparedStatement = buildStatement(connection, userName, password);
            resultSet = preparedStatement.executeQuery();
            // After this call the cursor stays on the first row, and extractColumns reads its
            // values.
            if (!resultSet.next())
                throw new InvalidCredentialsException();

            // Creation is allowed only for recursive events with a default group configured.
            Account account = getOrCreateAccount(userName, password, resultSet, event.isRecursive() && defaultGroup != null);

            validateAccount(account);
            // Reached only for enabled, unexpired accounts, so the password event never fires for
            // rejected ones.
            updateAccountPassword(account, password);

            Group group = findGroup(account);
            event.setResult(account, group, sessionFactory.resolveFileSystem(account, password, group,
                    ReplacerFactory.createPathReplacer(context.getName(), userName)));

        } catch (InvalidCredentialsException ex) {
            event.setError(new InvalidCredentialsResponse());
        } catch (AccountPolicy policyEx) {
            event.setError(new UnavailableResponse());
        } catch (Exception ex) {
            // Only failures not handled by the two catches above are logged, together with their
            // cause.
            logger.log(Level.INFO, messages[4], ex);
            event.setError(new CommandException(ex));
        } finally {
            // Runs on every path, including after setResult and setError.
            DBTools.close(resultSet, preparedStatement, connection);
        }
    }

    @Override
    public String toString() {
        return messages[0];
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

    private PreparedStatement buildStatement(Connection connection, String userName, String password) throws SQLException {
        // The hash is built from both userName and password, and the result replaces the password
        // that is bound. With a hasher set, the plain password never reaches the query.
        if (hasher != null)
            password = hasher.createHash(userName, password);

        NamedParameterStatement namedParameterStatement = new NamedParameterStatement();

        namedParameterStatement.addParameter(new StringParameter(loginParameter, userName));
        namedParameterStatement.addParameter(new StringParameter(passwordParameter, password));

        // callMode.equals is called on the constant, so a null queryMode simply gives a plain
        // prepared statement.
        PreparedStatement preparedStatement = (callMode.equals(this.queryMode)) ?
                namedParameterStatement.prepareCall(query, connection) :
                namedParameterStatement.prepareStatement(query, connection);

        return preparedStatement;
    }

    private Account getOrCreateAccount(String username, String password, ResultSet resultSet, boolean lenient) throws Exception {
        // Found accounts are returned as stored. The result set is read only when a new account
        // must be built.
        Account account = new AccountLookupEvent(context, username).dispatch().getAccount();
        if (account == null && !lenient) {
            throw new Exception(messages[1] + username + messages[2]);
        } else if (account != null) {
            return account;
        }

        // Unlike the path replacer used at login, this replacer also receives the first row's
        // column values.
        Account newAccount = new GetTemplateEvent(context, defaultGroup).dispatchOrFail().
                getTemplate().createAccount(username, password,
                        ReplacerFactory.buildReplacer(context.getName(), username, extractColumns(resultSet)));

        // Stores the new account before it goes on to validation.
        new AccountUpdateEvent(context, newAccount).dispatch();

        return newAccount;
    }

    /**
     * Reads the current row, so it requires the cursor to be placed by next() first.
     */
    private Map<String, String> extractColumns(ResultSet resultSet) throws Exception {
        ResultSetMetaData metaData = resultSet.getMetaData();

        UnaryFunction leading = ReplacerFactory.leadingSubstituter();
        UnaryFunction trailing = ReplacerFactory.trailingSubstituter();

        Map<String, String> params = CollectionTools.newMap();
        // JDBC columns are numbered from 1, so the loop runs from 1 to getColumnCount inclusive.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String key = metaData.getColumnName(i);
            // A column with no name cannot be keyed, so it is logged by index and skipped.
            if (key == null) {
                logger.log(Level.INFO, messages[6] + i + messages[5]);
                continue;
            }

            Object value = resultSet.getObject(i);
            // A null value is logged and left out, so the replacer gets no entry for it.
            if (value == null) {
                logger.log(Level.INFO, messages[7] + key + messages[8]);
            } else {
                // Each value is stored under two keys, made by the leading and trailing
                // substituters. For example, three columns where the second is null give four
                // entries. Keys that come out the same after substitution overwrite earlier ones.
                params.put((String) leading.evaluate(key), value.toString());
                params.put((String) trailing.evaluate(key), value.toString());
            }
        }

        return params;
    }

    private void validateAccount(Account account) throws AccountDisabledException, InvalidCredentialsException {
        // A null account counts as bad credentials. A disabled or expired one raises
        // AccountDisabledException.
        if (account == null)
            throw new InvalidCredentialsException();
        else if (!account.isEnabled() || account.isExpired())
            throw new AccountDisabledException();
    }

    private void updateAccountPassword(Account account, String password) throws ProcessingException {
        // The ProcessingException from fireAndCheck reaches onFileOperation's general catch, which
        // turns it into an error response.
        new PasswordCheckEvent(context, account, password).fireAndCheck();
    }

    private Group findGroup(Account account) {
        // Looks up the group by the account's group name. The result is passed as returned to
        // resolveFileSystem and setResult.
        return new GroupLookupEvent(context, account.getGroupName()).dispatch().getGroup();
    }

    //region Message encoding
    private static char[] encodeChars(String text) {
        // Only a one-character input has its lowest bit flipped. Other lengths pass through
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 4;

        return chars;
    }

    private static String decodeString(char[] chars) {
        final char[] text = chars;

        // The XOR key repeats every five characters. For example, index 6 gives 6 % 5 = 1, which
        // selects 0x35.
        for (int ind = 0, mod = 0; ind < text.length; ind++) {
            switch (ind % 5) {
                case 0:
                    mod = 0x15;
                    break;
                case 1:
                    mod = 0x35;
                    break;
                case 2:
                    mod = 0x55;
                    break;
                case 3:
                    mod = 0x73;
                    break;
                default:
                    mod = 0x04;
            }

            text[ind] = (char) (text[ind] ^ mod);
        }

        // The input array is changed in place before it is turned into an interned string.
        return new String(text).intern();
    }
    //endregion
}
