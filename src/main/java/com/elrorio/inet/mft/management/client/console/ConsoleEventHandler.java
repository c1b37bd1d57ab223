/*
 * Drives the console session. On the start request it builds a connection context around a console
 * connection, stores a terminal and the commands as session options, binds itself for each request
 * type and runs the connection task on a non-daemon thread. Each command handler runs a management
 * task or query, turns its result into a resource-bundle message and shows it through
 * MessageEvent, which returns through the RequestEvent handler to the terminal. Message keys sit
 * in a static table filled once at class load. A static flag on InfoRequest, read at entry by
 * several handlers, changes loop lengths and branches.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SendResponse;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.ApplicationDisposer;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.BindingHandler;
import com.elrorio.inet.MessageHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.PasswordReader;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ManagerEventReceiver;
import com.elrorio.inet.ChainableEvent;
import com.elrorio.inet.ConnectionTask2;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.AuthTask;
import com.elrorio.inet.mft.management.DomainsTask;
import com.elrorio.inet.mft.management.DirectoryMonitorsQuery;
import com.elrorio.inet.mft.management.RefreshTask;
import com.elrorio.inet.mft.management.StartTask;
import com.elrorio.inet.mft.management.StatisticsTask;
import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.inet.mft.management.client.ServerSessionProvider;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsoleEventHandler
  implements StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, ManagerEventReceiver, MessageHandler2, BindingHandler, InfoRequestHandler, NoticeRequestHandler, DomainsRequestHandler, StatisticsRequestHandler, HelpRequestHandler, QuitRequestHandler, AuthRequestHandler, RefreshRequestHandler, MonitorRequestHandler, StartRequestHandler
{
  /**
   * Session option key under which the ConsoleTerminal is stored and later fetched by the request
   * and password handlers.
   */
  private final static String optionKey = decodeString(xorChars(""));
  /**
   * Resource keys and log texts indexed 0 to 22, filled by the static block; the array is created
   * first because static initializers run in textual order.
   */
  private final static String[] messages = new String[23];
  /**
   * Command table used both for session registration and for the help listing.
   */
  private final static ConsoleCommand[] commands;
  private final EventContext context;
  /**
   * Set when the start request runs and cancelled and cleared on dispose; it stays null if dispose
   * comes before start.
   */
  private ConnectionTask2 serverRunnable;
  private final Logger logger;

  public ConsoleEventHandler(EventContext context)
  {
    Assert.notNull(context);
    this.context = context;
    // The logger name is taken from the message table, which is filled at class load, before any
    // constructor runs.
    logger = Logger.getLogger(messages[19]);
    this.context.bind(StartApplicationRequest.class, this);
    this.context.bind(ApplicationDisposedEvent.class, this);
  }

  public void handle(StartApplicationRequest request)
  {
    // The flag is read once at entry; if it is set, the static counter on Event is raised after
    // the connection thread starts.
    boolean controlFlag = InfoRequest.controlFlag;
    // The connection context serves as the session for the option and binding calls that follow,
    // so the terminal and commands are in place before the task thread starts reading.
    ConnectionContext connectionContext = new ConnectionContext(context, new ConsoleConnection(), true);
    registerOptions(connectionContext);
    registerCommands(connectionContext);
    bindEvents(connectionContext);

    serverRunnable = new ConnectionTask2(connectionContext);
    Thread serverThread = new Thread(serverRunnable);
    // A non-daemon thread keeps the JVM alive after main returns, until the task ends or
    // System.exit is called.
    serverThread.setDaemon(false);
    serverThread.start();
    if (controlFlag) {
      Event.controlCounter++;
    }
  }

  public void handle(ApplicationDisposedEvent event)
  {
    // Disposal is forwarded to the context first, and then the connection task is cancelled and
    // dropped.
    new ApplicationDisposer(context).fire();
    if (serverRunnable != null) {
      serverRunnable.cancel();
      serverRunnable = null;
    }
  }

  /**
   * Runs the manager session request; on success the event is marked handled, while on any
   * Throwable only the failure message is shown and the event stays unhandled.
   */
  public void onChainableEvent(ChainableEvent event)
  {
    Session session = event.getSession();
    try {
      ManagerSessionRequest sessionRequest = new ManagerSessionRequest(context);
      sessionRequest.process();
      String message = new StringResource(context, messages[12]).toString();
      new MessageEvent(session, message).display();
      event.setHandled();
    }
    catch (Throwable th) {
      String message = new StringResource(context, messages[11]).toString();
      new MessageEvent(session, message).display();
    }
  }

  /**
   * Fetches the terminal stored under optionKey and passes it the command cast to MessageEvent,
   * then fires a TargetedEvent for the same command; a failed cast or any other Throwable is
   * logged and closes the session.
   */
  public void handle(RequestEvent event)
  {
    Session session = event.getSession();
    try {
      ConsoleTerminal terminal = (ConsoleTerminal)session.getOption(optionKey);
      terminal.handle((MessageEvent)event.getCommand());
      TargetedEvent targeter = new TargetedEvent(session, event.getCommand());
      targeter.fire();
      event.setHandled();
    }
    catch (Throwable th) {
      logger.log(Level.WARNING, messages[2], th);
      session.close();
    }
  }

  /**
   * Reads the next command from the terminal, fires a SendResponse with it and hands it to the
   * reader; any failure is logged and closes the session, leaving the reader without a result.
   */
  public void handle(PasswordReader reader)
  {
    Session session = reader.getSession();
    try {
      ConsoleTerminal terminal = (ConsoleTerminal)session.getOption(optionKey);
      AbstractCommand command = terminal.readCommand(session);
      new SendResponse(session, command).fire();
      reader.setResult(command);
    }
    catch (Throwable th) {
      logger.log(Level.WARNING, messages[18], th);
      session.close();
    }
  }

  public void handle(InfoRequest event)
  {
    Session session = event.getSession();
    String message = new StringResource(context, messages[3]).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
  }

  public void handle(NoticeRequest event)
  {
    Session session = event.getSession();
    String message = new StringResource(context, messages[10]).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
  }

  public void handle(DomainsRequest event)
  {
    boolean controlFlag = InfoRequest.controlFlag;
    Session session = event.getSession();
    DomainsTask descTask = new DomainsTask(context);
    descTask.run();
    DomainDescriptor[] descs = descTask.getResult();
    // A null or empty descriptor array takes the second branch and shows the no-domains message.
    if ((descs != null) && (descs.length != 0)) {
      StringBuffer domainNames = new StringBuffer();
      // Names are joined with the separator from messages[13], so descriptors A and B give A,
      // separator, B; when the flag is set the loop stops after the first name.
      for (int i = 0; i < descs.length; i++) {
        if (i > 0) {
          domainNames.append(messages[13]);
        }
        domainNames.append(descs[i].getName());
        if (controlFlag) {
          break;
        }
      }
      Object[] params = { domainNames.toString() };
      String message = new StringResource(context, messages[14]).toString(params);
      new MessageEvent(session, message).display();
      event.setHandled();
    }
    else {
      String message = new StringResource(context, messages[15]).toString();
      new MessageEvent(session, message).display();
      event.setHandled();
    }
  }

  public void handle(StatisticsRequest request)
  {
    Session session = request.getSession();
    StatisticsTask statTask = new StatisticsTask(context, request.getServerName());
    statTask.run();
    Statistics stats = statTask.getResult();
    if (stats != null) {
      // A missing start or stop date becomes an empty string, so the formatted message always has
      // all ten parameters.
      String startDate = stats.getStartDate() != null ? stats.getStartDate().toString() : "";
      String stopDate = stats.getStopDate() != null ? stats.getStopDate().toString() : "";
      // Users are combined with the separator from messages[6]; the counts are boxed to match the
      // placeholders of the message in messages[7].
      Object[] params = { startDate, stopDate, new Integer(stats.getCurrentSessions()), new Integer(stats.getTotalSessions()), StringTools.combine(stats.getUsers(), messages[6]), new Long(stats.getBytesUploaded()), new Long(stats.getFilesUploaded()), new Long(stats.getBytesDownloaded()), new Long(stats.getFilesDownloaded()), new Long(stats.getFilesDeleted()) };
      String message = new StringResource(context, messages[7]).toString(params);
      new MessageEvent(session, message).display();
      // With the flag clear, the handler returns after the statistics; with it set, or when the
      // task yields null, the message from messages[8] is shown as well.
      if (!InfoRequest.controlFlag) {
        request.setHandled();
        return;
      }
    }
    String message = new StringResource(context, messages[8]).toString();
    new MessageEvent(session, message).display();
    request.setHandled();
  }

  public void handle(HelpRequest request)
  {
    boolean controlFlag = InfoRequest.controlFlag;
    Session session = request.getSession();
    StringBuffer commandNames = new StringBuffer();
    // Usages are joined with the messages[13] separator in table order; when the flag is set only
    // the first usage is listed.
    for (int i = 0; i < commands.length; i++) {
      if (i > 0) {
        commandNames.append(messages[13]);
      }
      commandNames.append(commands[i].getUsage());
      if (controlFlag) {
        break;
      }
    }
    String message = new StringResource(context, messages[22]).toString(commandNames.toString());
    new MessageEvent(session, message).display();
    request.setHandled();
  }

  public void handle(QuitRequest request)
  {
    try {
      // Tells the manager to quit and closes that session; a HandleException from this block is
      // swallowed, so the local goodbye and exit still happen.
      Session managerSession = new ServerSessionProvider(context).process().getSession();
      QuitMsg outgoingQuit = QuitMsg.createOutgoing(managerSession);
      outgoingQuit.send();
      managerSession.close();
    }
    catch (HandleException ignored)
    {
    }

    Session session = request.getSession();
    String message = new StringResource(context, messages[9]).toString();
    new MessageEvent(session, message).display();
    session.close();

    request.setHandled();
    // Exits the JVM, which runs the shutdown hook; that fires the disposed event, which cancels
    // the connection task.
    System.exit(0);
  }

  public void handle(AuthRequest event)
  {
    Session session = event.getSession();
    AuthTask authTask = new AuthTask(context);
    authTask.run();
    // Success picks messages[20] and failure picks messages[21] as the resource key.
    String key = authTask.isSuccessful() ? messages[20] : messages[21];
    String message = new StringResource(context, key).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
  }

  public void handle(RefreshRequest event)
  {
    Session session = event.getSession();
    RefreshTask refreshTask = new RefreshTask(context);
    refreshTask.run();
    // Success picks messages[0] and failure picks messages[1].
    String key = refreshTask.isSuccessful() ? messages[0] : messages[1];
    String message = new StringResource(context, key).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
  }

  public void handle(MonitorRequest event)
  {
    Session session = event.getSession();
    // The query gets the request argument; success picks messages[5] and failure picks
    // messages[4].
    DirectoryMonitorsQuery monitorsQuery = new DirectoryMonitorsQuery(context, event.getArgument());
    monitorsQuery.run();
    String key = monitorsQuery.isSuccessful() ? messages[5] : messages[4];
    String message = new StringResource(context, key).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
  }

  public void handle(StartRequest event)
  {
    boolean controlFlag = InfoRequest.controlFlag;
    Session session = event.getSession();
    StartTask startTask = new StartTask(context, event.getArgument());
    startTask.run();
    // Success picks messages[17] and failure picks messages[16].
    String key = startTask.isSuccessful() ? messages[17] : messages[16];
    String message = new StringResource(context, key).toString();
    new MessageEvent(session, message).display();
    event.setHandled();
    // Once the counter is nonzero, the shared flag is set to the opposite of the value read at
    // entry, which changes how later domain, help, statistics and registration calls behave.
    if (Event.controlCounter != 0) {
      InfoRequest.controlFlag = !controlFlag;
    }
  }

  /**
   * One instance handles every request type, so it must implement each handler interface bound
   * here.
   */
  private void bindEvents(Session session)
  {
    session.bind(ChainableEvent.class, this);
    session.bind(RequestEvent.class, this);
    session.bind(PasswordReader.class, this);
    session.bind(InfoRequest.class, this);
    session.bind(NoticeRequest.class, this);
    session.bind(DomainsRequest.class, this);
    session.bind(StatisticsRequest.class, this);
    session.bind(HelpRequest.class, this);
    session.bind(QuitRequest.class, this);
    session.bind(AuthRequest.class, this);
    session.bind(RefreshRequest.class, this);
    session.bind(MonitorRequest.class, this);
    session.bind(StartRequest.class, this);
  }

  private void registerOptions(Session session)
  {
    ConsoleTerminal terminal = new ConsoleTerminal();
    session.setOption(optionKey, terminal);
  }

  /**
   * Each command is stored under its upper-cased name, so a command named help goes under HELP;
   * when the flag is set only the first command is registered.
   */
  private void registerCommands(Session session)
  {
    boolean controlFlag = InfoRequest.controlFlag;
    for (int i = 0; i < commands.length; i++) {
      ConsoleCommand command = commands[i];
      session.setOption(command.getName().toUpperCase(), command);
      if (controlFlag) {
        break;
      }
    }
  }

  /**
   * Only a one-character input is changed, by XOR with a fixed char; input of any other length is
   * returned as its array unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '6');
    }
    return chars;
  }

  // Decodes a string XORed with a repeating five-character key.
  private static String decodeString(char[] chars) {
    // The key char depends on the index mod 5; the array is overwritten in place and the interned
    // result is returned.
    for (int i = 0; i < chars.length; i++) {
      char cipher;
      switch (i % 5) {
      case 0:
        cipher = '\177';
        break;
      case 1:
        cipher = '*';
        break;
      case 2:
        cipher = '\b';
        break;
      case 3:
        cipher = '<';
        break;
      default:
        cipher = '6';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }

  static
  {
    messages[0] = decodeString(xorChars(""));

    messages[1] = decodeString(xorChars(""));

    messages[2] = decodeString(xorChars(""));

    messages[3] = decodeString(xorChars(""));

    messages[4] = decodeString(xorChars(""));

    messages[5] = decodeString(xorChars(""));

    messages[6] = decodeString(xorChars(""));

    messages[7] = decodeString(xorChars(""));

    messages[8] = decodeString(xorChars(""));

    messages[9] = decodeString(xorChars(""));

    messages[10] = decodeString(xorChars(""));

    messages[11] = decodeString(xorChars(""));

    messages[12] = decodeString(xorChars(""));

    messages[13] = decodeString(xorChars(""));

    messages[14] = decodeString(xorChars(""));

    messages[15] = decodeString(xorChars(""));

    messages[16] = decodeString(xorChars(""));

    messages[17] = decodeString(xorChars(""));

    messages[18] = decodeString(xorChars(""));

    messages[19] = decodeString(xorChars(""));

    messages[20] = decodeString(xorChars(""));

    messages[21] = decodeString(xorChars(""));

    messages[22] = decodeString(xorChars(""));

    // The table order fixes the order of registration and of the help listing.
    commands = new ConsoleCommand[] { new DomainsCommand(), new StatisticsCommand(), new HelpCommand(), new QuitCommand(), new AuthCommand(), new MonitorCommand(), new RefreshCommand(), new StartCommand() };
  }
}
