/*
 * Runs one FTP control session from start to logout. When a session is dispatched, it gets its own
 * codec registry, the shared codec list, bindings that route its events to this handler, and a
 * default locale. A start event then checks the remote host, sets the read timeout and sends the
 * greeting. Commands are read through the registry in a loop and fired as events that reach the
 * on* methods, which keep login, language, mode and the running data transfer as session options.
 * handle(DispatchEvent) must run before anything else, because every later method reads the
 * registry option it stores.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.SendResponse;
import com.elrorio.inet.LangCommand;
import com.elrorio.inet.EventMessageCodec;
import com.elrorio.inet.DataConnectionCloseHandler;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.DataConnectionInfo;
import com.elrorio.inet.UnavailableResponse;
import com.elrorio.inet.BaseEventHandler;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.NumericParameterCodec;
import com.elrorio.inet.LoginRejectedResponse;
import com.elrorio.inet.QuitHandler;
import com.elrorio.inet.BindingHandler;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.HostBlockedException;
import com.elrorio.inet.PingCodec;
import com.elrorio.inet.MessageHandler2;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.HostRejectedException;
import com.elrorio.inet.RestartHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.LoginResultEvent;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.SimpleCommandCodec;
import com.elrorio.inet.SimpleCommandMessage;
import com.elrorio.inet.SystemTypeEvent;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.RequestHandler7;
import com.elrorio.inet.OptionCodec;
import com.elrorio.inet.EmptyMessageCodec;
import com.elrorio.inet.ErrorEvent2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.ParameterCodec;
import com.elrorio.inet.SimpleCommandHandler;
import com.elrorio.inet.SystemTypeHandler;
import com.elrorio.inet.ManagerEventReceiver;
import com.elrorio.inet.NoopEvent;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ChainableEvent;
import com.elrorio.inet.IdleHandler;
import com.elrorio.inet.StringMessageCodecA;
import com.elrorio.inet.ProtocolEventHandler;
import com.elrorio.inet.CancellableTask;
import com.elrorio.inet.NoActionEvent;
import com.elrorio.inet.UserEvent;
import com.elrorio.inet.PathParameterCodec;
import com.elrorio.inet.DataConnectionRequestHandler;
import com.elrorio.inet.StringParameterEvent;
import com.elrorio.inet.StringMessageCodec2;
import com.elrorio.inet.NoopEventHandler;
import com.elrorio.inet.UnknownCommandHandler;
import com.elrorio.inet.LangHandler;
import com.elrorio.inet.DualTextCodec;
import com.elrorio.inet.TextCodec;
import com.elrorio.inet.NamedValueEvent2;
import com.elrorio.inet.NoActionHandler;
import com.elrorio.inet.UserHandler;
import com.elrorio.inet.SingleStringCodec;
import com.elrorio.inet.PassHandler;
import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.CodecRegistry;
import com.elrorio.inet.protocol.Command;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.EventMessage;
import com.elrorio.inet.ParameterlessEvent;
import com.elrorio.inet.NotLoggedInException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.DataConnectionCloseEvent;
import com.elrorio.inet.PingMessage;
import com.elrorio.inet.SyntaxErrorHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.DataConnectionBuilder;
import com.elrorio.inet.DataConnectionRequest;
import com.elrorio.inet.ReplyEvent;
import com.elrorio.inet.SimpleCommand2;
import com.elrorio.inet.UpperCaseParameterEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves many sessions. All per-session state lives in session options keyed by
 * entries of strings, and the instance's own fields are only configuration fixed in the
 * constructor.
 */
