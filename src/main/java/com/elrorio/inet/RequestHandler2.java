/*
 * Sets up and serves a per-session protocol once a connection event with the matching code
 * arrives. visit stores a new SftpPacketChannel, registers the shared codec and seeds two Sequence
 * counters as session options. It then binds this object as the handler for five event types,
 * dispatches a DispatchEvent and sends a ParameterizedCommand with the protocol id and attributes.
 * The bound handlers later read those same option keys: outgoing commands go through the packet
 * channel, replies are read from it, DelayEvent draws values from one counter, and
 * SequenceAssignEvent draws long ids that FindRequest resolves back to stored requests.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHandler2 extends CommonEventContext implements ConnectionEventVisitor, MessageHandler2,
  BindingHandler, SequenceProvider, FindRequest.Handler, SessionListener {

  protected static final String PACKET_CHANNEL_KEY = decode(toChars(""));
  protected static final String SEQUENCE_KEY = decode(toChars(""));
  protected static final String LONG_SEQUENCE_KEY = decode(toChars(""));

  private static final String[] messages = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
  };

  /**
   * One codec instance is shared by every session and every RequestHandler2 object.
   */
  private static final ValueMessageCodec codecs = new ValueMessageCodec();

  protected final int protocolId;
  /**
   * The attribute map is passed whole to each ParameterizedCommand sent from visit; setAttribute
   * rejects null names and null values.
   */
  protected final Map attributes;
  protected final Logger logger;

  public RequestHandler2(int protocolId) {
    this.protocolId = protocolId;
    this.attributes = new HashMap();
    this.logger = Logger.getLogger(messages[1]);
  }

  /**
   * Returns null when no attribute has that name.
   */
  public byte[] getAttribute(String name) {
    return (byte[])attributes.get(name);
  }

  public void setAttribute(String name, byte[] value) {
    Assert.notNull(name);
    Assert.notNull(value);
    attributes.put(name, value);
  }

  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  /**
   * Events with any other code are left unhandled for other visitors. The channel, codec, counters
   * and bindings are put in place before DispatchEvent and the outgoing ParameterizedCommand, so
   * whatever those trigger already finds the session options it needs.
   */
  public void visit(ConnectionCodeEvent event) {
    Session session = event.getConnection();
    if (matchesProtocol(event.getCode())) {
      createPacketChannel(session);
      registerCodec(session, codecs);
      // The two counters are kept apart: SEQUENCE_KEY feeds onDelay, and LONG_SEQUENCE_KEY feeds
      // the ids made in handleSequenceAssign.
      session.setOption(SEQUENCE_KEY, new Sequence(1L, Integer.MAX_VALUE));
      session.setOption(LONG_SEQUENCE_KEY, new Sequence(0, Long.MAX_VALUE));
      bindHandlers(session);
      new DispatchEvent(this, session).dispatch();
      new ParameterizedCommand(session, protocolId, attributes).send();
      event.setHandled();
    }
  }

  public void handle(RequestEvent event) {
    Session session = event.getSession();
    // The command is sent first, and only then is a TargetedEvent for it dispatched. Any Throwable
    // is logged at INFO and closes the session, leaving the event unhandled. This includes a
    // ClassCastException from a command that is not an AbstractDataCommand.
    try {
      SftpPacketChannel packetChannel = (SftpPacketChannel)session.getOption(PACKET_CHANNEL_KEY);
      packetChannel.sendMessage((AbstractDataCommand)event.getCommand());
      new TargetedEvent(session, event.getCommand()).dispatch();
      event.setHandled();
    } catch (Throwable e) {
      logger.log(Level.INFO, messages[0], e);
      session.close();
    }
  }

  public void handle(PasswordReader event) {
    Session session = event.getSession();
    // Receives one message, dispatches a SendResponse with it, and then sets it as the event
    // result. On any Throwable the session is closed and no result is set.
    try {
      SftpPacketChannel packetChannel = (SftpPacketChannel)session.getOption(PACKET_CHANNEL_KEY);
      AbstractDataCommand payload = packetChannel.receiveMessage(session);
      new SendResponse(session, payload).dispatch();
      event.setResult(payload);
    } catch (Throwable e) {
      logger.log(Level.INFO, messages[2], e);
      session.close();
    }
  }

  public void onDelay(DelayEvent event) {
    // Reads the int-range counter seeded in visit and hands its next value to the event.
    Sequence instance = (Sequence)event.getSession().getOption(SEQUENCE_KEY);
    event.setValue(instance.nextValue());
  }

  public void onOptionLookup(FindRequest event) {
    Session session = event.getSession();
    // The first eight bytes of the handle, read with BigEndianBits.getLong, rebuild the Long key
    // that handleSequenceAssign stored. An unknown key leaves the event's handler unchanged.
    Long key = new Long(BigEndianBits.getLong(event.getHandle(), 0));
    BoundEventHandler handler = (BoundEventHandler)session.getOption(key);
    if (handler != null) event.setHandler(handler);
  }

  /**
   * Stores the request under a fresh Long id and returns that id as eight bytes written with
   * BigEndianBits.putLong. onOptionLookup reads those bytes back with BigEndianBits.getLong to
   * find the stored value.
   */
  public void handleSequenceAssign(SequenceAssignEvent event) {
    Session session = event.getSession();
    Sequence sequence = (Sequence)session.getOption(LONG_SEQUENCE_KEY);
    long id = sequence.nextValue();
    Long key = new Long(id);
    session.setOption(key, event.getRequest());
    byte[] result = new byte[8];
    BigEndianBits.putLong(id, result, 0);
    event.setResponse(result);
  }

  /**
   * This is an overridable hook; by default it accepts only the exact protocolId given to the
   * constructor.
   */
  protected boolean matchesProtocol(int code) {
    return code == protocolId;
  }

  /**
   * Each session gets its own channel under PACKET_CHANNEL_KEY, and both handle methods read it
   * back from there.
   */
  protected void createPacketChannel(Session session) {
    SftpPacketChannel packetChannel = new SftpPacketChannel();
    session.setOption(PACKET_CHANNEL_KEY, packetChannel);
  }

  /**
   * Routes each of the five event types to this object's matching handle, onDelay, onOptionLookup
   * or handleSequenceAssign method.
   */
  protected void bindHandlers(Session session) {
    session.bind(PasswordReader.class, this);
    session.bind(RequestEvent.class, this);
    session.bind(DelayEvent.class, this);
    session.bind(FindRequest.class, this);
    session.bind(SequenceAssignEvent.class, this);
  }

  protected void registerCodec(Session session, MessageCodec2 codec) {
    // The codec is stored under an Integer id and under each of its message classes, so it can be
    // found either way. An Integer key never equals the Long keys made by handleSequenceAssign, so
    // the two kinds of option cannot collide.
    session.setOption(new Integer(codec.getId()), codec);
    Class[] types = codec.getMessageClasses();
    for (int i = 0; i < types.length; i++) {
      session.setOption(types[i], codec);
    }
  }

  // decodes the obfuscated string constants
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length != 1) return chars;

    chars[0] = (char)(chars[0] ^ 0x5d);
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, k = chars.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 113; break;
        case 1: key = 33; break;
        case 2: key = 99; break;
        case 3: key = 102; break;
        default: key = 93; break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
