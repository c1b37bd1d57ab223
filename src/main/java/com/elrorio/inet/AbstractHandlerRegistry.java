/*
 * Keeps a name-keyed table of SessionHandlers and also acts as a session handler itself. attach
 * registers the shared codec specs on the session and then binds this object to seven event
 * classes. When an account, group or file-system event reaches it, it copies in the value held
 * under the matching session option, if that option is set. switchHandler passes the session to a
 * handler looked up by name, and announceOnce uses a session option as a flag. Option keys and
 * messages are interned strings built once, when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent2;
import com.elrorio.inet.vfs.CopyHandler;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.MoveHandler;
import com.elrorio.inet.vfs.RenameHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHandlerRegistry extends OptionRegistry implements SessionHandler,
		RenameHandler, MoveHandler, CopyHandler, ExtendedRequestHandler
{

	
	protected static final String ACCOUNT_OPTION = fromXorChars( toXorChars("") );
	protected static final String GROUP_OPTION = fromXorChars( toXorChars("") );
	protected static final String DIRECTORY_OPTION = fromXorChars( toXorChars("") );
	protected static final String BOUND_OPTION = fromXorChars( toXorChars("") );
	/**
	 * One static array shared by every session; each attach passes the same instances to
	 * registerOptions.
	 */
	protected static final MessageCodecSpec[] HANDLERS = new MessageCodecSpec[] {
		new UserAuthBannerCodec(), new MessageCodec(), 
		new BaseMessageRegistry( new AuthRequestCodec[] { new PrefixCodecPart(),
						   new OptionalKeyCodec(), 
						   new AuthDataEventCodec()
		}),
		new RequestCodec2(), new BytesBooleanCodec() 
					};

	private static final String[] MESSAGES = new String[] { 
		fromXorChars( toXorChars("") )
		, fromXorChars( toXorChars("") )
									};
	protected final String name;
	/**
	 * Raw HashMap from handler name to SessionHandler; register asserts both are non-null, so a
	 * null from find means the name is unknown.
	 */
	protected final Map handlerMap;


	protected AbstractHandlerRegistry(String name) {
		this.name = name;
		handlerMap = new HashMap();
	}

	/**
	 * HashMap.put overwrites, so registering a second handler under an existing name silently
	 * replaces the first.
	 */
	public void register(String name, SessionHandler handler) {
		Assert.notNull(name);
		Assert.notNull(handler);
		handlerMap.put(name, handler);
	}


	public void unregister(String name) {
		handlerMap.remove(name);
	}


	public SessionHandler find(String name) {
		return (SessionHandler)handlerMap.get(name);
	}

	/**
	 * Returns a new array sized from the key set, so later register or unregister calls do not
	 * change it; order follows HashMap iteration and is unspecified.
	 */
	public String[] getHandlerNames() {
		Collection collection = handlerMap.keySet();
		return (String[])collection.toArray(new String[collection.size()]);
	}



	/**
	 * Always returns true; the codecs are registered before this registry binds itself as handler.
	 */
	public boolean attach(Session session) {
		registerOptions(session, HANDLERS);
		bindHandlers( session );
		return true;
	}
	
	/**
	 * The event's account is only set when the session context holds one; otherwise the event is
	 * left untouched. A value of another type under this option would fail the cast with
	 * ClassCastException.
	 */
	public void handle(AccountEvent2 event) {
		Account account = (Account)event.getContext().getOption(ACCOUNT_OPTION);
		if (account != null) 
			event.setAccount( account );
		
	}
	
	public void handle(GroupEvent event) {
		Group group = (Group)event.getContext().getOption(GROUP_OPTION);
		if (group != null)
			event.setGroup( group );
		
	}
	
	public void handle(FileSystemEvent event) {
		FileSystem fs = (FileSystem)event.getContext().getOption(DIRECTORY_OPTION);
		if (fs != null)
			event.setFileSystem( fs );
		
	}

	/**
	 * Binds this same instance for all seven event classes, so one registry object serves every
	 * bound event type on the session.
	 */
	protected void bindHandlers(Session session) {
		session.bind(AccountEvent2.class, this );
		session.bind(GroupEvent.class, this );
		session.bind(FileSystemEvent.class, this );
		session.bind(DefaultCredentials.class, this);
		session.bind(CredentialRequest.class, this);
		session.bind(AuthDataEvent.class, this);
		session.bind(HexHashedCommand.class, this);
	}

	/**
	 * TripleValueRequest is unbound from this object before dispatching, and stays unbound even if
	 * the lookup fails. On failure the session gets a disconnect with code 7 and the first
	 * message; on success a status command is sent and a HandlerSwitchEvent fires with true.
	 */
	protected void switchHandler(Session session, String label, String handlerName) {
		session.unbind(TripleValueRequest.class, this);
		if ( dispatchTo(session, handlerName)) {
			sendStatus(session);
			new HandlerSwitchEvent(session, label, true).fire();
			
		}
		else
			sendDisconnect(session, 7, MESSAGES[0]);
		
	}

	/**
	 * Sends all commands as a single BytesBooleanEvent with isIndexed false, then fires
	 * HandlerSwitchEvent with false, in contrast to switchHandler.
	 */
	protected void dispatchBatch(Session session, String label, String[] commands) {
		sendEach(session, commands, false);
		new HandlerSwitchEvent(session, label, false).fire();
	}

	/**
	 * Unknown names return false without touching the session; the chosen handler's own attach
	 * result is ignored.
	 */
	protected boolean dispatchTo(Session session, String handlerName) {
		SessionHandler handler = (SessionHandler)handlerMap.get(handlerName);
		if (handler != null) {
			handler.attach(session);
			return true;
		}
		return false;
	}

	/**
	 * Fires only while the registry name passes StringTools.isValidString and BOUND_OPTION is
	 * unset; setting it to TRUE makes later calls on the same session no-ops.
	 */
	protected void announceOnce(Session session) {
		if ( StringTools.isValidString( name ) && session.getOption( BOUND_OPTION ) == null ) {
			new AnnouncementEvent(session, name, MESSAGES[1]).fire();
			session.setOption( BOUND_OPTION, Boolean.TRUE );
		}
	}

	/**
	 * AlgorithmSelector.toBytes packs the whole message array into one payload, so one event is
	 * sent, not one per message.
	 */
	protected void sendEach(Session session, String[] messages, boolean isIndexed) {
		new BytesBooleanEvent(session, AlgorithmSelector.toBytes(messages), isIndexed).send();
	}

	protected void sendStatus(Session session) {
		new SimpleCommand(session).send();
	}
	
    /**
     * Returns the source's characters; only a one-character source has its single char XORed with
     * a fixed constant.
     */
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 'K';

        return xorChars;
    }

    /**
     * Rewrites the array in place, XORing each char with one of five constants chosen by index mod
     * 5, so index 7 uses the same constant as index 2. The result is interned so equal strings
     * share one instance.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = '{';
            	break;
            case 1:
            	j = '|';
            	break;
            case 2:
            	j = ']';
            	break;
            case 3:
            	j = 'N';
            	break;
            default:
            	j = 75;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }
}
