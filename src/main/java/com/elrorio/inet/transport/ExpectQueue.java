package com.elrorio.inet.transport;

/**
 * The chain of {@link ExpectCommand}s that a {@link SessionClient} runs on its connection: the
 * first one listens to the session's text at once, each next one from when the one before
 * sends its command.
 */
public class ExpectQueue
{
  final SshConnection connection;

  /** The first expect of the chain, or <code>null</code>. */
  ExpectCommand current;

  private ExpectCommand last;

  public ExpectQueue(SshConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Adds an expect at the end of the chain. The first one of the chain is ready at once and,
   * without a start string, sends its command.
   */
  public synchronized void add(ExpectCommand expect)
  {
    // Set first, so the expect can report back to this queue once it runs.
    expect.setHandler(this);
    if (current == null)
    {
      // Only the head of the chain listens; later expects wait in the chain without being
      // listeners.
      current = expect;
      last = expect;
      expect.setState(ExpectCommand.TYPE_READY);
      connection.addListener(expect);
      // With no start string there is nothing to wait for, so the command goes out at once.
      if (expect.getStartString() == null)
      {
        expect.sendCommand();
      }
    }
    else
    {
      // The chain is linked both ways.
      last.next = expect;
      expect.previous = last;
      last = expect;
    }
  }

  /**
   * Takes the expect off the connection, as when it timed out.
   */
  public synchronized void removeCommand(ExpectCommand expect)
  {
    // This only removes the listener; the chain's links and its head stay as they were.
    connection.removeListener(expect);
  }

  /**
   * Takes every expect of the chain off the connection and empties the chain.
   */
  public synchronized void reset()
  {
    for (ExpectCommand e = current; e != null; e = e.next)
    {
      connection.removeListener(e);
    }
    // Emptied only after every expect has been removed from the connection.
    current = null;
    last = null;
  }

  void expectStarted(ExpectCommand expect)
  {
  }

  void expectDone(ExpectCommand expect)
  {
    // A finished expect stops hearing the session's text.
    connection.removeListener(expect);
  }

  /**
   * The expect's command could not be sent: it fails.
   */
  void handleError(ExpectCommand expect, Exception e)
  {
    // The error mark is set before aborting, so the abort sees it.
    ExpectCommand.setError(expect, true);
    expect.abort();
  }
}
