/*
 * Base for the manager client connection: it builds an SSL context from a key store path and
 * password and opens SSL socket sessions to the configured host and port. Each session is wired
 * with an id sequence, a message channel, message assemblers and this object's event handlers.
 * After openSession, a RequestEvent writes a ManagerMsg on the channel and a PasswordReader reads
 * one. Both then fire follow-up events that are logged only when debug is on. Per-session state
 * lives in session options under fixed keys, and the handlers read it back by casting.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.SendResponse;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.SendResponseHandler;
import com.elrorio.inet.TargetedEventHandler;
import com.elrorio.inet.BindingHandler;
import com.elrorio.inet.MessageHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService implements GetIdRequest.Handler, MessageHandler2, BindingHandler, TargetedEventHandler, SendResponseHandler {
    /**
     * Keys of the session options that openSession fills and the handlers cast back; a session not
     * set up by openSession lacks these values.
     */
    protected static final String ID_SEQUENCE_KEY = decodeString(encodeChars(""));
    protected static final String MESSAGE_CHANNEL_KEY = decodeString(encodeChars(""));

    /**
     * Base assemblers that openSession binds to every session before binding the caller's own
     * assemblers.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new HelloMsgAssembler(),
            new PasswordMsgAssembler(),
            new OkMsgAssembler(),
            new ErrorMsgAssembler()
    };

    protected final EventContext context;
    protected final SSLContext sslContext;
    protected ManagerConfiguration configuration;
    protected boolean logMessages;
    protected final Logger logger;

    /**
     * By index: 0 prefixes target logs, 1 is the first argument to SSLContextTools.create, 2 names
     * the logger, 3 and 5 are the read and write failure warnings, and 4 prefixes response logs.
     */
    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    static {
        // 注册 XML 序列化代理
        XMLSerializer.registerDelegate(new PortRange.Delegate());
        // Registration runs once, when the class loads and before any constructor.
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    /**
     * password is dereferenced at the SSL step, before configuration is checked, so a null
     * password fails first. The debug flag is copied once here, and later changes in the
     * configuration do not reach logMessages.
     */
    public AbstractManagerService(EventContext context, String path, String password, ManagerConfiguration configuration) throws Exception {
        Assert.notNull(context);
        this.context = context;
        this.sslContext = SSLContextTools.create(messages[1], path, password.toCharArray(), "");

        Assert.notNull(configuration);
        this.configuration = configuration;
        this.logger = Logger.getLogger(messages[2]);
        this.logMessages = this.configuration.getDebug();
    }

    public void handle(GetIdRequest request) {
        // Each session draws ids from its own Sequence, stored by openSession, so ids are not
        // shared across sessions.
        request.setId(((Sequence) request.getSession().getOption(ID_SEQUENCE_KEY)).nextValue());
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY);
            ManagerMsg msg = (ManagerMsg) event.getCommand();

            // The write comes first: TargetedEvent fires and the event is marked handled only
            // after a successful write. If the write throws, the failure is logged and the session
            // closed, and the event is left unhandled.
            channel.writeMessage(msg);
            new TargetedEvent(session, event.getCommand()).fire();
            event.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[5], e);
            session.close();
        }
    }

    public void handle(PasswordReader reader) {
        Session session = reader.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY);
            // SendResponse fires only after a successful read, and only then does the message
            // become the reader's result; any Throwable closes the session and leaves the result
            // unset.
            ManagerMsg msg = channel.readMessage(session);

            SendResponse response = new SendResponse(session, msg);
            response.fire();

            reader.setResult(msg);
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[3], e);
            session.close();
        }
    }

    public void handle(TargetedEvent event) {
        // Both checks apply: logMessages must be true and the logger's level must allow FINE.
        if (logMessages) {
            logger.log(Level.FINE, messages[0] + event.getTarget());
        }
    }

    public void handle(SendResponse event) {
        if (logMessages) {
            logger.log(Level.FINE, messages[4] + event.getCommand());
        }
    }

    protected void initMessageChannel(Session session) {
        MessageChannel channel = new MessageChannel();
        // Each session gets its own channel; it must be stored before the handlers run, because
        // they fetch it from this option.
        session.setOption(MESSAGE_CHANNEL_KEY, channel);
    }

    protected void bindSessionEvents(Session session) {
        // openSession calls this last, after the options these handlers read are already in place.
        session.bind(GetIdRequest.class, this);
        session.bind(RequestEvent.class, this);
        session.bind(PasswordReader.class, this);
        session.bind(TargetedEvent.class, this);
        session.bind(SendResponse.class, this);
    }

    /** Connects to the configured manager service over SSL: a session ready for the manager's messages. */
    protected Session openSession(EventContext sessionContext, ManagerMsgAssembler[] assemblers) throws Exception {
        // A plain TCP socket is opened first and then wrapped in SSL using sslContext's socket
        // factory; the configured timeout is cast to int.
        Socket socket = new Socket(configuration.getHost(), configuration.getPort());
        Connection connection = new SSLSocketConnection(new SocketConnection(socket), sslContext.getSocketFactory());
        connection.setTimeout((int) configuration.getConnectionTimeout());
        Session session = new ConnectionContext(sessionContext, connection, false);
        // Bounds for this session's GetIdRequest ids: 0 and 2147483647, which is
        // Integer.MAX_VALUE.
        session.setOption(ID_SEQUENCE_KEY, new Sequence(0L, 2147483647L));
        initMessageChannel(session);
        // Base assemblers are bound before the caller's set, in that order.
        bindMessageAssemblers(session, ASSEMBLERS);
        bindMessageAssemblers(session, assemblers);
        bindSessionEvents(session);
        return session;
    }

    protected void bindMessageAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        for (ManagerMsgAssembler assembler : assemblers) {
            // Each assembler is stored under two keys, its message type boxed as an Integer and
            // its message class, so it can be found from either.
            session.setOption(new Integer(assembler.getMessageType()), assembler);
            session.setOption(assembler.getMessageClass(), assembler);
        }
    }

    /* ========= 混淆字符串的解码 ========= */
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XORed, with 'Y'; other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 'Y';
            return chars;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] a = chars;
        // XORs each char in place with a key cycling by index mod 5 through 's', ':', 'W', 'A',
        // 'Y'; for example, index 4 gives key 'Y'. The result is interned.
        for (int i = 0, n; i < (n = a.length); i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 's'; break;
                case 1:  key = ':'; break;
                case 2:  key = 'W'; break;
                case 3:  key = 'A'; break;
                default: key = 'Y';
            }
            a[i] ^= key;
        }
        return new String(a).intern();
    }
}
