/*
 * Performs a handshake on a new session. After a permission check it sets the socket timeout,
 * writes its own version line (optionally preceded by a prefix), and reads and validates the
 * peer's version line. It then dispatches the session onward and marks the event handled. A
 * permission refusal closes the session without logging; any other failure is logged as a warning
 * and also closes it. The logger name, charset name and messages come from a string table built at
 * class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestProtocolHandler extends AbstractRequestHandler {
   protected final String prefix;
   protected final VersionInfo response;
   /**
    * Created per instance, named by strings[1].
    */
   protected final Logger logger;

   /**
    * Creates new <code>RequestProtocolHandler</code> with specified parameters.
    * @param timeout timeout to be set on the session's socket
    * @param aPrefix prefix to be prepended to server's response
    * @param aResponse response to be sent
    */
   public RequestProtocolHandler(long timeout, String aPrefix, VersionInfo aResponse)
   {
      super(timeout);

      Assert.notNull(aPrefix);
      prefix = aPrefix;

      Assert.notNull(aResponse);
      response = aResponse;

      logger = Logger.getLogger(strings[1]);
   }

   /**
    * The steps run in this order because each needs the one before: the reply is read only after
    * our line is written, and dispatch runs only after a reply passes the check in readReply.
    */
   public void onChainableEvent(ChainableEvent event) {
      Session session = event.getSession();
      try {
         checkPermission(session);
         session.getConnection().setTimeout((int) limit);
         sendResponse(session);
         readReply(session);
         dispatch(session);
         event.setHandled();
      }
      catch (PermissionException ex) {
         session.close();
      }
      catch (Throwable t) {
         logger.log(Level.WARNING, strings[3], t);
         session.close();
      }
   }

   /**
    * Dispatches a LoginFailureEvent for the remote address and port; a PermissionException from it
    * stops the handshake before anything is written.
    */
   private void checkPermission(Session session) throws PermissionException
   {
      new LoginFailureEvent(session,
       session.getConnection().getRemoteAddress(),
       session.getConnection().getRemotePort(), true).dispatch();
   }

   /**
    * Collects the prefix, the version text and the line ending in one buffer and writes them in a
    * single call. Protocol version 1 ends with LF and any other version ends with CRLF. ItemEvent3
    * is fired and the line is logged only after the write.
    */
   private void sendResponse(Session session) throws IOException
   {
      Buffer buffer = new Buffer(100);
      appendPrefix(buffer);
      buffer.append(StringTools.encode(response.toString(), strings[2]));
      buffer.append(response.getProtocolVersion() == 1 ? LF : CRLF);
      session.getConnection().getOutputStream().write(buffer.getBuffer(), 0, buffer.getLength());
      new ItemEvent3(session, response).dispatch();
      ConnectionLog.logSent(session, response);
   }

   /**
    * An empty prefix adds nothing. Otherwise a LINE_SEPARATOR is appended when the prefix lacks
    * one, so the version text starts on its own line.
    */
   private void appendPrefix(Buffer buffer) {
      if (prefix.length() == 0) {
         return;
      }
      buffer.append(StringTools.encode(prefix, strings[0]));
      if (!buffer.endsWith(LINE_SEPARATOR)) {
         buffer.append(LINE_SEPARATOR);
      }
   }

   /**
    * Reads EMPTY_BYTES.length bytes first and throws IOException unless the buffer starts with
    * EMPTY_BYTES. It then reads up to LF, strips the line ending, and decodes the bytes with the
    * charset named by strings[2].
    */
   private void readReply(Session session) throws IOException
   {
      Buffer buffer = new Buffer(100);
      InputStream in = session.getConnection().getInputStream();
      IOTools.read(buffer, EMPTY_BYTES.length, in);
      if (!buffer.startsWith(EMPTY_BYTES))
         throw new IOException(strings[4]);
      IOTools.readSequence(in, buffer, LF, true);
      stripLineEnding(buffer);
      VersionInfo reply = new VersionInfo(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[2]));
      new ItemEvent2(session, reply).dispatch();
      ConnectionLog.logReceived(session, reply);
   }

   private static final String[] strings;
   private static char[] decodeChars(String encodedChars)
   {
      char[] pChars = encodedChars.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x6f;
         default:
      break;
      }
      return pChars;
   }
   private static String decodeString(char[] pChars)
   {
      // Each character is XORed with one of five keys picked by index modulo five.
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x39;
            break;
         case 1:
            pChars[i] ^= 0x76;
            break;
         case 2:
            pChars[i] ^= 0x55;
            break;
         case 3:
            pChars[i] ^= 0x25;
            break;
         default:
            pChars[i] ^= 0x6f;
            break;
         }
      }
      return new String(pChars).intern();
   }
   static
   {
      strings = new String[] {
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };
   }
}
