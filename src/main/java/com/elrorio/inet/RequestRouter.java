/*
 * Builds a key from three per-session values (host, user and path) and uses it to pick a transfer
 * strategy. The handler for each value stores it in the session only when the combined key with
 * the new value is registered, replying 200 when it is and 504 when it is not. `onReply` later
 * reads the same three options from the event context and puts the matching `Transfer` in the
 * result. `handle(DispatchEvent)` resets the options, registers codecs and binds the events; a
 * `PingMessage` resets the options again. The eight keys are registered in the constructor.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class RequestRouter
		extends BaseEventHandler
		implements MessageHandler3,
				ReplyHandler, StringRequestHandler,
				UpperCaseVisitor, CommandEventHandler,
				RestartHandler {
    // fields --------------------------------------------------------
    protected static final String OPTION_HOST;
    protected static final String OPTION_USER;
    protected static final String OPTION_PATH;
    protected static final Codec2[] DEFAULT_HANDLERS;
    /**
     * Maps each concatenated key to its strategy; it is filled in the constructor and only read
     * after that.
     */
    protected final Map handlers = new HashMap();

    // encoded constants
    private static final String[] encodedStrings;

    // static init
    static {
        OPTION_HOST = decodeString(prepareKey(""));
        OPTION_PATH = decodeString(prepareKey(""));
        OPTION_USER = decodeString(prepareKey(""));
        encodedStrings = new String[]
                {
                        //0
                        decodeString(prepareKey("")),
                        //1
                        decodeString(prepareKey("")),
                        //2
                        decodeString(prepareKey("")),
                        //3
                        decodeString(prepareKey("")),
                        //4
                        decodeString(prepareKey("")),
                        //5
                        decodeString(prepareKey("")),
                        //6
                        decodeString(prepareKey("")),
                        //7
                        decodeString(prepareKey(""))};
        DEFAULT_HANDLERS =
                new Codec2[]
                        {
                                new StringArgCommandCodec(),
                                new DataCommandCodec(),
                                new TwoStringMessageCodec()};
    }


    // initialization ------------------------------------------------
    public RequestRouter() {
        // Runs from the constructor, so an override in a subclass runs before that subclass's own
        // fields are set up.
        registerDefaultHandlers();
    }


    // operations ----------------------------------------------------
    public void handle(DispatchEvent event) {
        Session session =
                event.getSource();

        // Clearing comes first, so the lookups that follow start from empty strings rather than
        // null, which Java string concatenation would add as the word null.
        clearOptions(session);
        registerHandlers(session);
        bindEvents(session);
    }

    public void onReply(ReplyEvent event) {
        EventContext context = event.getContext();

        String host = (String) context.getOption(OPTION_HOST);
        String user = (String) context.getOption(OPTION_USER);
        String path = (String) context.getOption(OPTION_PATH);

        // Parts are joined with no separator: "ab"+"c"+"" and "a"+"bc"+"" give the same key.
        String qualifiedName = host + user + path;
        Transfer handler = (Transfer) handlers.get(qualifiedName);

        // When no key matches, the result is left as it was.
        if (handler != null)
            event.setResult(handler);
    }

    public void handle(StringArgCommandMessage message) {
        Session session =
                message.getSession();

        try {
            // A denied session skips the ack and state change and gets 530 instead.
            validateSession(session);
            sendAck(session);

            String host =
                    message.getValue();

            String user =
                    (String) session.getOption(OPTION_USER);

            String path =
                    (String) session.getOption(OPTION_PATH);

            // The new host is tested together with the stored user and path, so a value is kept
            // only when this exact combination is registered.
            if (isRegistered(host, user, path)) {
                // save state
                session.setOption(OPTION_HOST, host);
                sendMessage(session, 200);
            } else
                sendMessage(session, 504);
        } catch (AccessDeniedException ex) {
            sendMessage(session, 530);
        } finally {
            message.setHandled();
        }
    }

    public void visit(UpperCaseArgCommand message) {
        Session session =
                message.getSession();

        try {
            // The same steps as the host handler, but here the message supplies the user part.
            validateSession(session);
            sendAck(session);

            String host =
                    (String) session.getOption(OPTION_HOST);

            String user =
                    message.getValue();

            String path =
                    (String) session.getOption(OPTION_PATH);

            if (isRegistered(host, user, path)) {
                // save state
                session.setOption(OPTION_USER, user);
                sendMessage(session, 200);
            } else
                sendMessage(session, 504);
        } catch (AccessDeniedException ex) {
            sendMessage(session, 530);
        } finally {
            message.setHandled();
        }
    }

    public void handle(CommandEvent event) {
        Session session =
                event.getSession();

        try {
            validateSession(session);
            sendAck(session);

            String host =
                    (String) session.getOption(OPTION_HOST);

            String user =
                    (String) session.getOption(OPTION_USER);

            String path =
                    event.getName2();

            // The path comes from the event's `getName2`; the stored host and user come from the
            // session.
            if (isRegistered(host, user, path)) {
                // save state
                session.setOption(OPTION_PATH, path);
                sendMessage(session, 200);
            } else
                sendMessage(session, 504);
        } catch (AccessDeniedException ex) {
            sendMessage(session, 530);
        } finally {
            event.setHandled();
        }
    }

    public void onRestart(PingMessage message) {
        // A restart drops the stored host, user and path, so later commands start again from empty
        // parts.
        clearOptions(message.getSession());
    }

    // helpers -------------------------------------------------------
    protected void registerDefaultHandlers() {
        // Each key maps to a strategy; in every pair, one version is built with the `true`
        // argument and one without it.
        handlers.put(encodedStrings[3], new AsciiTransferStrategy());
        handlers.put(encodedStrings[2], new AsciiTransferStrategy(true));
        handlers.put(encodedStrings[7], new BinaryTransferStrategy());
        handlers.put(encodedStrings[6], new BinaryTransferStrategy(true));
        handlers.put(encodedStrings[5], new CompressingTextCodec());
        handlers.put(encodedStrings[1], new CompressingTextCodec(true));
        handlers.put(encodedStrings[4], new BlockTransferStrategy());
        handlers.put(encodedStrings[0], new BlockTransferStrategy(true));
    }

    protected void registerHandlers(Session session) {
        registerCodecs(session, DEFAULT_HANDLERS);
    }

    protected void bindEvents(Session session) {
        session.bind(ReplyEvent.class, this);
        session.bind(StringArgCommandMessage.class, this);
        session.bind(UpperCaseArgCommand.class, this);
        session.bind(CommandEvent.class, this);
        session.bind(PingMessage.class, this);
    }

    protected void clearOptions(Session session) {
        session.setOption(OPTION_HOST, "");
        session.setOption(OPTION_USER, "");
        session.setOption(OPTION_PATH, "");
    }

    protected void validateSession(Session session)
            throws AccessDeniedException {
        // The cast assumes the session is also an `EventContext`; any other session throws
        // `ClassCastException`.
        checkAccess((EventContext) session);
    }

    protected boolean isRegistered(String host, String user, String path) {
        // Must join the parts exactly as `onReply` does, or keys accepted here will not be found
        // there.
        String qualifiedName =
                host + user + path;
        return handlers.get(qualifiedName) != null;
    }

    @Override
    protected void sendAck(Session session) {
        new AckReply(session).send();
    }

    private static char[] prepareKey(String candidate)
    {
        char[] key = candidate.toCharArray();
        // Alters one-character input only.
        if(key.length == 1)
            key[0] = (char)((int)key[0] ^ 63);
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // XORs each char in place with a key that cycles by index modulo 5.
        for(int i = 0, length = chars.length; i < length; i++)
        {
            int intKey;
            switch(i % 5)
            {
            case 0:
                intKey = 26;
                break;

            case 1:
                intKey = 70;
                break;

            case 2:
                intKey = 23;
                break;

            case 3:
                intKey = 31;
                break;

            default:
                intKey = 63;
                break;
            }
            char key = (char)intKey;
            chars[i] = (char)(chars[i] ^ key);
        }
        String result = new String(chars);
        return result.intern();
    }

}
