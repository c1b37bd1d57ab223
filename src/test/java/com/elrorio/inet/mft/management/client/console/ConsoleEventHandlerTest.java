package com.elrorio.inet.mft.management.client.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.client.ManagerSessionRequest;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The console client's handler run on the process's console. The texts of the messages are hidden
 * (empty) codes, so the test's string handler hands each code a text of its own.
 */
class ConsoleEventHandlerTest {

   /**
    * Both streams are saved when the test instance is made. The instance is made before console()
    * swaps them, so restore() puts back the streams that were there before this test.
    */
   private final InputStream savedIn = System.in;
   private final PrintStream savedOut = System.out;
   private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
   private final CommonEventContext application = new CommonEventContext();
   /**
    * A blocking queue lets the test wait, with a time limit, for a record that the handler may log
    * from another thread.
    */
   private final LinkedBlockingQueue<LogRecord> warnings = new LinkedBlockingQueue<>();
   private final Handler log = new Handler() {
      @Override public void publish(LogRecord record) {
         Throwable thrown = record.getThrown();
         // Only a ClassCastException whose message names QuitCommand is kept, and every other
         // record is ignored. String.valueOf turns a null message into "null", so contains never
         // meets a null.
         if (thrown instanceof ClassCastException && String.valueOf(thrown.getMessage()).contains(QuitCommand.class.getName())) warnings.add(record);
      }
      @Override public void flush() { }
      @Override public void close() { }
   };

   @BeforeEach
   void console() {
      // The console gets exactly one input line, help, and then end of input.
      System.setIn(new ByteArrayInputStream("help\n".getBytes()));
      // Autoflush is on, so whatever is printed has reached screen before the assertion reads it.
      System.setOut(new PrintStream(screen, true));
      Logger.getLogger("").addHandler(log); // the handler's logger name is hidden (empty): the root
      // Every string request gets the same pattern, with one {0} placeholder for the message's
      // argument.
      application.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("> {0}"));
   }

   @AfterEach
   void restore() {
      // The root logger is shared by the whole JVM. Without this removal the handler would go on
      // collecting records from later tests.
      Logger.getLogger("").removeHandler(log);
      System.setIn(savedIn);
      System.setOut(savedOut);
   }

   // The session keeps its terminal under a hidden (empty) option name, and the commands help,
   // statistics and quit under their requests' hidden (empty) names: the last of them, quit,
   // replaces the terminal, so the first message (signed in) cannot be shown and the session ends.
   @Test
   void signedInTheConsoleStopsAtItsFirstMessage() throws Exception {
      application.bind(ManagerSessionRequest.class, (ManagerSessionRequest.Handler) request ->
            request.setSession(new ConnectionContext(application, new ConsoleConnection(), false)));
      new ConsoleEventHandler(application);
      new StartApplicationRequest(application).fire();

      // poll returns null if no matching record arrives within 5 seconds, and that null fails the
      // test.
      assertNotNull(warnings.poll(5, TimeUnit.SECONDS), "no ClassCastException naming QuitCommand");
      // Nothing at all was printed, not even a prompt.
      assertEquals("", new String(screen.toByteArray()));
   }
}
