package com.elrorio.inet.mft.management.client.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.client.ClassFileFilter;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The console client's handler run on the process's console: what is typed is read as a command,
 * and the handler's replies are printed. The texts of the messages are hidden (empty) codes, so the
 * test's string handler hands each code a text of its own.
 */
class ConsoleEventHandlerTest {

   private final InputStream savedIn = System.in;
   private final PrintStream savedOut = System.out;
   private final Keyboard keyboard = new Keyboard();
   private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
   private final CommonEventContext application = new CommonEventContext();

   @BeforeEach
   void console() {
      System.setIn(keyboard);
      System.setOut(new PrintStream(screen, true));
      application.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("> {0}"));
   }

   @AfterEach
   void restore() {
      keyboard.unplug();
      System.setIn(savedIn);
      System.setOut(savedOut);
   }

   @Test
   void typedHelpListsTheCommandsOnceSignedIn() throws Exception {
      application.bind(ClassFileFilter.class, (ClassFileFilter.Handler) request ->
            request.setSession(new ConnectionContext(application, new ConsoleConnection(), false)));
      new ConsoleEventHandler(application);
      new StartApplicationRequest(application).fire();
      waitFor("> {0}");

      keyboard.type("help\n");
      waitFor(new StatisticsCommand().getUsage());
      String shown = screen();
      assertTrue(shown.contains(new StartCommand().getUsage()), shown);
      assertTrue(shown.contains(new QuitCommand().getUsage()), shown);
   }

   @Test
   void withoutTheServerTheConsoleSaysSoAndEnds() throws Exception {
      new ConsoleEventHandler(application);
      new StartApplicationRequest(application).fire();
      waitFor("> {0}");

      keyboard.type("help\n");
      Thread.sleep(300);
      assertTrue(!screen().contains(new HelpCommand().getUsage()), screen());
   }

   private String screen() {
      return new String(screen.toByteArray());
   }

   private void waitFor(String text) throws InterruptedException {
      for (int i = 0; i < 100 && !screen().contains(text); i++) {
         Thread.sleep(50);
      }
      assertTrue(screen().contains(text), screen());
   }

   /** Standard input that hands on what the test types, and fails the reader once unplugged. */
   private static final class Keyboard extends InputStream {
      private final LinkedBlockingQueue<Integer> keys = new LinkedBlockingQueue<>();

      void type(String text) {
         for (byte b : text.getBytes()) {
            keys.add(b & 0xff);
         }
      }

      void unplug() {
         keys.add(-2);
      }

      @Override
      public int read() throws IOException {
         try {
            int key = keys.take();
            if (key == -2) {
               keys.add(-2);
               throw new IOException("unplugged");
            }
            return key;
         }
         catch (InterruptedException e) {
            throw new IOException(e);
         }
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
         if (len == 0) {
            return 0;
         }
         b[off] = (byte) read();
         int n = 1;
         while (n < len && keys.peek() != null && keys.peek() != -2) {
            b[off + n++] = (byte) (int) keys.poll();
         }
         return n;
      }
   }
}
