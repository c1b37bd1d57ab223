/*
 * Runs the manager's remote control endpoint: it listens on the configured host and port, turns
 * each accepted session into an authenticated channel and answers configuration messages on it.
 * StartApplicationRequest starts a listener thread, and DispatchEvent sets up each new session's
 * message channel and bindings. The ChainableEvent handler then performs the TLS handshake and
 * password check, after which the message handlers serve heartbeat, quit and get/set configuration
 * requests. The listener task and the configuration are shared state: the set handler replaces
 * both under the object lock and rewrites the configuration file, while ApplicationDisposedEvent
 * cancels the listener and stops the executor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientDisconnectedEvent;
import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.ConnectionRunnable;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionEventNotice;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.EventHandler2;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.ManagerEventReceiver;
import com.elrorio.inet.ChainableEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerServerHandler extends AbstractManagerService implements StartApplicationRequest.Handler,
    ApplicationDisposedEvent.Handler, EventHandler2, ManagerEventReceiver, ManagerMsgUnknown.Handler,
    HeartBeatMsg.Handler, QuitMsg.Handler, GetManagerConfigurationMsg.Handler,
    SetManagerConfigurationMsg.Handler, SessionEventHandler, MessageHandler3 {

  /**
   * Per-session assemblers for this service's own messages; handle(DispatchEvent) binds them after
   * the base AbstractManagerService.ASSEMBLERS, so both sets decode on every session.
   */
  protected static final ManagerMsgAssembler[] messageAssemblers =
    new ManagerMsgAssembler[] {
      new HeartBeatMsg.Assembler(),
      new QuitMsg.Assembler(),
      new GetManagerConfigurationMsg.Assembler(),
      new ManagerConfigurationMsg.Assembler(),
      new SetManagerConfigurationMsg.Assembler(),
      new OkMsgAssembler(),
      new ErrorMsgAssembler(),      
  };


  /**
   * Backing store for the configuration: it is read once in the constructor and rewritten by
   * handle(SetManagerConfigurationMsg) before the in-memory copy is replaced.
   */
  private final DataFile configurationFile;

  private final TaskExecutor taskExecutor;
  private final Logger logger;
  /**
   * Current listener task, null until the first start and replaced on each start, so callers
   * cancel the running task before starting another, as the rebinding path does.
   */
  private ConnectionTask connectionTask;


  public ManagerServerHandler(EventContext context, String name, String version, DataFile configurationFile) throws Exception {
    // The stored object must be a ManagerConfiguration; any other type fails the cast and aborts
    // construction.
    super(context, name, version, (ManagerConfiguration) configurationFile.read());
    int counterValue = counter;
    this.configurationFile = configurationFile;
    taskExecutor = new MultiThreadedExecutor(true);
    logger = Logger.getLogger(strings[1]);
    logger.log(Level.INFO, strings[0]);
    // Only these three context events reach this object directly; per-session messages are bound
    // later, per session, in bindSessionEvents.
    this.context.bind(StartApplicationRequest.class, this);
    this.context.bind(ApplicationDisposedEvent.class, this);
    this.context.bind(DispatchEvent.class, this);
    if (counterValue != 0) {
      int eventCounter = Event.counter;
      eventCounter++;
      Event.counter = eventCounter;
    }
  }


  /**
   * The event itself is never read, which lets the rollback in handle(SetManagerConfigurationMsg)
   * call this with null to listen again on the current configuration's host and port.
   */
  public void handle(StartApplicationRequest event) {
    Connector connector = null;
    try {
      connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
      startConnectionTask(connector);
    } catch (Throwable t) {
      // On failure any connector already opened is closed and the error is only logged, leaving no
      // listener started.
      if (connector != null) {
        connector.close();
      }
      logger.log(Level.WARNING, strings[14], t);
    }
  }


  public void handle(ApplicationDisposedEvent event) {
    // Shutdown order: stop accepting connections first, then stop the executor, then announce
    // disposal.
    cancelConnectionTask();
    taskExecutor.stop();
    new ApplicationDisposer(context).fire();
  }


  public void handle(DispatchEvent event) {
    Session session = event.getSource();
    // Each session gets a Sequence spanning 0 to 2147483647 (Integer.MAX_VALUE), stored as a
    // session option.
    session.setOption(strings[11], new Sequence(0L, 2147483647L));
    // The message channel is initialised before any assembler or handler is bound to the session.
    initMessageChannel(session);
    bindMessageAssemblers(session, AbstractManagerService.ASSEMBLERS);
    bindMessageAssemblers(session, messageAssemblers);
    bindSessionEvents(session);
  }


  public void handle(SessionEventNotice event) {
    int counterValue = counter;
    // Announces the new remote manager to the domains returned by DomainListRequest, one
    // ManagerConnectedEvent per domain carrying the client's remote address.
    Domain[] domains = new DomainListRequest(context).execute().getDomains();
    int i = 0;
    while (i < domains.length) {
      new ManagerConnectedEvent(domains[i], event.getSession().getConnection().getRemoteAddress()).fire();
      i++;
      if (counterValue != 0) {
        break;
      }
    }
  }


  public void onSessionEvent(SessionEvent event) {
    // SessionEvent is not bound to this handler: it takes the session's notices (handle(SessionEventNotice))
  }


  public void handle(ClientDisconnectedEvent event) {
    int counterValue = counter;
    // Mirror of the connect notice: one ManagerDisconnectedEvent per listed domain with the
    // departing client's remote address.
    Domain[] domains = new DomainListRequest(context).execute().getDomains();
    int i = 0;
    while (i < domains.length) {
      new ManagerDisconnectedEvent(domains[i], event.getSession().getConnection().getRemoteAddress()).fire();
      i++;
      if (counterValue != 0) {
        break;
      }
    }
  }

  /**
   * Handles a client login request from a user attempting to log into the manager service.
   */
  public void onChainableEvent(ChainableEvent event) {
    Session session = event.getSession();
    long requestId = 0;
    try {

      Connection connection = session.getConnection();

      // Dispatched with the client's address and port before the handshake starts; an exception
      // from it ends the login in one of the catch branches below.
      new LoginFailureEvent(context, connection.getRemoteAddress(), connection.getRemotePort(), false).dispatch();

      // The plain socket is replaced by a server-side TLS connection that demands a client
      // certificate; the session switches to it only after the handshake timeout is set.
      connection = wrapWithSsl(connection);
      TimeoutEvent timeoutEvent = new TimeoutEvent(context);
      // The handshake timeout comes from a dispatched TimeoutEvent, falling back to the configured
      // connection timeout, and the long is narrowed to int.
      connection.setTimeout((int) timeoutEvent.dispatch().timeoutOrDefault(configuration.getConnectionTimeout()));
      session.setConnection(connection);

      HelloMsg.createOutgoing(session).send();
      PasswordReader reader = new PasswordReader(session);
      PasswordMsg password = (PasswordMsg) reader.dispatch().getResult();
      // Until here requestId stays 0, so errors raised before the password arrives are answered
      // with id 0.
      requestId = password.getId();
      verifyPassword(password);

      // Once authenticated, the connection returns to the configured timeout, dropping any
      // handshake override.
      connection.setTimeout((int) configuration.getConnectionTimeout());
      new OkMsg(session, requestId).send();
      new UserLoginEvent(context, session, null, true).fire();

    } catch (InterruptedIOException e) {
      // This branch must precede the IOException one because InterruptedIOException is its
      // subclass; timeouts report a failed login, while other I/O errors only close the session.
      logger.log(Level.WARNING, strings[9], e);
      new UserLoginEvent(context, session, null, false).fire();
      session.close();
    } catch (IOException e) {
      logger.log(Level.WARNING, strings[6], e);
      // Other I/O failures close the session with neither a reply nor a login event.
      session.close();
    } catch (PermissionException e) {
      // A PermissionException gets an error reply but no login event.
      logger.log(Level.WARNING, strings[5], e);
      new ErrorMsg(session, requestId, strings[8], "").send();
      session.close();
    } catch (ServiceFailure sf) {
      // Raised by verifyPassword on a mismatch: the client gets an error reply and a failed
      // UserLoginEvent is fired before closing.
      logger.log(Level.WARNING, strings[3], sf);
      new ErrorMsg(session, requestId, strings[2], "").send();
      new UserLoginEvent(context, session, null, false).fire();
      session.close();
    } catch (Exception e) {
      logger.log(Level.WARNING, strings[7], e);
      new ErrorMsg(session, requestId, strings[4], "").send();
      session.close();
    } finally {
      // Marked handled on every exit path, success or failure.
      event.setHandled();
    }
  }


  public void handle(ManagerMsgUnknown msg) {
    // Unknown messages are answered with an error quoting the message text under the sender's id,
    // and the session stays open.
    new ErrorMsg(msg.getSession(), msg.getId(), strings[15], msg.toString()).send();
    msg.setHandled();
  }


  public void handle(HeartBeatMsg msg) {
    // Heartbeats get no reply; they are only marked handled.
    msg.setHandled();
  }


  public void handle(QuitMsg msg) {
    msg.getSession().close();
    msg.setHandled();
  }


  /**
   * Synchronized with the set handler, so a reader never sees a configuration partway through
   * replacement.
   */
  public synchronized void handle(GetManagerConfigurationMsg msg) {
    new ManagerConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
    msg.setHandled();
  }


  public synchronized void handle(SetManagerConfigurationMsg msg) {
    ManagerConfiguration configuration = msg.getConfiguration();
    Connector connector = null;
    try {
      // Worked case: with host and port unchanged, only the file and the in-memory copy change;
      // with a new port, the old listener is cancelled and one is started on the new port before
      // anything is persisted.
      if (!this.configuration.isSameBinding(configuration)) {
        cancelConnectionTask();
        connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
        startConnectionTask(connector);
      }
      // Written before the field is assigned, so a write failure leaves this.configuration at the
      // old value for the rollback below.
      configurationFile.write(configuration);
      this.configuration = configuration;
      // The new configuration's debug flag drives message logging.
      logMessages = this.configuration.getDebug();
      new OkMsg(msg.getSession(), msg.getId()).send();
    } catch (Throwable t) {
      // Rollback: if the failure came before the assignment, this.configuration is still the old
      // one here, so a binding change cancels the new listener and restarts on the old host and
      // port through handle(null).
      if (!this.configuration.isSameBinding(configuration)) {
        cancelConnectionTask();
        handle((StartApplicationRequest) null);
      }
      logger.log(Level.WARNING, strings[12], t);
      // The reply carries the exception's message as its detail.
      new ErrorMsg(msg.getSession(), msg.getId(), strings[13], t.getMessage()).send();
    } finally {
      msg.setHandled();
    }
  }


  @Override
  public String toString() {
    return strings[10];
  }

  // overrides from AbstractManagerService

  @Override
  protected void bindSessionEvents(Session session) {
    int counterValue = counter;
    // Base bindings come first, then this class's handlers for the login, the connect and
    // disconnect notices and the five message types.
    super.bindSessionEvents(session);
    session.bind(ChainableEvent.class, this);
    session.bind(SessionEventNotice.class, this);
    session.bind(ClientDisconnectedEvent.class, this);
    session.bind(ManagerMsgUnknown.class, this);
    session.bind(HeartBeatMsg.class, this);
    session.bind(QuitMsg.class, this);
    session.bind(GetManagerConfigurationMsg.class, this);
    session.bind(SetManagerConfigurationMsg.class, this);
    if (Event.counter != 0) {
      counterValue++;
      counter = counterValue;
    }
  }

  // private helpers


  private void startConnectionTask(Connector connector) {
    // The listener runs on its own non-daemon thread, so it keeps the JVM alive until cancelled;
    // the executor is started after the thread.
    connectionTask = new ConnectionRunnable(connector, context, taskExecutor);
    Thread thread = new Thread(connectionTask);
    thread.setDaemon(false);
    thread.start();
    taskExecutor.start();
  }


  private Connection wrapWithSsl(Connection connection) throws IOException {
    // The cast requires the accepted connection to be a plain SocketConnection; the wrapper owns
    // it, acts as the TLS server side and has SSL shutdown enabled.
    SSLSocketConnection wrapper = new SSLSocketConnection((SocketConnection) connection,sslContext.getSocketFactory());
    wrapper.setOwner(true);
    wrapper.getSocket().setUseClientMode(false);
    wrapper.getSocket().setNeedClientAuth(true);
    wrapper.setShutdownSSL(true);
    return wrapper;
  }


  private void verifyPassword(PasswordMsg msg) throws Exception {
    // Plain string equality against the configured password; a mismatch throws ServiceFailure,
    // which the login handler turns into an error reply.
    if (!configuration.getPassword().equals(msg.getPassword())) {
      throw new ServiceFailure();
    }
  }


  private void cancelConnectionTask() {
    // No-op before the first listener start.
    if (connectionTask != null) {
      connectionTask.cancel();
    }
  }

  public static int counter;
  public static int enabled;


  /**
   * Sixteen texts looked up by index for log messages, error replies, the logger name and
   * toString; each is built by encodeChars and then decodeString when the class loads.
   */
  private static final String[] strings = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
  };

  private static char[] encodeChars(String s) {
    char[] arr = s.toCharArray();
    // Only single-character inputs get the extra XOR with 75; longer ones pass through unchanged.
    if (arr.length == 1) {
      arr[0] = (char) (arr[0] ^ 75);
    }
    return arr;
  }

  // XOR with a repeating five-character key
  private static String decodeString(char[] arr) {
    int l = arr.length;
    for (int i = 0; i < l; i++) {
      // The key position is i % 5, so the sixth character reuses the first key character; results
      // are interned so equal texts share one instance.
      arr[i] = (char) (arr[i] ^ ("W=e&K".charAt(i % 5)));
    }
    return new String(arr).intern();
  }


}
