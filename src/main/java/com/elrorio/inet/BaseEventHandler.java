/*
 * Gives event handlers shared helpers that read per-session values from an EventContext, each
 * stored under a fixed option key: a codec registry, a locale, an account, a group, a file system,
 * a Boolean flag and a pending task. The keys and the resource bundle name are computed once, in
 * the static initializer, by passing literals through toXorChars and then xorDecode. A status
 * reply turns a numeric code into a bundle key, looks up the text for the session's locale and
 * sends it as a StatusMessage. The access checks combine a file's secured state with the flag or
 * with the connection type.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.CodecRegistry;
import com.elrorio.inet.protocol.StatusMessage;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class BaseEventHandler {

    /**
     * Keys for the context options that the helpers below read; each is assigned exactly once, in
     * the static block.
     */
    protected static final String listOption;
    protected static final String bundleOption;
    protected static final String accountOption;
    protected static final String groupOption;
    protected static final String fileSystemOption;
    protected static final String booleanOption;
    protected static final String localeOption;
    protected static final String flagOption;
    protected static final String waitOption;
    /**
     * Base name that getMessage passes to ResourceBundle.getBundle.
     */
    protected static final String bundleName;

    static {
        String stringOptionDecodedString = xorDecode(toXorChars(""));
        String stringOptionDecodedString1 = xorDecode(toXorChars(""));
        String stringOptionDecodedString2 = xorDecode(toXorChars(""));
        String stringOptionDecodedString3 = xorDecode(toXorChars(""));
        String stringOptionDecodedString4 = xorDecode(toXorChars(""));
        String stringOptionDecodedString5 = xorDecode(toXorChars(""));
        String stringOptionDecodedString6 = xorDecode(toXorChars(""));
        String stringOptionDecodedString7 = xorDecode(toXorChars(""));
        String stringOptionDecodedString8 = xorDecode(toXorChars(""));
        String stringOptionDecodedString9 = xorDecode(toXorChars(""));

        // The computed strings are assigned to fields in a different order from the one they were
        // computed in, so moving a line changes which option key a field holds.
        waitOption = stringOptionDecodedString9;
        groupOption = stringOptionDecodedString6;
        localeOption = stringOptionDecodedString1;
        fileSystemOption = stringOptionDecodedString8;
        listOption = stringOptionDecodedString4;
        accountOption = stringOptionDecodedString;
        flagOption = stringOptionDecodedString5;
        bundleName = stringOptionDecodedString2;
        bundleOption = stringOptionDecodedString3;
        booleanOption = stringOptionDecodedString7;
    }

    /**
     * Adds the codecs to the CodecRegistry stored under listOption, in array order. An empty array
     * adds nothing, and the context must already hold a registry, or the add call fails with a
     * NullPointerException.
     */
    protected void registerCodecs(EventContext connection, Codec2[] codecs)
    {
        final CodecRegistry container = (CodecRegistry) connection.getOption(listOption);
        
        for (int i = 0; i < codecs.length; i++) {
            container.add(codecs[i]);
        }
    }

    /**
     * Resolves the bundle for the session's locale and returns the text stored under name.
     * ResourceBundle.getBundle rejects a null locale, and getString throws
     * MissingResourceException when the key is absent.
     */
    protected String getMessage(EventContext context, String name) {
        final Locale locale = (Locale) context.getOption(localeOption);
        final ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
        
        return bundle.getString(name);
    }
    
    /**
     * Uses the decimal form of the code as the bundle key, so code 42 looks up "42".
     */
    protected String getMessage(EventContext context, int code) {
        return getMessage(context, Integer.toString(code));
    }
    
    /**
     * Sends the localized text for the code, and fails the way getMessage does when the code has
     * no bundle entry.
     */
    protected void sendMessage(EventContext context, int code) {
        sendMessage(context, code, getMessage(context, code));
    }

    protected void sendMessage(EventContext context, int code, String message) {
        // The context must be a Session, because StatusMessage takes one; any other EventContext
        // causes a ClassCastException here.
        final StatusMessage status = new StatusMessage((Session) context, code, message);
        
        status.send();
    }
    
    /**
     * An account stored under accountOption marks a logged-in session; when it is null, a
     * NotLoggedInException is thrown instead of returning null.
     */
    protected Account getAccount(EventContext context) throws NotLoggedInException {
        final Account account = (Account) context.getOption(accountOption);
        
        if (account == null) throw new NotLoggedInException();
        
        return account;
    }

    /**
     * Unlike getAccount, this returns null when no group is stored.
     */
    protected Group getGroup(EventContext context) {
        final Group group = (Group) context.getOption(groupOption);
        
        return group;
    }
    
    /**
     * Treats a missing file system the same way as a missing account.
     */
    protected FileSystem getFileSystem(EventContext context) throws NotLoggedInException {
        final FileSystem fileSystem = (FileSystem) context.getOption(fileSystemOption);
        
        if (fileSystem == null) throw new NotLoggedInException();

        return fileSystem;
    }

    /**
     * Only a stored Boolean.TRUE counts; a missing option or FALSE yields false.
     */
    protected boolean isFlagSet(EventContext context) {
        final Boolean flag = (Boolean) context.getOption(flagOption);
        
        return (flag != null && flag.booleanValue());
    }

    /**
     * Builds a DataConnectionRequest for the session with its flag set to true, then returns the
     * task that start hands back.
     */
    protected CancellableTask startTask(Session connection) throws HandleException {
        return new DataConnectionRequest(connection, true).build().start();
    }
    
    /**
     * Calls run directly, so the task executes on the calling thread and this method returns only
     * when run does.
     */
    protected void runTask(Session connection) {
        final TaskRunner runner = new TaskRunner(connection);
        
        runner.run();
    }

    /**
     * Secured files require the session flag, while unsecured files always pass. A refusal is
     * signalled with an unchecked SecurityException.
     */
    protected void checkAccess(Session connection, VirtualFile file) {
        if (file.isSecured() && !isFlagSet(connection)) throw new SecurityException();
    }

    /**
     * A secured file is refused whenever the session's connection is a SocketConnection, whatever
     * the flag says; other connection types and unsecured files pass.
     */
    protected void checkSocketAccess(Session connection, VirtualFile file) {
        if (file.isSecured() && (connection.getConnection() instanceof SocketConnection))
            throw new SecurityException();
    }

    /**
     * Blocks until the task stored under waitOption finishes; with no task stored, it returns at
     * once.
     */
    protected void waitForTask(EventContext context) {
        final CancellableTask task = (CancellableTask) context.getOption(waitOption);
        
        if (task != null) task.waitUntilDone();
    }

    /** Refuses a session that has not logged in. */
    protected void checkAccess(EventContext context) throws AccessDeniedException {
        try {
            getAccount(context);
        } catch (NotLoggedInException e) {
            // The NotLoggedInException is dropped here, not attached as a cause.
            throw new AccessDeniedException();
        }
    }

    /** Acknowledges a command before it is worked on: a handler sends nothing unless it overrides this. */
    protected void sendAck(Session session) {
    }
    

    /**
     * Copies the string into a new char array. Only a one-character input has that character XORed
     * with 0x45; empty and longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index modulo 5, so the
     * pattern repeats every five chars; index 7, for example, uses 0x29. The result is interned,
     * so equal keys share one String instance.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x37;
                    break;
                case 1 : chars[i] ^= 0x73;
                    break;
                case 2 : chars[i] ^= 0x29;
                    break;
                case 3 : chars[i] ^= 0x72;
                    break;
                default: chars[i] ^= 0x45;break;
            }
        }

        return new String(chars).intern();
    }

}
