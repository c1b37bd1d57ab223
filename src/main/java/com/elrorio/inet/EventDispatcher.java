/*
 * Session handler that, for a session whose peer version passes its check, installs codecs, binds
 * itself to text commands and starts the session. It then sends the first accepted text command's
 * session to the NamedSessionHandler registered under that exact text. Per-session state lives in
 * session options: a marker set once a handler has run, and the values chosen in onSessionStart
 * from the two key exchange commands. The create methods read those values back, so they expect
 * onSessionStart to have stored them first.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Session handler that dispatches text commands
 * to handlers registered by name.
 */
public class EventDispatcher extends AbstractSessionHandler implements CommandHandler, TextCommand3.Handler {

    /**
     * Raw map from command text to NamedSessionHandler, with no synchronization in this class.
     */
    private final Map handlers;

    /**
     * Session option key that is set to Boolean.TRUE after a registered handler has run; any
     * non-null value blocks later text commands.
     */
    protected static final String HANDLED_OPTION = decode(toChars(""));

    /**
     * Static holder for all detail message strings.
     */
    private final static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Codec specs registered by installDefaults after the inherited defaultHandlers; one array is
     * shared by all instances.
     */
    protected static final MessageCodecSpec[] DEFAULT_HANDLERS
            = new MessageCodecSpec[] { new BytesCodec(), new ServiceAcceptCodec() };

    /**
     * Creates an instance with the given event types.
     * @param supportedEvents Class instances identifying
     *          event types expected to be handled.
     */
    public EventDispatcher( Class[] supportedEvents ) {

        super( supportedEvents );
        handlers = new HashMap();
    }

    public void register( String name, NamedSessionHandler handler ) {

        Assert.notNull( name );
        Assert.notNull( handler );
        // Registering again under an existing name replaces the earlier handler.
        handlers.put( name, handler );
    }

    public void unregister(final String name) {
        handlers.remove(name);
    }

    public NamedSessionHandler getHandler( String name ) {

        // Returns null when no handler is registered under the name.
        return (NamedSessionHandler)(handlers.get( name ));
    }

    public String[] getHandlerNames() {

        Collection keys = handlers.keySet();
        // Returns a new array of the current names; HashMap gives them no fixed order.
        return (String[])keys.toArray( new String[keys.size()] );
    }


    public void processRequest( SessionRequest event ) {

        Session session = event.getSession();
        // A session that fails the version check is left untouched, and the request is not marked
        // handled.
        if ( isAcceptable( session ) ) {

            initState( session );

            // Register the default handlers:
            installDefaults( session );

            // Install handlers for expected events:
            bindHandlers( session );

            new DispatchEvent( this, session ).dispatch();

            startSession( session );

            event.setHandled();
        }
    }

    public void onTextCommand( TextCommand3 event ) {

        Session session = event.getSession();

        // reject if a handler already ran or the second option is set:
        if ( session.getOption( HANDLED_OPTION ) != null || session.getOption( strings[4] ) != null ) {
            // A repeated or blocked command ends the session with code 2 and message strings[6],
            // and no handler runs.
            sendDisconnect( session, 2, strings[6] );
            event.setHandled();
            return;
        }

        NamedSessionHandler h = (NamedSessionHandler)(handlers.get( event.getText() ));
        if ( h != null ) {

            // Sends a ByteArrayEvent with the same text before the handler takes over the session.
            new ByteArrayEvent( session, event.getText() ).send();
            h.handle( session );
            // Set only after handle returns; if handle throws, no marker is stored.
            session.setOption( HANDLED_OPTION, Boolean.TRUE );

        } else {
            // An unknown name ends the session with code 7 and message strings[5], and leaves the
            // marker unset.
            sendDisconnect( session, 7, strings[5] );
        }

        event.setHandled();
    }

    /**
     * Checks the protocol version of the session.
     */
    protected boolean isAcceptable( Session session ) {

        try {
            VersionInfo client = ConnectionLog.getVersion( session );
            // Accepts major version 2 with any minor, or exactly 1.99; for example 1.5 and 3.0 are
            // both rejected.
            return ( 2 == client.getMajor() ||
                    ( client.getMajor() == 1 && client.getMinor() == 99 ) );
        } catch ( HandleException x ) {
            // A failure to read the version counts as not acceptable instead of propagating.
            return false;
        }
    }

    /**
     * Registers the default handlers with the Session.
     */
    protected void installDefaults( Session session ) {

        // Inherited defaultHandlers are registered first, then DEFAULT_HANDLERS.
        registerOptions( session, defaultHandlers );
        registerOptions( session, DEFAULT_HANDLERS );
    }

    /**
     * Binds itself as a handler for inbound text commands.
     */
    @Override
    protected void bindHandlers( Session session ) {

        // Keeps the superclass bindings and adds this object as the handler for TextCommand3.
        super.bindHandlers( session );

        session.bind( TextCommand3.class, this );
    }