public class FtpCommandHandler extends BaseEventHandler implements 
  DataConnectionRequestHandler,
  DataConnectionCloseHandler,
  RequestHandler7,
  IdleHandler,
  EventMessage.Handler,
  SimpleCommandHandler,
  ProtocolEventHandler,
  LangHandler,
  NoopEventHandler,
  NoActionHandler,
  PassHandler,
  QuitHandler,
  RestartHandler,
  SystemTypeHandler,
  UserHandler,
  UnknownCommandHandler,
  SyntaxErrorHandler,
  MessageHandler3,
  ManagerEventReceiver,
  MessageHandler2,
  BindingHandler
{ 

	/**
	 * Message key looked up through getMessage for the 421 reply sent when the start-up permission
	 * check throws HostRejectedException.
	 */
	protected static final String hostRejectedKey;
	/**
	 * Message key for the 421 reply sent on HostBlockedException, and also when the check after a
	 * failed password closes the session.
	 */
	protected static final String hostBlockedKey;
	/**
	 * Codec instances shared by every session. Each session's own registry receives these same
	 * objects in registerCommands, so the order of this array is the order registerCodecs gets
	 * them.
	 */
	protected static final Codec2[] commands;
	/**
	 * Greeting text. sendWelcome sends it with reply 220 only when StringTools.isValidString
	 * accepts it, and otherwise sends a bare 220.
	 */
	protected final String welcomeMessage;
	/**
	 * Configured locales in preference order. The constructor asserts the array is not empty, so
	 * locales[0], used as each session's default, always exists.
	 */
	protected final Locale[] locales;
	/**
	 * Control-connection read timeout in milliseconds, asserted to be at least zero. It is cast to
	 * int when applied, so only values up to Integer.MAX_VALUE reach the connection unchanged.
	 */
	protected final long timeout;
	/**
	 * Checked for passive data connections in checkConnectionHost. When set, a passive connection
	 * whose remote host differs from the control connection's host is refused.
	 */
	protected final boolean permitIncoming;
	/**
	 * The active-mode counterpart of permitIncoming, consulted in checkConnectionHost when passive
	 * is false.
	 */
	protected final boolean permitOutgoing;
	protected final Logger logger;
	/**
	 * Table of texts used as session option keys, log messages, assertion messages and reply
	 * fragments. Methods read it only by index.
	 */
	private static final String[] strings;

	static {
		// The table size of 29 covers exactly the indices 0 through 28 read elsewhere in the
		// class.
		String[] texts = new String[29];
		hostRejectedKey = xorDecrypt(xorPrepare(""));
		hostBlockedKey = xorDecrypt(xorPrepare(""));
		texts[0] = xorDecrypt(xorPrepare(""));
		texts[1] = xorDecrypt(xorPrepare(""));
		texts[2] = xorDecrypt(xorPrepare(""));
		texts[3] = xorDecrypt(xorPrepare(""));
		texts[4] = xorDecrypt(xorPrepare(""));
		texts[5] = xorDecrypt(xorPrepare(""));
		texts[6] = xorDecrypt(xorPrepare(""));
		texts[7] = xorDecrypt(xorPrepare(""));
		texts[8] = xorDecrypt(xorPrepare(""));
		texts[9] = xorDecrypt(xorPrepare(""));
		texts[10] = xorDecrypt(xorPrepare(""));
		texts[11] = xorDecrypt(xorPrepare(""));
		texts[12] = xorDecrypt(xorPrepare(""));
		texts[13] = xorDecrypt(xorPrepare(""));
		texts[14] = xorDecrypt(xorPrepare(""));
		texts[15] = xorDecrypt(xorPrepare(""));
		texts[16] = xorDecrypt(xorPrepare(""));
		texts[17] = xorDecrypt(xorPrepare(""));
		texts[18] = xorDecrypt(xorPrepare(""));
		texts[19] = xorDecrypt(xorPrepare(""));
		texts[20] = xorDecrypt(xorPrepare(""));
		texts[21] = xorDecrypt(xorPrepare(""));
		texts[22] = xorDecrypt(xorPrepare(""));
		texts[23] = xorDecrypt(xorPrepare(""));
		texts[24] = xorDecrypt(xorPrepare(""));
		texts[25] = xorDecrypt(xorPrepare(""));
		texts[26] = xorDecrypt(xorPrepare(""));
		texts[27] = xorDecrypt(xorPrepare(""));
		texts[28] = xorDecrypt(xorPrepare(""));
		strings = texts;
		// Only codecs whose isFeature returns true appear in the onHelp listing. sendFeatureList
		// lists every one of them.
		commands = new Codec2[]{new SimpleCommandCodec(), new ParameterCodec(), new EventMessageCodec(), new OptionCodec(), new StringMessageCodecA(), new StringMessageCodec2(), new PathParameterCodec(), new DualTextCodec(), new SingleStringCodec(), new NumericParameterCodec(), new PingCodec(), new EmptyMessageCodec(), new TextCodec()};
	}

	/**
	 * Pulls all configuration from settings once. Either assertion failing stops construction
	 * before the logger is created.
	 */
	public FtpCommandHandler(ServerSettings settings) {
		this.welcomeMessage = settings.getServerName();
		this.locales = settings.getLocales();
		// At least one locale is required because handle(DispatchEvent) stores locales[0] as the
		// session default.
		com.elrorio.util.Assert.greater((long)this.locales.length, 0L, strings[26]);
		this.timeout = settings.getTimeoutMillis();
		com.elrorio.util.Assert.greaterOrEqual(this.timeout, 0L, strings[27]);
		this.permitIncoming = settings.isLoggingEnabled();
		this.permitOutgoing = settings.isAnonymousAllowed();
		this.logger = Logger.getLogger(strings[25]);
	}

	/**
	 * The order of calls matters. initCommands creates the registry option that the next call
	 * fills and that getCommands and both handle methods later read.
	 */
	public void handle(DispatchEvent event) {
		Session session = event.getSource();
		this.initCommands(session);
		this.registerCommands(session);
		this.bindHandlers(session);
		session.setOption(strings[0], this.locales[0]);
	}

	/**
	 * The permission check runs before the timeout is set or the greeting is sent, so a refused
	 * host only ever sees a 421. The finally block marks the event handled even on the early
	 * returns.
	 */
	public void onChainableEvent(ChainableEvent event) {
		Session session = event.getSession();

		try {
			this.checkPermission(session);
			session.getConnection().setTimeout((int)this.timeout);
			this.sendWelcome(session);
		} catch (HostRejectedException e) {
			this.sendMessage(session, 421, this.getMessage(session, hostRejectedKey));
			session.close();
			return;
		} catch (HostBlockedException e) {
			this.sendMessage(session, 421, this.getMessage(session, hostBlockedKey));
			session.close();
			return;
		} catch (Throwable e) {
			this.logger.log(Level.INFO, strings[4], e);
			this.sendMessage(session, 421);
			session.close();
			return;
		} finally {
			event.setHandled();
		}

	}

	/**
	 * The command is first written through the session's codec registry and only then fired as a
	 * TargetedEvent. Any failure closes the session without a reply, and setHandled is reached
	 * only on success.
	 */
	public void handle(RequestEvent event) {
		Session session = event.getSession();

		try {
			((CodecRegistry)session.getOption(strings[1])).sendMessage(session, event.getCommand());
			(new TargetedEvent(session, event.getCommand())).fire();
			event.setHandled();
		} catch (Throwable e) {
			this.logger.log(Level.INFO, strings[5], e);
			session.close();
			return;
		}

	}

	/**
	 * Loops until one command is read. The command is fired as a SendResponse before it becomes
	 * the reader's result, and a read timeout is retried only while a data task option is present.
	 */
	public void handle(PasswordReader reader) {
		Session session = reader.getSession();

		while(true) {
			try {
				Command message = ((CodecRegistry)session.getOption(strings[1])).readMessage(session);
				(new SendResponse(session, message)).fire();
				reader.setResult(message);
				return;
			} catch (InterruptedIOException e) {
				// a read timeout is ignored while a data transfer is running
				if (session.getOption(strings[3]) != null) {
					continue;
				}

				// Without a running transfer, a timeout gets a 421 with its own message before the
				// session closes.
				this.logger.log(Level.INFO, strings[7], e);
				this.sendMessage(session, 421, this.getMessage(session, strings[6]));
				session.close();
				return;
			} catch (Throwable e) {
				// Any other failure is logged and breaks out of the loop to the session close
				// below, with no reply sent.
				this.logger.log(Level.INFO, strings[7], e);
				break;
			}

		}

		session.close();
	}

	/**
	 * An unfinished task is reused and answered with reply 125. Otherwise a new one is built, and
	 * if that fails, createDataSession has already sent 425, so the event gets no task.
	 */
	public void onDataConnectionRequest(DataConnectionRequest event) {
		Session session = (Session)event.getContext();
		CancellableTask task = (CancellableTask)session.getOption(strings[3]);
		if (task != null && !task.isDone()) {
			this.sendMessage(session, 125);
		} else {
			task = this.createDataSession(event);
		}

		if (task != null) {
			event.setTask(task);
		}

	}

	/**
	 * Cancelling and then waiting ensures the transfer has stopped before its option is cleared.
	 * With no task, the option is still removed and the event is still marked handled.
	 */
	public void onDataConnectionClose(DataConnectionCloseEvent event) {
		EventContext context = event.getContext();
		CancellableTask task = (CancellableTask)context.getOption(strings[3]);
		if (task != null) {
			task.cancel();
			task.waitUntilDone();
		}

		context.removeOption(strings[3]);
		event.setHandled();
	}

	/**
	 * Only a logged-in session gets 226 and the data connection close. Otherwise it gets 530, and
	 * the finally block still marks the message handled.
	 */
	public void handle(SimpleCommandMessage message) {
		Session session = message.getSession();

		try {
			this.requireLogin(session);
			this.sendMessage(session, 226);
			(new DataConnectionCloseEvent(session)).post();
		} catch (NotLoggedInException e) {
			this.sendMessage(session, 530);
			return;
		} finally {
			message.setHandled();
		}

	}

	/**
	 * Same pattern as onNoAction: a logged-in session receives 202, any other gets 530, and the
	 * event is handled either way.
	 */
	public void onIdle(ErrorEvent2 event) {
		Session session = event.getSession();

		try {
			this.requireLogin(session);
			this.sendMessage(session, 202);
		} catch (NotLoggedInException e) {
			this.sendMessage(session, 530);
			return;
		} finally {
			event.setHandled();
		}

	}

	/**
	 * Stores the given value as the session's mode under strings[21] without checking it, then
	 * always replies 200.
	 */
	public void onSetMode(EventMessage message) {
		Session session = message.getSession();
		session.setOption(strings[21], message.getValue());
		this.sendMessage(session, 200);
		message.setHandled();
	}

	/**
	 * Builds a single 211 reply: a header, then one line per feature codec, then four fixed lines,
	 * with strings[9] after each line but the last. The language feature line gets languageList
	 * appended, for example " EN*" + strings[15] + "DE" when EN is current.
	 */
	public void onHelp(SimpleCommand2 command) {
		Session session = command.getSession();
		Codec2[] codecs = this.getCommands(session);
		StringBuffer buffer = (new StringBuffer(strings[10])).append(strings[9]);

		for(int i = 0; i < codecs.length; ++i) {
			Codec2 codec = codecs[i];
			if (codec.isFeature()) {
				buffer.append(codec.getName());
				if (codec instanceof StringMessageCodec2) {
					buffer.append(this.languageList(session));
				}

				buffer.append(strings[9]);
			}
		}

		buffer.append(strings[8]).append(strings[9]);
		buffer.append(strings[13]).append(strings[9]);
		buffer.append(strings[11]).append(strings[9]);
		buffer.append(strings[12]);
		this.sendMessage(session, 211, buffer.toString());
		command.setHandled();
	}

	/**
	 * A non-empty value asks for help on that one command name. An empty value lists every codec,
	 * not only the features shown by onHelp.
	 */
	public void onStat(UpperCaseParameterEvent event) {
		Session session = event.getSession();
		String value = event.getValue();
		if (value.length() > 0) {
			this.sendCommandHelp(session, value);
		} else {
			this.sendFeatureList(session);
		}

		event.setHandled();
	}

	/**
	 * An empty argument reports the current session language in upper case. Otherwise the first
	 * configured locale matching it without regard to case becomes current, and an unknown
	 * language gets 504 and leaves the locale unchanged.
	 */
	public void onLang(LangCommand event) {
		Session session = event.getSession();
		String language = event.getLanguage();
		if (language.length() == 0) {
			this.sendMessage(session, 200, ((Locale)session.getOption(strings[0])).getLanguage().toUpperCase());
			event.setHandled();
		} else {
			Locale locale = this.findLocale(language);
			if (locale != null) {
				session.setOption(strings[0], locale);
				this.sendMessage(session, 200);
			} else {
				this.sendMessage(session, 504);
			}

			event.setHandled();
		}
	}

	public void onNoop(NoopEvent event) {
		this.sendMessage(event.getSession(), 200);
		event.setHandled();
	}

	public void onNoAction(NoActionEvent event) {
		Session session = event.getSession();

		try {
			this.requireLogin(session);
			this.sendMessage(session, 202);
		} catch (NotLoggedInException e) {
			this.sendMessage(session, 530);
			return;
		} finally {
			event.setHandled();
		}

	}

	/**
	 * The pending user name is removed before any check, so it is consumed once whatever the
	 * outcome. A second PASS without a new USER therefore finds null and gets 503.
	 */
	public void onPass(StringParameterEvent event) {
		Session session = event.getSession();
		String user = (String)session.getOption(strings[2]);
		session.removeOption(strings[2]);
		String password = event.getValue();

		try {
			if (user == null) {
				this.sendMessage(session, 503);
				return;
			}

			// complete() either returns the successful login or throws one of the responses caught
			// below.
			FileOperationEvent login = (new FileOperationEvent(session, user, password, session.getConnection().getRemoteAddress())).complete();
			// Secured accounts are refused on a SocketConnection. The thrown Exception lands in
			// the generic catch, which replies 530 and reports failure.
			if (login.getAccount().isSecured() && session.getConnection() instanceof SocketConnection) {
				throw new Exception(strings[24]);
			}

			// These three options mark the session as logged in, and logoutAccount removes exactly
			// the same three.
			session.setOption(strings[20], login.getAccount());
			session.setOption(strings[19], login.getGroup());
			session.setOption(strings[18], login.getItem());
			this.sendMessage(session, 230);
			(new LoginResultEvent(session, user, true)).report();
		} catch (UnavailableResponse e) {
			this.sendMessage(session, 530, this.getMessage(session, strings[22]));
			(new LoginResultEvent(session, user, false)).report();
			return;
		} catch (LoginRejectedResponse e) {
			this.sendMessage(session, 530, this.getMessage(session, strings[23]));
			(new LoginResultEvent(session, user, false)).report();
			return;
		} catch (InvalidCredentialsResponse e) {
			this.sendMessage(session, 530);
			(new LoginResultEvent(session, user, false)).report();
			this.checkPermissionDenied(session);
			return;
		} catch (Exception e) {
			this.sendMessage(session, 530);
			(new LoginResultEvent(session, user, false)).report();
			return;
		} finally {
			event.setHandled();
		}

	}

	/**
	 * The data connection is closed and the account logged out before 221 is sent. closeSession
	 * posts a second close event, which finds no task left once the first has been handled.
	 */
	public void onQuit(ParameterlessEvent event) {
		Session session = event.getSession();
		(new DataConnectionCloseEvent(session)).post();
		this.logoutAccount(session);
		this.sendMessage(session, 221);
		this.closeSession(session);
		event.setHandled();
	}

	/**
	 * Returns the session to its pre-login state and greets again without closing the connection.
	 * A pending user name under strings[2] is not cleared by logoutAccount.
	 */
	public void onRestart(PingMessage message) {
		Session session = message.getSession();
		(new DataConnectionCloseEvent(session)).post();
		this.logoutAccount(session);
		this.sendWelcome(session);
		message.setHandled();
	}

	public void onSystemType(SystemTypeEvent event) {
		this.sendMessage(event.getSession(), 215, strings[28]);
		event.setHandled();
	}

	/**
	 * Any current login is dropped first, so a new USER always starts a fresh login that PASS must
	 * complete.
	 */
	public void onUser(UserEvent event) {
		Session session = event.getSession();
		this.logoutAccount(session);
		session.setOption(strings[2], event.getValue());
		this.sendMessage(session, 331);
		event.setHandled();
	}

	public void onUnknownCommand(NamedEvent event) {
		this.sendMessage(event.getSession(), 500);
		event.setHandled();
	}

	public void onSyntaxError(NamedValueEvent2 event) {
		this.sendMessage(event.getSession(), 501);
		event.setHandled();
	}

	/**
	 * Each session gets its own registry, but the codec objects placed in it are the shared
	 * instances from commands.
	 */
	protected void initCommands(Session session) {
		CodecRegistry registry = new CodecRegistry();
		session.setOption(strings[1], registry);
	}

	protected void registerCommands(Session session) {
		this.registerCodecs(session, commands);
	}

	/**
	 * Binds 20 event classes to this instance. The on* and handle methods are reached through
	 * these bindings.
	 */
	protected void bindHandlers(Session session) {
		session.bind(ChainableEvent.class, this);
		session.bind(RequestEvent.class, this);
		session.bind(PasswordReader.class, this);
		session.bind(DataConnectionRequest.class, this);
		session.bind(DataConnectionCloseEvent.class, this);
		session.bind(SimpleCommandMessage.class, this);
		session.bind(ErrorEvent2.class, this);
		session.bind(EventMessage.class, this);
		session.bind(SimpleCommand2.class, this);
		session.bind(UpperCaseParameterEvent.class, this);
		session.bind(LangCommand.class, this);
		session.bind(NoopEvent.class, this);
		session.bind(NoActionEvent.class, this);
		session.bind(StringParameterEvent.class, this);
		session.bind(ParameterlessEvent.class, this);
		session.bind(PingMessage.class, this);
		session.bind(SystemTypeEvent.class, this);
		session.bind(UserEvent.class, this);
		session.bind(NamedEvent.class, this);
		session.bind(NamedValueEvent2.class, this);
	}

	/**
	 * Passes the remote address and port with the flag true. The hostRejectedKey and
	 * hostBlockedKey replies in onChainableEvent depend on what check() throws here.
	 */
	protected void checkPermission(Session session) throws PermissionException {
		(new LoginFailureEvent(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), true)).check();
	}

	/**
	 * Calls getAccount only for its NotLoggedInException and discards the returned account.
	 */
	protected void requireLogin(Session session) throws NotLoggedInException {
		this.getAccount((EventContext)session);
	}

	/**
	 * Returns a leading space followed by the configured languages in upper case, separated by
	 * strings[15], with '*' after the current one. For locales en and de with de current, the
	 * result is " EN" + strings[15] + "DE*".
	 */
	protected String languageList(Session session) {
		StringBuffer buffer = new StringBuffer(" ");
		Locale current = (Locale)session.getOption(strings[0]);

		for(int i = 0; i < this.locales.length; ++i) {
			if (i > 0) {
				buffer.append(strings[15]);
			}

			buffer.append(this.locales[i].getLanguage().toUpperCase());
			if (this.locales[i].equals(current)) {
				buffer.append('*');
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns the first configured locale whose language matches regardless of case, or null when
	 * none does.
	 */
	protected Locale findLocale(String language) {
		for(int i = 0; i < this.locales.length; ++i) {
			Locale locale = this.locales[i];
			if (locale.getLanguage().equalsIgnoreCase(language)) {
				return locale;
			}
		}

		return null;
	}

	/**
	 * Matches command names exactly and with case, so it relies on onStat passing the value from
	 * UpperCaseParameterEvent. An unknown name still gets a 214, built from the name followed by
	 * strings[17].
	 */
	protected void sendCommandHelp(Session session, String name) {
		Codec2[] codecs = this.getCommands(session);

		for(int i = 0; i < codecs.length; ++i) {
			Codec2 codec = codecs[i];
			if (codec.getName().equals(name)) {
				this.sendMessage(session, 214, codec.getHelp());
				return;
			}
		}

		this.sendMessage(session, 214, name + strings[17]);
	}

	/**
	 * Lists every registered codec name between a header and a closing line, each name followed by
	 * strings[9].
	 */
	protected void sendFeatureList(Session session) {
		Codec2[] codecs = this.getCommands(session);
		StringBuffer buffer = (new StringBuffer(strings[14])).append(strings[9]);

		for(int i = 0; i < codecs.length; ++i) {
			buffer.append(codecs[i].getName()).append(strings[9]);
		}

		buffer.append(strings[12]);
		this.sendMessage(session, 211, buffer.toString());
	}

	/**
	 * Does nothing when no account is stored. Otherwise NotifyEvent is fired while the account
	 * option is still present, and then all three login options are removed.
	 */
	protected void logoutAccount(Session session) {
		if ((Account)session.getOption(strings[20]) != null) {
			(new NotifyEvent(session)).fire();
			session.removeOption(strings[20]);
			session.removeOption(strings[19]);
			session.removeOption(strings[18]);
		}
	}

	/**
	 * The 150 reply goes out before the connection is opened, and in passive mode it carries the
	 * listening port. The task is stored under strings[3] only on full success. Any failure closes
	 * a connection that was already opened and replies 425, and the null return tells
	 * onDataConnectionRequest to attach no task.
	 */
	protected CancellableTask createDataSession(DataConnectionRequest event) {
		Session session = (Session)event.getContext();
		Connection connection = null;

		try {
			DataConnectionInfo channel = (new DataConnectionBuilder(session)).dispatch().getResult();
			if (channel.isPassive()) {
				this.sendMessage(session, 150, Integer.toString(channel.getPort()));
			} else {
				this.sendMessage(session, 150);
			}

			connection = channel.openConnection();
			this.checkConnectionHost(session, connection, channel.isPassive());
			Transfer transfer = (new ReplyEvent(session)).dispatch().getResult();
			CancellableTask task = new CancellableTask(session, connection, transfer);
			session.setOption(strings[3], task);
			return task;
		} catch (Throwable e) {
			if (connection != null) {
				connection.close();
			}

			this.sendMessage(session, 425);
			return null;
		}
	}

	/**
	 * The general ConnectionPermissionRequest check runs first. The host comparison below throws
	 * only after that check has passed.
	 */
	protected void checkConnectionHost(Session session, Connection connection, boolean passive) throws PermissionException {
		(new ConnectionPermissionRequest(session, session.getConnection(), connection)).ensureAllowed();
		// a data connection from another host than the control connection is refused when the flag for its mode is set
		if (!InetTools.sameHost(session.getConnection().getRemoteAddress(), connection.getRemoteAddress()) && (passive && this.permitIncoming || !passive && this.permitOutgoing)) {
			throw new PermissionException(strings[16]);
		}
	}

	/**
	 * Used both at session start and by onRestart, so both send the same greeting.
	 */
	protected void sendWelcome(Session session) {
		if (StringTools.isValidString(this.welcomeMessage)) {
			this.sendMessage(session, 220, this.welcomeMessage);
		} else {
			this.sendMessage(session, 220);
		}
	}

	/**
	 * The close event is posted before the control connection is closed.
	 */
	protected void closeSession(Session session) {
		(new DataConnectionCloseEvent(session)).post();
		session.close();
	}

	/**
	 * Runs the host check with the flag false after a wrong password. Any exception ends the
	 * session with a 421 carrying the hostBlockedKey message.
	 */
	private void checkPermissionDenied(Session session) {
		try {
			(new LoginFailureEvent(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), false)).check();
		} catch (Exception e) {
			this.sendMessage(session, 421, this.getMessage(session, hostBlockedKey));
			session.close();
		}

	}

	/**
	 * Reads the registry stored by initCommands, so it depends on handle(DispatchEvent) having run
	 * for the session.
	 */
	protected Codec2[] getCommands(Session session) {
		return ((CodecRegistry)session.getOption(strings[1])).getCodecs();
	}

	/**
	 * Works in place on the array from toCharArray. Only a one-character input is changed, by XOR
	 * with 118, before xorDecrypt applies its own pass.
	 */
	private static char[] xorPrepare(String text) {
		char[] chars = text.toCharArray();
		char[] result = chars;
		if (chars.length == 1) {
			chars[0] ^= 118;
		}

		return result;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5. For
	 * example, index 6 gives 6 % 5 = 1, which selects 81. The result is interned.
	 */
	private static String xorDecrypt(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;

		for(int i = 0; length > i; ++i) {
			buffer[i] = (char)(buffer[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 118 : 25) : 102) : 81) : 121));
			length = length;
		}

		return (new String(buffer)).intern();
	}

}
