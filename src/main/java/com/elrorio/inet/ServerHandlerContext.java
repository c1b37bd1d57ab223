/*
 * Handles events for each server session: dispatch binds this one object to the session for
 * chainable, account, group and file-system events. On a chainable event it fires a DispatchEvent
 * and stores a shared serializer as a session option. It then reads an IntValueCommand from the
 * packet channel, sends a response, and tries connection codes counting down from the received
 * value. Any failure is logged and the session is closed. The account, group and file-system
 * handlers share state only through options on the event's context: each request event stores its
 * object under a fixed key, and the matching lookup event copies it back when one is present.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>ServerHandlerContext class.</b>
 * 
 */
public class ServerHandlerContext extends CommonEventContext
    implements SessionAcceptor, ManagerEventReceiver,
               com.elrorio.inet.vfs.RenameHandler,
               com.elrorio.inet.vfs.AccountRequestHandler,
               com.elrorio.inet.vfs.MoveHandler,
               com.elrorio.inet.vfs.GroupRequestHandler,
               com.elrorio.inet.vfs.CopyHandler,
               com.elrorio.inet.vfs.FileSystemRequestHandler {

    /**
     * Static, so every instance and every session gets the same object, stored under the object's
     * own id as the option key.
     */
    protected final static LongValueSerializer sharedState =
        new LongValueSerializer();

    protected final SftpPacketChannel packetChannel =
        new SftpPacketChannel();

    /**
     * Reads strings[1] while an instance is being constructed. The static table is already filled
     * by then, because static initializers run before any constructor.
     */
    protected final Logger logger = Logger.getLogger(strings[1]);

    private static final String accountOptionKey = xorDecode(xorPrepare(""));
    private static final String groupOptionKey = xorDecode(xorPrepare(""));
    private static final String ownerOptionKey = xorDecode(xorPrepare(""));

    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare(""))
    };

    /**
     * Always returns true once binding finishes, so the session is accepted whenever bindHandlers
     * does not throw.
     */
    public boolean dispatch(Session session) {
        bindHandlers(session);
        return true;
    }

    public void onChainableEvent(ChainableEvent event) {
        Session session = event.getSession();
        new DispatchEvent(this, session).dispatch();

        // Set after the DispatchEvent has run, so handlers of that event do not see this option
        // yet.
        session.setOption(new Integer(sharedState.getId()), sharedState);

        try {
            // Casts the first message received to IntValueCommand. Any other type throws
            // ClassCastException, which the catch below logs before closing the session.
            IntValueCommand handler =
                (IntValueCommand)packetChannel.receiveMessage(session);
            SendResponse sendResponse = new SendResponse(session, handler);
            sendResponse.dispatch();

            executeWithRetry(session, handler);
            // Reached only when receiving, responding and executeWithRetry all succeed. Any
            // exception skips setHandled and closes the session instead.
            event.setHandled();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[2], e);
            session.close();
        }
    }

    public void handle(com.elrorio.inet.vfs.AccountEvent2 event) {
        // If onAccountRequest stored nothing under this key for the context, getOption yields null
        // and the event is left unchanged.
        Account account = (Account) event.getContext().getOption(accountOptionKey);
        if (account != null) {
            event.setAccount(account);
        }
    }

    public void onAccountRequest(com.elrorio.inet.vfs.AccountRequestEvent event) {
        event.getContext().setOption(accountOptionKey, event.getAccount());
        event.setHandled();
    }

    public void handle(com.elrorio.inet.vfs.GroupEvent event) {
        Group group = (Group) event.getContext().getOption(groupOptionKey);
        if (group != null) {
            event.setGroup(group);
        }
    }

    public void onGroupRequest(com.elrorio.inet.vfs.GroupRequestEvent event) {
        event.getContext().setOption(groupOptionKey, event.getGroup());
        event.setHandled();
    }

    public void handle(com.elrorio.inet.vfs.FileSystemEvent event) {
        com.elrorio.inet.vfs.FileSystem fileSystem =
            (com.elrorio.inet.vfs.FileSystem) event.getContext().getOption(ownerOptionKey);
        if (fileSystem != null) {
            event.setFileSystem(fileSystem);
        }
    }

    public void onFileSystemRequest(com.elrorio.inet.vfs.FileSystemRequestEvent event) {
        event.getContext().setOption(ownerOptionKey, event.getFileSystem());
        event.setHandled();
    }

    /**
     * Binds this single object for seven event types, which is why it implements every matching
     * handler interface.
     */
    protected void bindHandlers(Session session) {
        session.bind(ChainableEvent.class, this);
        session.bind(com.elrorio.inet.vfs.AccountEvent2.class, this);
        session.bind(com.elrorio.inet.vfs.AccountRequestEvent.class, this);
        session.bind(com.elrorio.inet.vfs.GroupEvent.class, this);
        session.bind(com.elrorio.inet.vfs.GroupRequestEvent.class, this);
        session.bind(com.elrorio.inet.vfs.FileSystemEvent.class, this);
        session.bind(com.elrorio.inet.vfs.FileSystemRequestEvent.class, this);
    }

    protected void executeWithRetry(Session session, IntValueCommand handler)
        throws Exception {

        // Counts down from the received value to 1. For example, a value of 3 tries codes 3, 2 and
        // 1 and returns at the first dispatch that does not throw HandleException. A value of zero
        // or less skips the loop entirely.
        for (int retryCount = handler.getValue(); retryCount > 0; retryCount--) {
            try {
                ConnectionCodeEvent connectionEvent =
                    new ConnectionCodeEvent(this, session, retryCount);

                connectionEvent.dispatch();
                return;
            } catch (HandleException e) {
                // not handled at this value; try the next lower one
            }
        }
        // Reached when every code failed or none was tried. onChainableEvent catches this, logs it
        // and closes the session.
        throw new Exception(strings[0]);
    }

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x77;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x18;
                    break;
                case 1:
                    key = 0x1C;
                    break;
                case 2:
                    key = 0x7C;
                    break;
                case 3:
                    key = 0x4B;
                    break;
                default:
                    key = 0x77;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
