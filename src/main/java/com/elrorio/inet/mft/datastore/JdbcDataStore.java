/*
 * Keeps accounts and groups as serialized XML blobs in a JDBC database and answers the domain
 * events for looking them up, counting, listing, saving and deleting them. The constructor builds
 * a pooled `DataSource` and then binds this object to each event type. Each database handler
 * borrows a connection through `openConnection`, works through `findAccount`/`findGroup`,
 * `saveAccount` and the serialize helpers, and closes the connection in `finally`. Writes run with
 * auto-commit off, commit once and only then fire an updated or deleted event. No handler rethrows
 * a `Throwable`: a write rolls back and logs it, a read only logs it.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

public final class JdbcDataStore extends AbstractDomainService
                              implements AccountLookupHandler,
                                         AccountCountHandler,
                                         AccountListHandler,
                                         AccountUpdateHandler,
                                         AccountDeleteHandler,
                                         GroupLookupHandler,
                                         GroupListHandler,
                                         GroupUpdateHandler,
                                         GroupDeleteHandler,
                                         AccountCreateHandler,
                                         ConnectionTestHandler {

	/**
	 * One XML serializer factory is shared by all instances; it is created in the static
	 * initializer after the account and group delegates are registered.
	 */
	private static final SerializerFactory serializerFactory;
	
    /**
     * Statement texts are assigned once in the static initializer. Handlers bind parameters by
     * position: the login is parameter 1 of `selectAccountSql` and `deleteAccountSql`, and the
     * group name is parameter 1 of `selectGroupSql` and `deleteGroupSql`.
     */
    private static final String selectAccountSql;
    private static final String countAccountsSql;
    
    private static final String selectAllAccountsSql;
    
    /**
     * Takes the login as parameter 1 and the serialized account bytes as parameter 2.
     */
    private static final String insertAccountSql;
    private static final String deleteAccountSql;
    private static final String selectGroupSql;
    private static final String selectAllGroupsSql;
    /**
     * Takes the group name first and the serialized bytes second, the reverse of `updateGroupSql`.
     */
    private static final String insertGroupSql;
    /**
     * Takes the serialized bytes as parameter 1 and the group name as parameter 2.
     */
    private static final String updateGroupSql;
    private static final String deleteGroupSql;


    /**
     * Kept after the pool is created so that `configure` can report the URL, user name and
     * password back to callers.
     */
    private final PooledDataSourceFactory dataSourceFactory;
    private final DataSource dataSource;
	

    /**
     * Binding comes last, so events cannot reach this store before `dataSource` is set. A failure
     * to build the pool propagates to the caller, and in that case no events are bound.
     */
    public JdbcDataStore(Domain domain, DataSourceConfig config) throws Exception {
        super(domain);
        dataSourceFactory = new PooledDataSourceFactory(config.getUrl(), config.getUsername(), config.getPassword());
        dataSource        = dataSourceFactory.create();
        logger.log(Level.INFO, messages[3] + this.domain);
        bindEvents();
    }


    /**
     * Fills the event with the settings the pool was built from; it does not touch the database.
     */
    public void configure(DataSourceInfoEvent event) {
        event.setUrl(dataSourceFactory.getUri());
        event.setUsername(dataSourceFactory.getUsername());
        event.setPassword(dataSourceFactory.getPassword());
    }

    
    /**
     * When the login is not found, the event is left untouched, so it stays unhandled for any
     * other handler. Errors are logged only, so the caller sees the same result as for a missing
     * account.
     */
    public void lookupAccount(AccountLookupEvent event) {
        Connection connection = null;
		try {
            connection = openConnection();
            Account account = findAccount(event.getLogin(), connection);
            if(account != null) {
                event.setAccount(account);
            }
        } catch (Throwable throwable) {
            logError(throwable);
        } finally {
            DBTools.close(connection);
        }
    }


    /**
     * Only the first column of the first row is read. If the query or the read fails, `setCount`
     * is never called and the event keeps whatever count it already held.
     */
    public void countAccounts(AccountCountEvent event) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            connection = openConnection();
            statement = connection.prepareStatement(countAccountsSql);
            set = statement.executeQuery();
            set.next();
            event.setCount(set.getInt(1));
        } catch (Throwable throwable) {
            logError(throwable);
        } finally {
            DBTools.close(set, statement, connection);
        }
    }

    
	/**
	 * Each row's blob is read by the column label in `messages[1]` and deserialized into an
	 * account. On any failure the event receives no array at all, not a partial one.
	 * `detachAccountsFromGroup` also calls this method to get every stored account.
	 */
	public void listAccounts(AccountListEvent event) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
            connection = openConnection();
            statement = connection.prepareStatement(selectAllAccountsSql);
            set = statement.executeQuery();
            List<Account> accounts = new ArrayList<Account>();
            while(set.next()) {
                // The column is read by label rather than by index, so the query's column order
                // does not matter here.
                accounts.add(deserializeAccount(set.getBinaryStream(messages[1])));
            }
            event.setAccounts(accounts.toArray(new Account[accounts.size()]));
        } catch (Throwable throwable) {
            logError(throwable);
        } finally {
            DBTools.close(set, statement, connection);
        }
	}

    
    /**
     * `saveAccount` deletes and then re-inserts the row. Turning auto-commit off makes both steps
     * commit together, or be rolled back together when either one throws.
     */
    public void updateAccount(AccountUpdateEvent event) {
        Connection connection = null;
		try {
            connection = openConnection();
            connection.setAutoCommit(false);
            saveAccount(event.getAccount(), connection);
            connection.commit();
            // The event is marked handled and listeners are notified only after the commit, so
            // `AccountUpdatedEvent` listeners always see stored data.
            event.setHandled();
            new AccountUpdatedEvent(domain, event.getAccount()).fire();
        } catch (Throwable throwable) {
            rollbackAndLog(connection, throwable);
        } finally {
            DBTools.close(connection);
        }
    }

    
    /**
     * A missing login still commits, marks the event handled and fires `AccountDeletedEvent`, with
     * the looked-up value (null in that case) as its account.
     */
    public void deleteAccount(AccountDeleteEvent event) {
        Connection connection = null;
		try {
            connection = openConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(event.getLogin(), connection);
            if (account !=  null) {
                deleteAccount(event.getLogin(), connection);
            }
            connection.commit();
            event.setHandled();
            new AccountDeletedEvent(domain, account).fire();
        } catch (Throwable throwable) {
            rollbackAndLog(connection, throwable);
        } finally {
            DBTools.close(connection);
        }
    }
	
	
    /**
     * Writes only when the login is absent: the event's factory builds a new account from the
     * login, name and filter, which is then saved, committed and announced. An existing account is
     * returned without any write. On failure the transaction is rolled back and the event gets no
     * account.
     */
    public void getOrCreateAccount(GetOrCreateAccountEvent event) {
        Connection connection = null;
		try {
            connection = openConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(event.getLogin(), connection);
            if(account == null) {
                account = event.getFactory().loadAccount(domain,
                                                                event.getLogin(),
                                                                event.getName(),
                                                                event.getFilter());
                saveAccount(account, connection);
                // The commit sits inside the create branch because only that path writes; the
                // lookup alone needs no commit.
                connection.commit();
                new AccountUpdatedEvent(domain, account).fire();
            }
            event.setAccount(account);
        } catch (Throwable throwable) {
            rollbackAndLog(connection, throwable);
        } finally {
            DBTools.close(connection);
        }
    }


    /**
     * A null name returns before any connection is opened, leaving the event unhandled for other
     * handlers.
     */
    public void onGroupLookup(GroupLookupEvent event) {
        if(event.getName() == null) {
            return;
        }
		Connection connection = null;
		try {
            connection = openConnection();
            Group group = findGroup(event.getName(), connection);
            if(group != null) {
                event.setGroup(group);
            }
        } catch (Throwable throwable) {
            logError(throwable);
        } finally {
            DBTools.close(connection);
        }
    }
	

	/**
	 * Mirrors `listAccounts`: every row's blob is deserialized in query order, and on failure no
	 * array is set on the event.
	 */
	public void listGroups(GroupListEvent event) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
            connection = openConnection();
            statement = connection.prepareStatement(selectAllGroupsSql);
            set = statement.executeQuery();
            List<Group> groups = new ArrayList<Group>();
            while(set.next()) {
                groups.add(deserializeGroup(set.getBinaryStream(messages[1])));
            }
            event.setGroups(groups.toArray(new Group[groups.size()]));
		} catch (Throwable throwable) {
			logError(throwable);
		} finally {
			DBTools.close(set, statement, connection);
		}
	}
	
	
	/**
	 * Works as an upsert inside one transaction: if a group with this name exists its blob is
	 * replaced, otherwise a new row is inserted. The two statements bind name and data in opposite
	 * positions. After the commit the event is marked handled and `GroupUpdatedEvent` is fired.
	 */
	public void updateGroup(GroupUpdateEvent event) {
        Group group = event.getGroup();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = openConnection();
            connection.setAutoCommit(false);
            Group foundGroup = findGroup(group.getName(), connection);
            if(foundGroup != null) {
                statement = connection.prepareStatement(updateGroupSql);
                InputStream data = serializeGroup(group);
                // The stream comes from an in-memory byte array, so `available()` equals the full
                // serialized length, which is passed as the stream length.
                statement.setBinaryStream(1, data, data.available());
                statement.setString(2, group.getName());
                statement.executeUpdate();
            } else {
                statement = connection.prepareStatement(insertGroupSql);
                statement.setString(1, group.getName());
                InputStream data = serializeGroup(group);
                statement.setBinaryStream(2, data, data.available());
                statement.executeUpdate();
            }
            connection.commit();
            event.setHandled();
            new GroupUpdatedEvent(domain, group).fire();
        } catch (Throwable throwable) {
            rollbackAndLog(connection, throwable);
        } finally {
            // No result set is opened on this path, so null is passed for it.
            DBTools.close(null, statement, connection);
        }
    }


    /**
     * Deleting a group first rewrites every account that names it, all in the same transaction, so
     * a rollback also restores those accounts.
     */
    public void deleteGroup(GroupDeleteEvent event) {
        Connection connection = null;
		try {
            connection = openConnection();
            connection.setAutoCommit(false);
            Group group = findGroup(event.getName(), connection);
            if(group != null) {
                deleteGroup(event.getName(), connection);
            }
            connection.commit();
            event.setHandled();
            new GroupDeletedEvent(domain, group).fire();
        } catch (Throwable throwable) {
            rollbackAndLog(connection, throwable);
        } finally {
            DBTools.close(connection);
        }
    }


    /**
     * Probes the database by running the count query and reading its first row. Success marks the
     * event handled. Any failure, including opening the connection, is stored on the event instead
     * of being logged.
     */
    public void handleError(FailureEvent event) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            connection = openConnection();
            statement = connection.prepareStatement(countAccountsSql);
            set = statement.executeQuery();
            set.next();
            event.setHandled();
        } catch(Throwable throwable) {
            event.setError(throwable);
        } finally {
            DBTools.close(set, statement, connection);
        }
    }


    @Override
    public String toString() {
        // The text comes from the same static table as the log messages.
        return messages[2];
    }


	/**
	 * The superclass bindings go first, and then one binding is added for each event type this
	 * store answers. `unbindEvents` must list the same types, or the domain keeps references to
	 * this object.
	 */
	@Override
	protected synchronized void bindEvents() {
        super.bindEvents();
		domain.bind(AccountLookupEvent.class, this);
		domain.bind(AccountCountEvent.class, this);
		domain.bind(AccountListEvent.class, this);
		domain.bind(AccountUpdateEvent.class, this);
		domain.bind(AccountDeleteEvent.class, this);
		domain.bind(GroupLookupEvent.class, this);
		domain.bind(GroupListEvent.class, this);
		domain.bind(GroupUpdateEvent.class, this);
		domain.bind(GroupDeleteEvent.class, this);
		domain.bind(GetOrCreateAccountEvent.class, this);
        domain.bind(DatastoreTestEvent.class, this);
	}


	/**
	 * Undoes the bindings in the same order and calls the superclass last, the reverse of
	 * `bindEvents`.
	 */
	@Override
	protected synchronized void unbindEvents() {
		domain.unbind(AccountLookupEvent.class, this);
		domain.unbind(AccountCountEvent.class, this);
		domain.unbind(AccountListEvent.class, this);
		domain.unbind(AccountUpdateEvent.class, this);
		domain.unbind(AccountDeleteEvent.class, this);
		domain.unbind(GroupLookupEvent.class, this);
		domain.unbind(GroupListEvent.class, this);
		domain.unbind(GroupUpdateEvent.class, this);
		domain.unbind(GroupDeleteEvent.class, this);
		domain.unbind(GetOrCreateAccountEvent.class, this);
        domain.unbind(DatastoreTestEvent.class, this);
		super.unbindEvents();
	}


    /**
     * Only the call that fetches a connection from the pool holds the lock on `dataSource`; the
     * returned connection is then used outside it.
     */
    private Connection openConnection() throws SQLException {
        synchronized(dataSource) {
            return dataSource.getConnection();
        }
    }


    /**
     * Runs on the caller's connection so that it joins any open transaction. It closes its own
     * statement and result set but passes null for the connection, because the caller owns it.
     */
    private Account findAccount(String login, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            statement = connection.prepareStatement(selectAccountSql);
            statement.setString(1, login);
            set = statement.executeQuery();
            // The return value of `next()` is ignored; `getRow()` is 0 when there is no current
            // row, so a missing login gives null. When rows exist, only the first is read.
            set.next();
            return set.getRow() != 0 ? deserializeAccount(set.getBinaryStream(messages[1])) : null;
        } finally {
            DBTools.close(set, statement, null);
        }
    }
	
	
	private Group findGroup(String name, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            statement = connection.prepareStatement(selectGroupSql);
            statement.setString(1, name);
            set = statement.executeQuery();
            set.next();
            // `getRow()` returns 0 when `next()` found no row, which turns an unknown name into
            // null instead of a read on an empty result.
            return set.getRow() != 0 ? deserializeGroup(set.getBinaryStream(messages[1])) : null;
        } finally {
            DBTools.close(set, statement, null);
        }
	}
	
	
	/**
	 * The cast fails with a `ClassCastException` if the stored blob holds an object other than an
	 * `Account`.
	 */
	private Account deserializeAccount(InputStream data) throws IOException {
        return (Account) serializerFactory.getDeserializer(data).deserialize();
    }


    /**
     * The whole account is serialized into memory, and the serializer is closed before the bytes
     * are copied out. The in-memory stream lets callers pass its exact length to
     * `setBinaryStream`.
     */
    private InputStream serializeAccount(Account account) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Serializer serializer = serializerFactory.getSerializer(data);
        serializer.serialize(account);
        serializer.close();
        return new ByteArrayInputStream(data.toByteArray());
    }
	
	
	private Group deserializeGroup(InputStream data) throws IOException {
        return (Group) serializerFactory.getDeserializer(data).deserialize();
	}
	
	
	private InputStream serializeGroup(Group group) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Serializer serializer = serializerFactory.getSerializer(data);
        serializer.serialize(group);
        serializer.close();
        return new ByteArrayInputStream(data.toByteArray());
    }
	
	
    /**
     * Deletes by login on the caller's connection. A login with no row is not an error; the update
     * simply affects nothing.
     */
    private void deleteAccount(String login, Connection connection) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteAccountSql);
            statement.setString(1, login);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }


    /**
     * Replacing by delete-then-insert keeps one row per login through this path, whether or not
     * the account already existed. The steps are atomic only when the caller has turned
     * auto-commit off, as `updateAccount`, `getOrCreateAccount` and `detachAccountsFromGroup`'s
     * callers do.
     */
    private void saveAccount(Account account, Connection connection) throws IOException, SQLException {
        PreparedStatement statement = null;
        try {
            deleteAccount(account.getLogin(), connection);
            statement = connection.prepareStatement(insertAccountSql);
            statement.setString(1, account.getLogin());
            InputStream data = serializeAccount(account);
            statement.setBinaryStream(2, data, data.available());
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }


	/**
	 * Accounts are detached before the group row is removed, so no saved account keeps the name of
	 * a deleted group.
	 */
	private void deleteGroup(String groupName, Connection connection) throws SQLException, IOException {
		detachAccountsFromGroup(groupName, connection);
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteGroupSql);
            statement.setString(1, groupName);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
	}


	/**
	 * `listAccounts` opens its own pooled connection, so it sees committed rows, not this
	 * transaction's pending writes. Each match is re-saved on the caller's connection. Example:
	 * deleting "staff" with accounts a in "staff" and b in "admins" rewrites only a, with a null
	 * group name.
	 */
	private void detachAccountsFromGroup(String groupName, Connection connection) throws SQLException, IOException {
		AccountListEvent event = new AccountListEvent(domain);
        listAccounts(event);
		Account[] accounts = event.getAccounts();
		for(int i = 0; i < accounts.length; i++) {
			Account account = accounts[i];
			// Calling `equals` on `groupName` rather than on the account value keeps accounts with
			// no group from being a special case.
			if(groupName.equals(account.getGroupName())) {
				account.setGroupName(null);
				saveAccount(account, connection);
			}
		}
	}


	/**
	 * Rollback comes before logging, so the connection's changes are undone before the finally
	 * block closes it.
	 */
	private void rollbackAndLog(Connection connection, Throwable throwable) {
		DBTools.rollback(connection);
		logError(throwable);
	}
	
	
	/**
	 * Every failure handled by the data store is logged at WARNING, with the shared text
	 * `messages[0]` and the throwable attached.
	 */
	private void logError(Throwable throwable) {
		logger.log(Level.WARNING, messages[0], throwable);
	}


    static {
  
        // Each string is built the same way. A char array is taken from a literal; a one-char
        // array first has its only char XORed with `'}'`. Then each char is XORed with a key
        // chosen by its index mod 5 (0 gives `'9'`, 1 `'4'`, 2 `'A'`, 3 `'T'`, 4 `'}'`), and the
        // result is interned. Example: index 7 gives 7 % 5 = 2 and uses `'A'`.
        char[] chars0 = ""
                .toCharArray();
        if(chars0.length == 1) {
            chars0[0] = (char)(chars0[0] ^ '}');
        }
        for(int i = 0, length = chars0.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars0[i] = (char)(chars0[i] ^ '9');
                         break;
                case 1 : chars0[i] = (char)(chars0[i] ^ '4');
                         break;
                case 2 : chars0[i] = (char)(chars0[i] ^ 'A');
                         break;
                case 3 : chars0[i] = (char)(chars0[i] ^ 'T');
                         break;
                default : chars0[i] = (char)(chars0[i] ^ '}');
            }
        }
        // The SQL fields are filled in an order different from their declaration order; each is a
        // blank final, so each must be assigned exactly once in this block.
        insertAccountSql = new String(chars0).intern();

        char[] chars1 = ""
                .toCharArray();
        if(chars1.length == 1) {
            chars1[0] = (char)(chars1[0] ^ '}');
        }
        for(int i = 0, length = chars1.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars1[i] = (char)(chars1[i] ^ '9');
                         break;
                case 1 : chars1[i] = (char)(chars1[i] ^ '4');
                         break;
                case 2 : chars1[i] = (char)(chars1[i] ^ 'A');
                         break;
                case 3 : chars1[i] = (char)(chars1[i] ^ 'T');
                         break;
                default : chars1[i] = (char)(chars1[i] ^ '}');
            }
        }
        selectAccountSql = new String(chars1).intern();
        
        char[] chars2 = ""
                .toCharArray();
        if(chars2.length == 1) {
            chars2[0] = (char)(chars2[0] ^ '}');
        }
        for(int i = 0, length = chars2.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars2[i] = (char)(chars2[i] ^ '9');
                         break;
                case 1 : chars2[i] = (char)(chars2[i] ^ '4');
                         break;
                case 2 : chars2[i] = (char)(chars2[i] ^ 'A');
                         break;
                case 3 : chars2[i] = (char)(chars2[i] ^ 'T');
                         break;
                default : chars2[i] = (char)(chars2[i] ^ '}');
            }
        }
        updateGroupSql = new String(chars2).intern();
        
        char[] chars3 = ""
                .toCharArray();
        if(chars3.length == 1) {
            chars3[0] = (char)(chars3[0] ^ '}');
        }
        for(int i = 0, length = chars3.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars3[i] = (char)(chars3[i] ^ '9');
                         break;
                case 1 : chars3[i] = (char)(chars3[i] ^ '4');
                         break;
                case 2 : chars3[i] = (char)(chars3[i] ^ 'A');
                         break;
                case 3 : chars3[i] = (char)(chars3[i] ^ 'T');
                         break;
                default : chars3[i] = (char)(chars3[i] ^ '}');
            }
        }
        selectGroupSql = new String(chars3).intern();
        
        char[] chars4 = ""
                .toCharArray();
        if(chars4.length == 1) {
            chars4[0] = (char)(chars4[0] ^ '}');
        }
        for(int i = 0, length = chars4.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars4[i] = (char)(chars4[i] ^ '9');
                         break;
                case 1 : chars4[i] = (char)(chars4[i] ^ '4');
                         break;
                case 2 : chars4[i] = (char)(chars4[i] ^ 'A');
                         break;
                case 3 : chars4[i] = (char)(chars4[i] ^ 'T');
                         break;
                default : chars4[i] = (char)(chars4[i] ^ '}');
            }
        }
        selectAllGroupsSql = new String(chars4).intern();
        
        char[] chars5 = ""
                .toCharArray();
        if(chars5.length == 1) {
            chars5[0] = (char)(chars5[0] ^ '}');
        }
        for(int i = 0, length = chars5.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars5[i] = (char)(chars5[i] ^ '9');
                         break;
                case 1 : chars5[i] = (char)(chars5[i] ^ '4');
                         break;
                case 2 : chars5[i] = (char)(chars5[i] ^ 'A');
                         break;
                case 3 : chars5[i] = (char)(chars5[i] ^ 'T');
                         break;
                default : chars5[i] = (char)(chars5[i] ^ '}');
            }
        }
        deleteAccountSql = new String(chars5).intern();
        
        char[] chars6 = ""
                .toCharArray();
        if(chars6.length == 1) {
            chars6[0] = (char)(chars6[0] ^ '}');
        }
        for(int i = 0, length = chars6.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars6[i] = (char)(chars6[i] ^ '9');
                         break;
                case 1 : chars6[i] = (char)(chars6[i] ^ '4');
                         break;
                case 2 : chars6[i] = (char)(chars6[i] ^ 'A');
                         break;
                case 3 : chars6[i] = (char)(chars6[i] ^ 'T');
                         break;
                default : chars6[i] = (char)(chars6[i] ^ '}');
            }
        }
        deleteGroupSql = new String(chars6).intern();
        
        char[] chars7 = ""
                .toCharArray();
        if(chars7.length == 1) {
            chars7[0] = (char)(chars7[0] ^ '}');
        }
        for(int i = 0, length = chars7.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars7[i] = (char)(chars7[i] ^ '9');
                         break;
                case 1 : chars7[i] = (char)(chars7[i] ^ '4');
                         break;
                case 2 : chars7[i] = (char)(chars7[i] ^ 'A');
                         break;
                case 3 : chars7[i] = (char)(chars7[i] ^ 'T');
                         break;
                default : chars7[i] = (char)(chars7[i] ^ '}');
            }
        }
        insertGroupSql = new String(chars7).intern();
        
        char[] chars8 = ""
                .toCharArray();
        if(chars8.length == 1) {
            chars8[0] = (char)(chars8[0] ^ '}');
        }
        for(int i = 0, length = chars8.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars8[i] = (char)(chars8[i] ^ '9');
                         break;
                case 1 : chars8[i] = (char)(chars8[i] ^ '4');
                         break;
                case 2 : chars8[i] = (char)(chars8[i] ^ 'A');
                         break;
                case 3 : chars8[i] = (char)(chars8[i] ^ 'T');
                         break;
                default : chars8[i] = (char)(chars8[i] ^ '}');
            }
        }
        countAccountsSql = new String(chars8).intern();
        
        char[] chars9 = ""
                .toCharArray();
        if(chars9.length == 1) {
            chars9[0] = (char)(chars9[0] ^ '}');
        }
        for(int i = 0, length = chars9.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars9[i] = (char)(chars9[i] ^ '9');
                         break;
                case 1 : chars9[i] = (char)(chars9[i] ^ '4');
                         break;
                case 2 : chars9[i] = (char)(chars9[i] ^ 'A');
                         break;
                case 3 : chars9[i] = (char)(chars9[i] ^ 'T');
                         break;
                default : chars9[i] = (char)(chars9[i] ^ '}');
            }
        }
        selectAllAccountsSql = new String(chars9).intern();
        
        char[] chars10 = ""
                .toCharArray();
        if(chars10.length == 1) {
            chars10[0] = (char)(chars10[0] ^ '}');
        }
        for(int i = 0, length = chars10.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars10[i] = (char)(chars10[i] ^ '9');
                         break;
                case 1 : chars10[i] = (char)(chars10[i] ^ '4');
                         break;
                case 2 : chars10[i] = (char)(chars10[i] ^ 'A');
                         break;
                case 3 : chars10[i] = (char)(chars10[i] ^ 'T');
                         break;
                default : chars10[i] = (char)(chars10[i] ^ '}');
            }
        }
        
        char[] chars11 = ""
                .toCharArray();
        if(chars11.length == 1) {
            chars11[0] = (char)(chars11[0] ^ '}');
        }
        for(int i = 0, length = chars11.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars11[i] = (char)(chars11[i] ^ '9');
                         break;
                case 1 : chars11[i] = (char)(chars11[i] ^ '4');
                         break;
                case 2 : chars11[i] = (char)(chars11[i] ^ 'A');
                         break;
                case 3 : chars11[i] = (char)(chars11[i] ^ 'T');
                         break;
                default : chars11[i] = (char)(chars11[i] ^ '}');
            }
        }
        
        char[] chars12 = ""
                .toCharArray();
        if(chars12.length == 1) {
            chars12[0] = (char)(chars12[0] ^ '}');
        }
        for(int i = 0, length = chars12.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars12[i] = (char)(chars12[i] ^ '9');
                         break;
                case 1 : chars12[i] = (char)(chars12[i] ^ '4');
                         break;
                case 2 : chars12[i] = (char)(chars12[i] ^ 'A');
                         break;
                case 3 : chars12[i] = (char)(chars12[i] ^ 'T');
                         break;
                default : chars12[i] = (char)(chars12[i] ^ '}');
            }
        }
        
        char[] chars13 = ""
                .toCharArray();
        if(chars13.length == 1) {
            chars13[0] = (char)(chars13[0] ^ '}');
        }
        for(int i = 0, length = chars13.length; i < length; i++) {
            switch(i % 5) {
                case 0 : chars13[i] = (char)(chars13[i] ^ '9');
                         break;
                case 1 : chars13[i] = (char)(chars13[i] ^ '4');
                         break;
                case 2 : chars13[i] = (char)(chars13[i] ^ 'A');
                         break;
                case 3 : chars13[i] = (char)(chars13[i] ^ 'T');
                         break;
                default : chars13[i] = (char)(chars13[i] ^ '}');
            }
        }
        
		// Index 0 is the warning log text, 1 the column label for the blob, 2 the `toString`
		// result and 3 the prefix of the constructor's log line.
		messages = new String[] {
            new String(chars10).intern(),
            new String(chars11).intern(),
            new String(chars12).intern(),
            new String(chars13).intern()
        };
		
		// Serialization setup comes after the strings. Both delegates are registered while the
		// class is initialized, so they are in place before any instance can serialize an account
		// or a group.
		serializerFactory = new XMLSerializerFactory();
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
	}
	
	
	/**
	 * Although it is declared after the static block, this blank final is assigned there; Java
	 * permits a plain assignment to a field before its declaration.
	 */
	private static final String[] messages;

}
