/*
 * Keeps accounts and groups for a domain in two in-memory maps, backed by two XML files in one
 * directory, and serves the account and group events bound to its context. The constructor creates
 * or checks the directory, fills both maps from their files and then binds the handlers, so events
 * reach it only after loading. Every handler is synchronized. Reads answer from memory, while
 * updates and deletes change a map, rewrite that map's whole file from a snapshot, mark the event
 * handled and fire a change notice. A failed save is logged and leaves the event unhandled.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public final class FileDataStore extends AbstractDomainService implements AccountLookupHandler, AccountCountHandler, AccountListHandler,
                                                                     AccountUpdateHandler, AccountDeleteHandler,
                                                                     GroupLookupHandler, GroupListHandler, GroupUpdateHandler,
                                                                     GroupDeleteHandler,
                                                                     AccountCreateHandler {

    /**
     * Root for both data files; ensureDirectory creates it if it is missing.
     */
    private final File directory;
    private final File accountsFile;
    /**
     * Accounts keyed by login; after each successful save the accounts file holds the same set.
     */
    private final ObjectStore accounts;
    private final File groupsFile;
    /**
     * Groups keyed by name; after each successful save the groups file holds the same set.
     */
    private final ObjectStore groups;

    private static final SerializerFactory serializerFactory;
    private static final String accountsFileName;
    private static final String groupsFileName;
    /**
     * Log and toString texts, indexed 0 to 5, built once at class load.
     */
    private static final String[] messages;

    static {

        messages = new String[6];
        accountsFileName = xorDecode(toXorChars(""));
        groupsFileName = xorDecode(toXorChars(""));
        
        // statically store messages        
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        messages[3] = xorDecode(toXorChars(""));
        messages[4] = xorDecode(toXorChars(""));
        messages[5] = xorDecode(toXorChars(""));

        // One XML serializer factory and the delegate registrations for Account and Group are set
        // up once per class load, before any instance reads or writes its files.
        serializerFactory = new XMLSerializerFactory();
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    public FileDataStore(Domain domain, DirectoryBackedStore config) throws IOException {
        super(domain);

        // The directory must exist before the file paths below are resolved against it and the
        // loads run.
        directory = new File(config.getDirectory());
        ensureDirectory();

        accountsFile = new File(directory, accountsFileName);
        accounts = new MemoryObjectStore();
        // A missing file leaves the map empty; a file that is present but unreadable aborts
        // construction with an IOException.
        loadAccounts();

        groupsFile = new File(directory, groupsFileName);
        groups = new MemoryObjectStore();
        loadGroups();

        logger.log(Level.INFO, messages[0] + context);

        // Binding comes last so no event reaches the handlers before both maps are filled.
        bindEvents();
    }

    public String getDirectory() {

        return directory.getAbsolutePath();
    }

    /**
     * Writes the absolute path into the locator rather than returning it.
     */
    public void fillDirectory(DatastoreLocator locator) {

        locator.setDirectory(directory.getAbsolutePath());
    }

    public synchronized void lookupAccount(AccountLookupEvent e) {

        Account account = (Account) accounts.get(e.getLogin());
        // An unknown login leaves the event's account null; AccountLookupEvent's dispatch does not
        // require handling.
        if (account != null) {

            e.setAccount(account);
        }
    }

    public synchronized void countAccounts(AccountCountEvent e) {

        e.setCount(accounts.size());
    }

    /**
     * Copies the map's values into a new Account array, because values() yields Object[];
     * saveAccounts writes this same array.
     */
    public synchronized void listAccounts(AccountListEvent e) {

        Object[] os = accounts.values();
        Account[] array = new Account[os.length];

        System.arraycopy(os, 0, array, 0, array.length);

        e.setAccounts(array);
    }

    public synchronized void updateAccount(AccountUpdateEvent e) {

        Account account = e.getAccount();
        // The map is changed before saving. If the save throws, the entry stays in memory, the
        // event stays unhandled and no update notice fires.
        accounts.put(account.getLogin(), account);

        try {

            saveAccounts();
            // The event is marked handled only after the file write succeeds, and the notice fires
            // only after that.
            e.setHandled();

            new AccountUpdatedEvent(context, account).fire();

        } catch (Exception ex) {

            logError(ex);
        }
    }

    public synchronized void deleteAccount(AccountDeleteEvent e) {

        Account account =

                (Account) accounts.remove(e.getLogin());
        // Deleting an absent login still counts as handled, with no file write and no notice.
        if (null == account) {

            e.setHandled();
            return;
        }

        try {

            saveAccounts();
            e.setHandled();

            new AccountDeletedEvent(context, account).fire();

        } catch (Exception ex) {

            logError(ex);
        }
    }

    /**
     * Returns the stored account for the login, or builds one through the event's account source,
     * stores it, saves and fires an update notice. Any exception, from the source or from the
     * save, is logged and the event gets no account, so it stays unhandled.
     */
    public synchronized void getOrCreateAccount(GetOrCreateAccountEvent e) {

        Account account = (Account) accounts.get(e.getLogin());

        try {

            if (null == account) {

                account = e.getFactory().loadAccount(context, e.getLogin(), e.getName(),
                                                e.getFilter());
                // Keyed by the login the built account reports, which is the key lookupAccount
                // matches.
                accounts.put(account.getLogin(), account);

                saveAccounts();
                new AccountUpdatedEvent(context, account).fire();
            }

            e.setAccount(account);

        } catch (Exception ex) {

            logError(ex);
        }
    }

    public synchronized void onGroupLookup(GroupLookupEvent e) {

        // A null name is ignored and leaves the event unhandled.
        if (null == e.getName()) {

            return;
        }

        Group group = (Group) groups.get(e.getName());
        if (group != null) {

            e.setGroup(group);
        }
    }

    public synchronized void listGroups(GroupListEvent e) {

        Object[] os = groups.values();
        Group[] array = new Group[os.length];

        System.arraycopy(os, 0, array, 0, array.length);

        e.setGroups(array);
    }

    public synchronized void updateGroup(GroupUpdateEvent e) {

        Group group = e.getGroup();
        // As with accounts, the map changes before the save and keeps the change if the save
        // fails; only a successful save marks the event and fires GroupUpdatedEvent.
        groups.put(group.getName(), group);

        try {

            saveGroups();
            e.setHandled();

            new GroupUpdatedEvent(context, group).fire();

        } catch (Exception ex) {

            logError(ex);
        }
    }

    public synchronized void deleteGroup(GroupDeleteEvent e) {

        Group group =

                (Group) groups.remove(e.getName());
        // An absent group counts as handled, with no account changes and no file write.
        if (null == group) {

            e.setHandled();
            return;
        }

        // Members are detached before the groups file is saved. Each detached account is saved and
        // announced on its own, so those changes stay even if the group save then fails.
        clearGroupName(e.getName());

        try {

            saveGroups();
            e.setHandled();

            new GroupDeletedEvent(context, group).fire();

        } catch (Exception ex) {

            logError(ex);
        }
    }

    @Override
    public String toString() {

        // Wraps the directory path between two stored texts.
        return messages[5] + directory + messages[4];
    }

    @Override
    protected synchronized void bindEvents() {

        // The base bindings come first. unbindEvents reverses this, releasing its own ten event
        // types before calling the base.
        super.bindEvents();
        context.bind(AccountLookupEvent.class, this);
        context.bind(AccountCountEvent.class, this);
        context.bind(AccountListEvent.class, this);
        context.bind(AccountUpdateEvent.class, this);
        context.bind(AccountDeleteEvent.class, this);
        context.bind(GroupLookupEvent.class, this);
        context.bind(GroupListEvent.class, this);
        context.bind(GroupUpdateEvent.class, this);
        context.bind(GroupDeleteEvent.class, this);

        context.bind(GetOrCreateAccountEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {

        context.unbind(AccountLookupEvent.class, this);
        context.unbind(AccountCountEvent.class, this);
        context.unbind(AccountListEvent.class, this);
        context.unbind(AccountUpdateEvent.class, this);
        context.unbind(AccountDeleteEvent.class, this);
        context.unbind(GroupLookupEvent.class, this);
        context.unbind(GroupListEvent.class, this);
        context.unbind(GroupUpdateEvent.class, this);
        context.unbind(GroupDeleteEvent.class, this);

        context.unbind(GetOrCreateAccountEvent.class, this);
        super.unbindEvents();
    }

    /**
     * A missing directory must be created and an existing path must be a directory; either failure
     * trips an Assert.
     */
    private void ensureDirectory() {

        if (!directory.exists()) {

            Assert.isTrue(directory.mkdirs(), messages[3]);
            return;
        }

        Assert.isTrue(directory.isDirectory(), messages[2]);
    }

    private void loadAccounts() throws IOException {

        if (!accountsFile.exists()) {

            return;
        }

        // Opened only when the file exists, and closed in the finally whatever the outcome.
        FileInputStream is = new FileInputStream(accountsFile);

        try {

            // The file holds one serialized Account array. Each element is keyed by its login, and
            // a later duplicate replaces an earlier one.
            Account[] array =

            (Account[]) serializerFactory.getDeserializer(is).deserialize();
            for (int i = 0; i < array.length; i++) {

                accounts.put(array[i].getLogin(), array[i]);
            }

        } catch (Exception e) {

            // Any failure, including a wrong array type, is rethrown as an IOException carrying
            // only the original message.
            throw new IOException(e.getMessage());

        } finally {

            IOTools.close(is);
        }
    }

    private void loadGroups() throws IOException {

        if (!groupsFile.exists()) {

            return;
        }

        FileInputStream is = new FileInputStream(groupsFile);

        try {

            Group[] array =

            (Group[]) serializerFactory.getDeserializer(is).deserialize();
            // Same format as the accounts file: one Group array, keyed by name.
            for (int i = 0; i < array.length; i++) {

                groups.put(array[i].getName(), array[i]);
            }

        } catch (Exception e) {

            throw new IOException(e.getMessage());

        } finally {

            IOTools.close(is);
        }
    }

    private void saveAccounts() throws IOException {

        // Opening the stream truncates the file before the snapshot is taken and written.
        FileOutputStream os = new FileOutputStream(accountsFile);

        AccountListEvent e = new AccountListEvent(context);

        // Called directly rather than dispatched, so the snapshot comes from this store alone
        // under the lock already held.
        listAccounts(e);

        Account[] array = e.getAccounts();
        try {

            Serializer serializer = serializerFactory.getSerializer(os);

            serializer.serialize(array);

            // The serializer is closed on success, and the file stream is closed on every path in
            // the finally.
            serializer.close();

        } catch (Exception ex) {

            throw new IOException(ex.getMessage());

        } finally {

            IOTools.close(os);
        }

    }

    private void saveGroups() throws IOException {

        FileOutputStream os = new FileOutputStream(groupsFile);

        GroupListEvent e = new GroupListEvent(context);

        // Takes the groups snapshot through the same handler that events use, then writes it as
        // one Group array.
        listGroups(e);

        Group[] array = e.getGroups();
        try {

            Serializer serializer = serializerFactory.getSerializer(os);

            serializer.serialize(array);

            serializer.close();

        } catch (Exception ex) {

            throw new IOException(ex.getMessage());

        } finally {

            IOTools.close(os);
        }
    }

    /**
     * Runs inside deleteGroup's lock; Java monitors are reentrant, so the nested synchronized
     * calls do not block.
     */
    private void clearGroupName(String name) {

        AccountListEvent le = new AccountListEvent(context);
        listAccounts(le);

        // This local array shadows the accounts field. Because it is a fixed copy, the loop is
        // unaffected while updateAccount changes the map.
        Account[] accounts = le.getAccounts();
        for (int i = 0; i < accounts.length; i++) {

            Account account = accounts[i];
            // Accounts with no group or another group are skipped; name is never null because
            // GroupDeleteEvent requires it.
            if (!name.equals(account.getGroupName())) {

                continue;
            }

            account.setGroupName(null);
            // Each match triggers a full write of the accounts file and an AccountUpdatedEvent. A
            // failed write is logged and the loop goes on.
            updateAccount(new AccountUpdateEvent(context, account));
        }
    }

    /**
     * Handler failures go to the log at WARNING with the exception attached; callers learn of them
     * only through the unhandled event.
     */
    private void logError(Exception e) {

        logger.log(Level.WARNING, messages[1], e);
    }

    /**
     * Returns the string's characters, XOR-ing the only character with a fixed key when the string
     * has exactly one.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] d = chars;
        for (int i = 0; i < d.length; i++) {
            d[i] = (char) (d[i] ^ (char) (i % 5 == 0 ? 68 : i % 5 == 1 ? 58 : i % 5 == 2 ? 2 : i % 5 == 3 ? 75 : 49));
        }
        return new String(d).intern();
    }
}