    /**
     * Stores in the session the values agreed between the server's
     * and the client's key exchange commands.
     */
    @Override
    protected void onSessionStart( Session session ) {

        // If either option is absent, the cast gives null and the first findMatch line throws a
        // NullPointerException.
        KeyExchangeCommand client = (KeyExchangeCommand)(session.getOption( strings[9] ));
        KeyExchangeCommand server = (KeyExchangeCommand)(session.getOption( strings[7] ));

        // Each findMatch gets the server's list first and the client's second. Eight calls pass
        // true, while the IV and MAC calls pass false. Keys strings[2], [8], [13], [3], [1] and
        // [0] are the ones the create methods read later.
        session.setOption(strings[14], findMatch(server.getPrimeStrings(), client.getPrimeStrings(), true));
        session.setOption(strings[12], findMatch(server.getGeneratorStrings(), client.getGeneratorStrings(), true));
        session.setOption(strings[2], findMatch(server.getPublicKeyAStrings(), client.getPublicKeyAStrings(), true));
        session.setOption(strings[8], findMatch(server.getPublicKeyBStrings(), client.getPublicKeyBStrings(), true));
        session.setOption(strings[13], findMatch(server.getPrivateKeyAStrings(), client.getPrivateKeyAStrings(), true));
        session.setOption(strings[3], findMatch(server.getPrivateKeyBStrings(), client.getPrivateKeyBStrings(), true));
        session.setOption(strings[1], findMatch(server.getSharedSecretAStrings(), client.getSharedSecretAStrings(), true));
        session.setOption(strings[0], findMatch(server.getSharedSecretBStrings(), client.getSharedSecretBStrings(), true));
        session.setOption(strings[10], findMatch(server.getIvStrings(), client.getIvStrings(), false));
        session.setOption( strings[11], findMatch( server.getMacStrings(), client.getMacStrings(), false ) );
    }

    @Override
    protected PacketCipher createInboundCipher(Session session) {

        // Looks up the value stored under strings[2] in cipherRegistry. The key comes from
        // buildKey with letter 'C' and getKeyLength, and the IV from letter 'A' and getIvLength.
        String algorithm = (String)session.getOption(strings[2]);
        CipherFactory dhsf = (CipherFactory)this.cipherRegistry.lookup( algorithm );

        return dhsf.createDecryptor(this.buildKey(session, dhsf.getKeyLength(), 'C'),
                this.buildKey(session, dhsf.getIvLength(), 'A'));
    }

    @Override
    protected PacketCipher createOutboundCipher(Session session) {

        // Mirrors the inbound case, using option strings[8], letter 'D' for the key and letter 'B'
        // for the IV.
        String algorithm = (String)session.getOption(strings[8]);
        CipherFactory dhsf = (CipherFactory)this.cipherRegistry.lookup( algorithm );

        return dhsf.createEncryptor(this.buildKey(session, dhsf.getKeyLength(), 'D'),
                this.buildKey(session, dhsf.getIvLength(), 'B'));
    }

    @Override
    protected PacketMac createInboundMac(Session session) {

        // The inbound MAC uses option strings[13] and letter 'E', while the outbound one uses
        // strings[3] and 'F'.
        String algorithm = (String)session.getOption(strings[13]);
        MacFactory pksf = (MacFactory)this.macRegistry.lookup( algorithm );

        return pksf.createMac(this.buildKey( session, pksf.getMacKeyLength(), 'E'));
    }

    @Override
    protected PacketMac createOutboundMac(Session session) {

        String algorithm = (String)session.getOption(strings[3]);
        MacFactory pksf = (MacFactory)this.macRegistry.lookup( algorithm );

        return pksf.createMac(this.buildKey( session, pksf.getMacKeyLength(), 'F'));
    }

    @Override
    protected StreamCompressor createInboundCompression(Session session) {

        // Compression takes no key material; inbound reads option strings[1] and outbound reads
        // strings[0].
        String algorithm = (String)session.getOption(strings[1]);
        CompressionFactory cesf = (CompressionFactory)this.compressionRegistry.lookup( algorithm );

        return( cesf.createDecompressor() );
    }

    @Override
    protected StreamCompressor createOutboundCompression(Session session) {

        String algorithm = (String)session.getOption(strings[0]);
        return ((CompressionFactory)this.compressionRegistry.lookup( algorithm )).createCompressor();
    }

    /**
     * XORs a one-character input with 3 and leaves other lengths unchanged.
     */
    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 3);

        return chars;
    }

    /**
     * XORs each char in place by index modulo 5 with 0x2d, 0x0e, 0x5c, 0x6e and 3, so index 6 uses
     * 0x0e, then interns the result.
     */
    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x6e);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0xe);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x2d);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x5c);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 3);
                break;
            }

        return (new String(chars)).intern();
    }



}
