/*
 * Wires a session for request and response handling. attach registers the default codecs, stores a
 * per-session response map and a Sequence as session options, lets each added listener attach, and
 * then binds this router to six event types. The bound handlers share those options: HandleCommand
 * puts handlers into the map by id, ResponseFuture looks them up there, and LongValueEvent2 draws
 * numbers from the Sequence. The remaining handlers turn incoming events into follow-up events and
 * mark the originals handled. Map access is synchronized on the map itself.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Installs the default codecs and the request/response handlers on a session.
 */
public class EventRouter extends OptionRegistry implements SessionHandler, HexDataEvent2Handler, TokenDataEventHandler,
        ByteArrayVisitor, TimeoutHandler, ResponseFutureHandler, HandleCommandListener {

    protected static final String sequenceOption = decodeString(encodeChars(""));
    protected static final String sessionsOption = decodeString(encodeChars(""));

    private static final String[] strings = new String[2];

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order in which
     * initListeners attaches them is not defined.
     */
    protected final Set listeners = new HashSet();

    /**
     * Shared by every router and every session; attach passes this same array to registerOptions
     * each time.
     */
    protected static final MessageCodecSpec[] defaultHandlers = new MessageCodecSpec[]{
            new ChannelEofCodec(), new LongBytesCodec3(), new ChannelOpenConfirmationCodec(),
            new ChannelExtendedDataCodec(), new SingleLongCodec(), new ExtendedMessageRegistry(
            new ChannelPacketCodec[]{new ChannelWindowPacketCodec()}), new ChannelSuccessCodec(), new DualTimestampCodec(),
            new DefaultMessageRegistry(new RequestCodec[]{new DefaultRequestCodec()}),
            new ChannelCloseCodec(), new OffsetLengthSerializer(), new MessageRegistry(new PacketCodec[0]), new RequestFailureCodec(), new RequestSuccessCodec()};


    public void addListener(SessionHandler listener) {
        Assert.notNull(listener);
        listeners.add(listener);
    }

    public void removeListener(SessionHandler listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a new array on each call, so callers can iterate it while listeners are added or
     * removed.
     */
    public SessionHandler[] getListeners() {
        return (SessionHandler[]) listeners.toArray(new SessionHandler[listeners.size()]);
    }

    /**
     * Options are set before listeners attach and handlers bind, so anything they dispatch already
     * finds the map and the Sequence. Each call makes a fresh map and a Sequence from 0 to
     * Integer.MAX_VALUE for that session only, and the result is true on every path.
     */
    public boolean attach(Session session) {

        registerOptions(session, defaultHandlers);
        session.setOption(sessionsOption, new HashMap());
        session.setOption(sequenceOption, new Sequence(0L, Integer.MAX_VALUE));

        initListeners(session);
        bindHandlers(session);

        return true;
    }

    public void handleHexData(HexDataEvent2 event) {
        Session session = event.getSession();
        // When the event is not enabled, no command goes out, yet the event is still marked
        // handled below.
        if (event.isEnabled()) {
            new SimpleCommand3(session).dispatch();
        }
        event.setHandled();
    }

    public void handle(TokenDataEvent event) {
        Session session = event.getSession();
        new DataRangeEvent(session, event.getId(), 3L, strings[0], strings[1]).dispatch();
        event.setHandled();
    }

    /**
     * Blocks in await until the response for the command's offset is ready. Only the last command
     * dispatches a follow-up: LongValueEvent on success, or OffsetEvent on HandleException. The
     * finally marks the command handled on every path, including unchecked exceptions, which still
     * propagate.
     */
    public void visit(final ByteArrayArgCommand command) {
        Session session = command.getSession();
        try {
            ResponseRecord response = new ResponseFuture(session, command.getOffset()).await().getResult();
            if (command.isLast()) {
                new LongValueEvent(session, response.getValue()).dispatch();
            }
        } catch (HandleException e) {
            if (command.isLast()) {
                new OffsetEvent(session, command.getSequenceNumber()).dispatch();
            }
        } finally {
            command.setHandled();
        }
    }

    public void onLongValue(LongValueEvent2 event) {
        // Relies on attach having stored the Sequence; each event takes the next value from the
        // one Sequence shared by the session.
        event.setValue(((Sequence) event.getSession().getOption(sequenceOption)).nextValue());
    }

    public void onResponseFuture(ResponseFuture future) {
        Map sessions = (Map) future.getSession().getOption(sessionsOption);
        synchronized (sessions) {
            // Looks up by the deadline, while handle(HandleCommand) stores by handler id, so a
            // handler stored under id 7 answers only a future whose getDeadline returns 7. With no
            // match the future gets no result.
            ResponseRecord response = (ResponseRecord) sessions.get(new Long(future.getDeadline()));

            // if found, set the future result
            if (response != null) {
                future.setResult(response);
            }
        }
    }

    public void handle(HandleCommand command) {
        Map sessions = (Map) command.getSession().getOption(sessionsOption);

        synchronized (sessions) {
            Long key = new Long(command.getHandler().getId());

            // The first registration for an id wins; a second one with the same id doesn't replace
            // it and leaves that command unhandled.
            if (sessions.get(key) == null) {
                sessions.put(key, command.getHandler());
                command.setHandled();
            }
        }
    }

    protected void bindHandlers(Session session) {
        session.bind(HexDataEvent2.class, this);
        session.bind(TokenDataEvent.class, this);
        session.bind(ByteArrayArgCommand.class, this);
        session.bind(LongValueEvent2.class, this);
        session.bind(ResponseFuture.class, this);
        session.bind(HandleCommand.class, this);
    }

    protected void initListeners(Session session) {
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            SessionHandler listener = (SessionHandler) iter.next();
            listener.attach(session);
        }
    }

    private static char[] encodeChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 'Y');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars chosen by index mod 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 'X');
                    break;
                case 1:
                    c = (char) (c ^ '*');
                    break;
                case 2:
                    c = (char) (c ^ 'Y');
                    break;
                case 3:
                    c = (char) (c ^ 'T');
                    break;
                default:
                    c = (char) (c ^ 'Y');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }

    static {
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
    }
}
