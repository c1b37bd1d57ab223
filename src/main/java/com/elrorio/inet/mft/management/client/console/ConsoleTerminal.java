package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The console's terminal: reads the lines its user types over the session's connection and makes
 * each one the request of the command it names (the commands are the session's options under their
 * upper-case names); writes the messages shown to the user.
 */
public class ConsoleTerminal
{
  private BufferedReader reader;

  /**
   * Reads the next typed line and returns its request: a quit at the end of input, the information
   * for an empty line, the notice for an unknown command or a command without its argument.
   */
  public AbstractCommand readCommand(Session session) throws IOException
  {
    // Created on the first call and reused afterwards, so buffered input is not lost between
    // lines; it stays bound to the first session's connection.
    if (reader == null) {
      reader = new BufferedReader(new InputStreamReader(session.getConnection().getInputStream()));
    }
    String line = reader.readLine();
    // End of input counts as quitting.
    if (line == null) {
      return new QuitRequest(session);
    }
    // Trimmed before splitting, so leading blanks never give an empty name.
    line = line.trim();
    if (line.length() == 0) {
      return new InfoRequest(session);
    }
    int space = line.indexOf(' ');
    String name = space < 0 ? line : line.substring(0, space);
    // For "start  web" the name is "start" and the argument "web"; without a space the argument is
    // "".
    String argument = space < 0 ? "" : line.substring(space + 1).trim();
    Object command = session.getOption(name.toUpperCase());
    // Also covers an option under that name that is not a command.
    if (!(command instanceof ConsoleCommand)) {
      return new NoticeRequest(session);
    }
    try {
      return ((ConsoleCommand)command).createRequest(session, argument);
    }
    catch (IllegalArgumentException e) {
      return new NoticeRequest(session);
    }
  }

  /** Shows a message to the user. */
  public void handle(MessageEvent event) throws IOException
  {
    OutputStream out = event.getSession().getConnection().getOutputStream();
    // Appends the platform line separator and flushes, so each message shows at once.
    out.write((event.getText() + System.lineSeparator()).getBytes());
    out.flush();
  }
}
