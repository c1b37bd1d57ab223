/*
 * Runs one side of a session's key exchange and packet encoding as a set of event handlers bound
 * to the session. Per-session state lives in session options: a PacketCodec2 under stateKey, a
 * started flag, the local and remote KeyExchangeCommand, key material, the digest and a
 * pending-command list. A peer KeyExchangeCommand sets the started flag and sends our own offer if
 * none has gone out. It then lets the subclass and the chosen host-key and key-exchange handlers
 * run. A SessionKeysEvent stores key material and installs the outbound cipher, compressor and
 * MAC. A BareEvent installs the inbound ones, clears the exchange options and resends commands
 * queued in the meantime.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSessionHandler extends OptionRegistry implements NegotiationSettings, SessionEventHandler, ChainedHandler, KeyExchangeCommandHandler, BareEventHandler, MessageHandler2, BindingHandler, HandledEventHandler, ExchangeEventHandler, CloseEventHandler, PayloadHandler, OffsetRequestHandler {
  /**
   * Log texts and the logger name, picked by index; filled in the static block.
   */
  private static final String[] messages;
  /**
   * Reason code passed to sendDisconnect when an exchange message arrives in the wrong phase;
   * other call sites pass 3 and 11 directly.
   */
  protected static final int OK_STATE = 2;
  protected static final int NO_ERROR = 0;
  /**
   * Session option keys, each built once at class load by running its literal through decodeChars
   * and then decodeString.
   */
  protected static final String stateKey = decodeString(decodeChars(""));
  protected static final String startedKey = decodeString(decodeChars(""));
  protected static final String exchangeKey = decodeString(decodeChars(""));
  protected static final String exchangeCommandKey = decodeString(decodeChars(""));
  protected static final String keyExchangeNameKey = decodeString(decodeChars(""));
  protected static final String hostKeyNameKey = decodeString(decodeChars(""));
  protected static final String errorNameKey = decodeString(decodeChars(""));
  protected static final String eventNameKey = decodeString(decodeChars(""));
  protected static final String statusNameKey = decodeString(decodeChars(""));
  protected static final String extraKey = decodeString(decodeChars(""));
  protected static final String sharedKey = decodeString(decodeChars(""));
  protected static final String prefixKey = decodeString(decodeChars(""));
  protected static final String suffixKey = decodeString(decodeChars(""));
  protected static final String seedKey = decodeString(decodeChars(""));
  protected static final String firstBytesOption = decodeString(decodeChars(""));
  protected static final String secondBytesOption = decodeString(decodeChars(""));
  /**
   * Unlike the other key-material options, this one is never removed in handle(BareEvent), so it
   * keeps the value set during the first exchange.
   */
  protected static final String thirdBytesOption = decodeString(decodeChars(""));
  protected static final String digestOption = decodeString(decodeChars(""));
  protected static final String pendingCommands = decodeString(decodeChars(""));
  /**
   * Passed as the flag argument of buildKey; the flag byte goes into the digest, so each letter
   * yields different bytes from the same key material.
   */
  protected static final char FLAG_A = 'A';
  protected static final char FLAG_B = 'B';
  protected static final char FLAG_C = 'C';
  protected static final char FLAG_D = 'D';
  protected static final char FLAG_E = 'E';
  protected static final char FLAG_F = 'F';
  /**
   * Codec instances built once in the static block and shared by every instance of the class.
   */
  protected static final MessageCodecSpec[] defaultHandlers;
  /**
   * Each registry pairs an ordered name list with registered handlers. createSessionState sends
   * the names, and onKeyExchangeCommand looks up the host-key and key-exchange handlers by the
   * names stored in the session.
   */
  protected final NameRegistry keyExchangeRegistry = new NameRegistry();
  protected final NameRegistry hostKeyRegistry = new NameRegistry();
  protected final NameRegistry cipherRegistry = new NameRegistry();
  protected final NameRegistry compressionRegistry = new NameRegistry();
  protected final NameRegistry macRegistry = new NameRegistry();
  /**
   * Copied in and out by setExtraNames and getExtraNames, and sent twice in createSessionState.
   */
  protected final List extraNames = new ArrayList();
  /**
   * Command classes that handle(RequestEvent) still sends while a key exchange is in progress;
   * others are queued.
   */
  protected final List allowedClasses;
  protected final Logger logger;

  static {
    messages = new String[] {
    decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
    ,decodeString(decodeChars(""))
  };

  defaultHandlers = new MessageCodecSpec[] {
      new KeyExchangeCodec()
      , new NewKeysCodec()
      , new DisconnectCodec()
      , new PayloadCodec()
      , new FlagBytesCodec()
      , new UnimplementedCodec()
  };
  }

  /**
   * The array is wrapped by Arrays.asList, so later changes to it are seen through allowedClasses.
   */
  public AbstractSessionHandler(Class[] allowedClasses) {
    this.allowedClasses = Arrays.asList(allowedClasses);
    this.logger = Logger.getLogger(messages[2]);
  }

  public String[] getKeyExchangeNames() {
    return keyExchangeRegistry.getNames();
  }

  public void setKeyExchangeNames(String[] keyExchangeNames) {
    keyExchangeRegistry.setNames(keyExchangeNames);
  }

  public void addKeyExchange(String name, KeyExchangeFactory handler) {
    keyExchangeRegistry.register(name, handler);
  }

  public void removeKeyExchange(String name) {
    keyExchangeRegistry.unregister(name);
  }

  public String[] getHostKeyNames() {
    return hostKeyRegistry.getNames();
  }

  public void setHostKeyNames(String[] hostKeyNames) {
    hostKeyRegistry.setNames(hostKeyNames);
  }

  public void addHostKey(String name, NameHandler handler) {
    hostKeyRegistry.register(name, handler);
  }

  public void removeHostKey(String name) {
    hostKeyRegistry.unregister(name);
  }

  public String[] getCipherNames() {
    return cipherRegistry.getNames();
  }

  public void setCipherNames(String[] cipherNames) {
    cipherRegistry.setNames(cipherNames);
  }

  public void addCipher(String name, CipherFactory handler) {
    cipherRegistry.register(name, handler);
  }

  public void removeCipher(String name) {
    cipherRegistry.unregister(name);
  }

  public String[] getCompressionNames() {
    return compressionRegistry.getNames();
  }

  public void setCompressionNames(String[] compressionNames) {
    compressionRegistry.setNames(compressionNames);
  }

  public void addCompression(String name, CompressionFactory handler) {
    compressionRegistry.register(name, handler);
  }

  public void removeCompression(String name) {
    compressionRegistry.unregister(name);
  }

  public String[] getMacNames() {
    return macRegistry.getNames();
  }

  public void setMacNames(String[] macNames) {
    macRegistry.setNames(macNames);
  }

  public void addMac(String name, MacFactory handler) {
    macRegistry.register(name, handler);
  }

  public void removeMac(String name) {
    macRegistry.unregister(name);
  }

  public String[] getExtraNames() {
    // Returns a new array each call, so callers cannot change the stored list through it.
    return (String[]) extraNames.toArray(new String[extraNames.size()]);
  }

  public void setExtraNames(String[] extraNames) {
    // Clear runs first, so a null argument leaves the list empty before Arrays.asList throws
    // NullPointerException.
    this.extraNames.clear();
    this.extraNames.addAll(Arrays.asList(extraNames));
  }

  
  /**
   * Sends an outgoing command through the session's codec, or queues it while an exchange runs;
   * the event is marked handled on every path, including when the command is only queued.
   */
  public void handle(RequestEvent event) {
    Session session = event.getSession();
    try {
      synchronized (session) {
        // while a key exchange is running, only allowed commands pass; the rest wait
        if (session.getOption(startedKey) != null && !allowedClasses.contains(event.getCommand().getClass())) {
          addPending(event.getCommand());
          return;
        }

        ((PacketCodec2) session.getOption(stateKey)).sendMessage((CommandBase) event.getCommand());
        // Dispatched only after the codec has written the message, and still under the session
        // lock.
        new TargetedEvent(session, event.getCommand()).dispatch();
      }
    } catch (Throwable e) {
      logger.log(Level.INFO, messages[7], e);
      session.disconnect();
    } finally {
      event.setHandled();
    }
  }
    
  /**
   * Reads the next message from the codec, announces it with SendResponse, then hands it back as
   * the event result. This runs without taking the session lock.
   */
  public void handle(PasswordReader event) {
    Session session = event.getSession();
    try {
      CommandBase newCommand = ((PacketCodec2) session.getOption(stateKey)).receiveMessage(session);
      new SendResponse(session, newCommand).dispatch();
      event.setResult(newCommand);
    } catch (Throwable e) {
      logger.log(Level.INFO, messages[4], e);
      session.disconnect();
    }
  }
  
  public void handle(SessionEventNotice event) {
  }

  /**
   * Any SessionEvent reaching this handler logs a warning and closes the session.
   */
  public void onSessionEvent(SessionEvent event) {
    Session session = event.getSession();
    logger.log(Level.WARNING, messages[0]);

    session.disconnect();
  }

  /**
   * Starts our side of the exchange unless a peer offer has already set the started flag.
   */
  public void handle(ChainedEvent event) {
    Session session = event.getSession();
    if (session.getOption(startedKey) == null) {
      startSession(session);
    }

    event.setHandled();
  }
  
  /**
   * Handles the peer's key exchange offer. State is recorded under the session lock, then the
   * subclass and the negotiated handlers run outside it.
   */
  public void onKeyExchangeCommand(KeyExchangeCommand command) {
    Session session = command.getSession();
    synchronized (session) {
      // A second offer while one exchange is still running is answered with a disconnect.
      if (session.getOption(startedKey) != null) {
        sendDisconnect(session, OK_STATE, messages[9]);
        command.setHandled();
        return;
      }

      session.setOption(startedKey, Boolean.TRUE);
      // A fresh queue for commands that handle(RequestEvent) holds back until handle(BareEvent)
      // flushes them.
      session.setOption(pendingCommands, new LinkedList());
      session.setOption(exchangeCommandKey, command);
  
      SessionOptions.setRemoteExchangeData(session, serialize(command));
      // Sends our own offer only if a ChainedEvent has not already done so.
      if (session.getOption(exchangeKey) == null) {
        startSession(session);
      }
    }

    try {
      onSessionStart(session);

      // The host-key and key-exchange names are read only after onSessionStart returns, so that
      // hook can store them first.
      NameHandler handler = (NameHandler) hostKeyRegistry.get((String) session.getOption(hostKeyNameKey));
      handler.start(session);

      ((KeyExchangeFactory) keyExchangeRegistry.get((String) session.getOption(keyExchangeNameKey))).start(session);
    } catch (Exception ex) {
      // Only Exception is caught here, so an Error propagates; setHandled still runs in finally.
      logger.log(Level.WARNING, messages[8], ex);
      sendDisconnect(session, 3, messages[10]);
    } finally {
      command.setHandled();
    }
  }

  /**
   * Handles the peer's BareEvent: switches the codec's inbound side to the new cipher, compressor
   * and MAC and ends the exchange.
   */
  public void handle(BareEvent event) {
    Session session = event.getSession();
    // Without a running exchange this message is out of phase and ends the session.
    if (session.getOption(startedKey) == null) {
      sendDisconnect(session, OK_STATE, messages[9]);
      event.setHandled();
      return;
    }

    try {
      // Built before the lock from the key material stored by onHandledEvent, so a failure here
      // skips the cleanup below.
      PacketCipher spec = createInboundCipher(session);
      StreamCompressor transform = createInboundCompression(session);
      PacketMac keys = createInboundMac(session);
      
      PacketCodec2 state = (PacketCodec2) session.getOption(stateKey);
      state.setInCipher(spec);
      state.setInCompressor(transform);
      state.setInMac(keys);
  
      synchronized (session) {
        // The started flag is removed before flushPending, so the resent commands pass the check
        // in handle(RequestEvent) instead of being queued again.
        session.removeOption(startedKey);
        session.removeOption(exchangeKey);
        session.removeOption(exchangeCommandKey);
        session.removeOption(firstBytesOption);
        session.removeOption(secondBytesOption);
        session.removeOption(digestOption);
  
        flushPending(session);
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, messages[11], ex);
      sendDisconnect(session, 11, messages[5]);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Stores the new key material, then switches the outbound side. It does nothing if no exchange
   * is running.
   */
  public void onHandledEvent(SessionKeysEvent event) {
    Session session = event.getSession();
    if (session.getOption(startedKey) == null) {
      return;
    }

    try {
      // The third byte option is set only on the first exchange; later exchanges reuse that value
      // in buildKey.
      if (session.getOption(thirdBytesOption) == null) {
        session.setOption(thirdBytesOption, event.getSecondBytes());
        SessionOptions.setFirstExchangeHash(session, event.getSecondBytes());
      }
  
      session.setOption(firstBytesOption, event.getFirstBytes());
      session.setOption(secondBytesOption, event.getSecondBytes());
      session.setOption(digestOption, event.getDigest());
  
      // Created from the options just stored; buildKey reads all three byte options and the
      // digest.
      PacketCipher spec = createOutboundCipher(session);
      StreamCompressor transform = createOutboundCompression(session);
      PacketMac keys = createOutboundMac(session);
  
      // The BareEvent is sent before the new outbound cipher, compressor and MAC are set on the
      // codec.
      new BareEvent(session).send();
  
      PacketCodec2 state = (PacketCodec2) session.getOption(stateKey);
      state.setOutCipher(spec);
      state.setOutCompressor(transform);
      state.setOutMac(keys);
    } catch (Exception ex) {
      logger.log(Level.WARNING, messages[6], ex);
      sendDisconnect(session, 11, messages[5]);
    }
  }

  public void onExchange(ExchangeEvent event) {
    event.setHandled();
  }  
  
  public void onEvent(CloseEvent event) {
    event.getSession().disconnect();
    event.setHandled();
  }

  public void onPayloadEvent(PayloadEvent event) {
    event.setHandled();
  }
  
  /**
   * Answers an unknown message with an OffsetEvent that carries its sequence number.
   */
  public void onEvent(UnknownMessage event) {
    Session session = event.getSession();
    new OffsetEvent(session, event.getSequenceNumber()).send();
    event.setHandled();
  }  

  /**
   * Must run before any handler here, since each one reads the codec from stateKey.
   */
  protected void initState(Session session) {
    PacketCodec2 state = new PacketCodec2();
    session.setOption(stateKey, state);
  }

  /**
   * Routes eleven event types to this object.
   */
  protected void bindHandlers(Session session) {
    session.bind(ChainedEvent.class, this);
    session.bind(KeyExchangeCommand.class, this);
    session.bind(BareEvent.class, this);
    session.bind(SessionKeysEvent.class, this);
    session.bind(RequestEvent.class, this);
    session.bind(PasswordReader.class, this);
    session.bind(ExchangeEvent.class, this);
    session.bind(CloseEvent.class, this);
    session.bind(PayloadEvent.class, this);
    session.bind(UnknownMessage.class, this);
    session.bind(SessionEvent.class, this);
  }
  
  /**
   * Sends our offer first, then records it and its serialized form as the local exchange data.
   */
  protected void startSession(Session session) {
    KeyExchangeCommand command = createSessionState(session);
    command.send();

    session.setOption(exchangeKey, command);
    SessionOptions.setLocalExchangeData(session, serialize(command));
  }

  /**
   * Cipher, MAC, compression and extra names are each passed twice, so both of those slots carry
   * the same list; the flag is fixed at false and the number at 0.
   */
  protected KeyExchangeCommand createSessionState(Session session) {
    return new KeyExchangeCommand(session, getKeyExchangeNames(), getHostKeyNames(), getCipherNames(), getCipherNames(), getMacNames(),
        getMacNames(), getCompressionNames(), getCompressionNames(), getExtraNames(), getExtraNames(), false, 0L);
  }

  protected abstract void onSessionStart(Session session);

  /**
   * Returns the first name in source1 order that also appears in source2. For example {"x","y"}
   * against {"y","z"} gives "y". With no match it throws if required is set, otherwise it returns
   * an empty string.
   */
  protected String findMatch(String[] source1, String[] source2, boolean required) {
    List names = Arrays.asList(source2);
    for (int i = 0; i < source1.length; i++) {
      if (names.contains(source1[i])) {
        return source1[i];
      }
    }

    if (required) {
      throw new IllegalArgumentException(messages[3]);
    } else {
      return "";
    }
  }

  protected abstract PacketCipher createInboundCipher(Session session);

  protected abstract PacketCipher createOutboundCipher(Session session);

  protected abstract StreamCompressor createInboundCompression(Session session);

  protected abstract StreamCompressor createOutboundCompression(Session session);

  protected abstract PacketMac createInboundMac(Session session);

  protected abstract PacketMac createOutboundMac(Session session);

  /**
   * Hashes first bytes, second bytes, the flag byte and third bytes, in that order, with the
   * session's shared digest. It then cuts the result to length. With a 20-byte digest, length 16
   * keeps the first 16 bytes, and length 40 goes through expandKey first.
   */
  protected byte[] buildKey(Session session, int length, char flag) {
    HashFunction digest = (HashFunction) session.getOption(digestOption);
    digest.reset();

    digest.update((byte[]) session.getOption(firstBytesOption));
    digest.update((byte[]) session.getOption(secondBytesOption));
    digest.update((byte) flag);
    digest.update((byte[]) session.getOption(thirdBytesOption));
    byte[] digestResult = digest.digest();

    if (digestResult.length < length) {
      digestResult = expandKey(session, length, digestResult);
    }

    byte[] result = new byte[length];
    System.arraycopy(digestResult, 0, result, 0, result.length);
    
    return result;
  }

  /**
   * Grows the key by hashing the first and second bytes plus everything produced so far, then
   * appending that digest, until the total reaches length. With a 20-byte digest, length 40 takes
   * one round (40 bytes) and length 50 takes two (60 bytes), which buildKey then cuts to 50. The
   * flag and the third bytes are not hashed in these rounds.
   */
  protected byte[] expandKey(Session session, int length, byte[] digestResult) {
    HashFunction digest = (HashFunction) session.getOption(digestOption);
    digest.reset();

    ByteArrayOutputStream digestResults = new ByteArrayOutputStream();
    try {
      digestResults.write(digestResult);

      while (digestResults.size() < length) {
        digest.reset();
        digest.update((byte[]) session.getOption(firstBytesOption));
        digest.update((byte[]) session.getOption(secondBytesOption));
        digest.update(digestResults.toByteArray());
        
        digestResult = digest.digest();
        digestResults.write(digestResult);
      }
      
      return digestResults.toByteArray();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Writes the message id byte and then the body. The result is the form stored as local or remote
   * exchange data.
   */
  protected byte[] serialize(KeyExchangeCommand command) {
    Buffer buffer = new Buffer(100);
    BufferOutputStream bos = new BufferOutputStream(buffer);
    KeyExchangeCodec serializer = new KeyExchangeCodec();
    try {
      UnsignedByte.writeByte(serializer.getMessageId(), bos);
      serializer.write(command, bos);
      return buffer.toByteArray();
    } catch (Exception e) {
      logger.log(Level.WARNING, messages[1], e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Relies on the list that onKeyExchangeCommand stores under pendingCommands.
   */
  protected void addPending(AbstractCommand command) {
    Session session = command.getSession();
    synchronized (session) {
      ((List) session.getOption(pendingCommands)).add(command);
    }
  }

  /**
   * Removes the queue first, then resends its commands in the order they were queued.
   */
  protected void flushPending(Session session) {
    synchronized (session) {
      List pending = (List) session.getOption(pendingCommands);
      session.removeOption(pendingCommands);

      for (int i = 0; i < pending.size(); i++) {
        CommandBase command = (CommandBase) pending.get(i);
        command.send();
      }
    }
  }
  
  /**
   * Only a one-character input is changed here, with a single XOR of 51; longer inputs pass
   * through as they are.
   */
  private static char[] decodeChars(String src) {
    char[] dst = src.toCharArray();
    if (dst.length == 1) {
      dst[0] ^= 51;
    }
    return dst;
  }

  /**
   * XORs each character in place with one of five values chosen by index mod 5; index 7, for
   * example, gives 7 % 5 = 2 and XOR 28. The result is interned.
   */
  private static String decodeString(char[] src) {
    for (int i=0, len=src.length; i<len; i++) {
      switch (i % 5) {
        case 0: src[i] ^= 63; break;
        case 1: src[i] ^= 109; break;
        case 2: src[i] ^= 28; break;
        case 3: src[i] ^= 40; break;
        case 4: src[i] ^= 51; break;
      }
    }
    return new String(src).intern();
  }

}
