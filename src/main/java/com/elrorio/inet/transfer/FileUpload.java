/*
 * Runs a session in which the peer sends messages, and each one is handled by a handler that a
 * Dispatcher finds, with a Result pointed at a local directory. transfer sends one ack, then keeps
 * calling receive until it returns null. The matching AbstractMessageHandler writes each job, and
 * jobs with no handler are skipped. The Result is closed on every exit.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.FileJob;
import com.elrorio.inet.AbstractMessageHandler;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public final class FileUpload extends AbstractTransfer
{
   private static final String sessionName = fromXorChars(toXorChars(""));
   /**
    * Set once in the constructor and must not be null.
    */
   private Dispatcher handler;
   /**
    * An existing directory, as setFile requires, that is handed to the Result.
    */
   private File file;
   private static final String[] messages = {fromXorChars(toXorChars("")),
                                             fromXorChars(toXorChars(""))};

	public FileUpload(Connection2 session, Dispatcher handler)
	{
		super(session);
      Assert.notNull(handler);
		this.handler = handler;
	}

	public Dispatcher getHandler()
   {
		return handler;
	}

	public File getFile()
   {
		return file;
	}

	public void setFile(File file)
   {
		// Rejects null, a path that does not exist and a plain file.
		Assert.isTrue((file != null) && file.exists() && file.isDirectory(), messages[1]);
		this.file = file;
	}

   public boolean isReady()
	{
      return (super.isReady() && (file != null));
	}

	public void transfer(Protocol protocol) throws IOException
   {
      boolean stopNow = stopRequested;
      Assert.isValidState(isReady(), messages[0]);
      String key = buildKey(sessionName);
      Result result = new Result(protocol, key, session);
      result.setDirectory(file);
      result.setReceiveTimeout(timeout);
      result.setOptions(options);

      try
      {
         result.send(ackMessage);
         FileJob job;
         // pass each received message to the handler registered for it
         while ((job = result.receive()) != null)
         {
            // Null means no handler matches this job, so it is skipped.
            AbstractMessageHandler helper = handler.findHandler(job);
            if (helper != null)
            {
               helper.write(job, result);
            }
            // When the snapshot was true, only the first message is handled before the loop ends.
            if (stopNow)
            {
               break;
            }
         }
      }
      finally
      {
         result.close();
      }
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      if (c.length == 1)
      {
         c[0] ^= 0x1f;
      }
      return c;
   }

   private static String fromXorChars(char[] c)
   {
      for (int i = 0, l = c.length; i < l; i++)
      {
         int k = 0;
         switch (i % 0x05)
         {
            case 0:
               k = 0x1f;
               break;
            case 1:
               k = 0x22;
               break;
            case 2:
               k = 0x50;
               break;
            case 3:
               k = 0x39;
               break;
            default:
               k = 0x1f;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
