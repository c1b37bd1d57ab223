/*
 * Base for one transfer over a Connection2. It holds the paths, timeout, resume flag and options
 * that subclasses check through isReady and pass to a Result. buildKey builds the key each
 * subclass gives to Result, and sendOffset sends a TimeRange before the data only when resuming.
 * stopRequested is static and public, so every transfer in the process shares it; subclasses read
 * it once at the start of transfer.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AckMessage;
import com.elrorio.inet.FileJob;
import com.elrorio.inet.TimeRange;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class AbstractTransfer
{
   /**
    * One AckMessage shared by all transfers and sent as the acknowledgement job.
    */
   protected static final FileJob ackMessage = new AckMessage();
   /**
    * Added to the session key only when resuming.
    */
   protected static final String resumeSuffix = fromXorChars(toXorChars(""));
   private static final String timeoutMessage = fromXorChars(toXorChars(""));

	protected Connection2 session;
	protected String remotePath;
	protected String localPath;
	protected int timeout;
   protected boolean resuming;
	protected TransferOptions options;
   public static boolean stopRequested;

	protected AbstractTransfer(Connection2 session)
	{
      Assert.notNull(session);
		this.session = session;
		timeout = 0;
	}

	public Connection2 getSession()
   {
		return session;
	}

	public String getRemotePath()
	{
		return remotePath;
	}

	public void setRemotePath(String remotePath)
	{
      Assert.notNull(remotePath);
		this.remotePath = remotePath;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
      Assert.isValidString(localPath);
		this.localPath = localPath;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
      // Accepts zero and positive values; zero is also what the constructor sets.
      Assert.isTrue(timeout > 0 || timeout == 0, timeoutMessage);
		this.timeout = timeout;
	}

	public boolean isResuming()
	{
		return resuming;
	}

	public void setResuming(boolean resume)
	{
		this.resuming = resume;
	}

   public TransferOptions getOptions()
	{
		return options;
	}

	public void setOptions(TransferOptions options)
	{
      Assert.notNull(options);
		this.options = options;
	}

   public boolean isReady()
	{
      // Subclasses add a check for their own source or sink; timeout and resuming are not
      // required.
      return ((remotePath != null) && (localPath != null) && (options != null));
	}

	public abstract void transfer(Protocol protocol) throws IOException;

	protected String buildKey(String name)
   {
      // With name "N", remotePath "r" and localPath "l", a non-resuming key is "Nrl" and a
      // resuming key puts the suffix after "N"; a null path is appended as "null".
      String cache = resuming ? resumeSuffix : "";
      return (name + cache + remotePath + localPath + "");
   }

	protected void sendOffset(long offset, Result result) throws IOException
   {
      if (resuming)
		{
			// Both ends of the range carry the same offset, and the reply goes through
			// checkResponse before the caller sends anything else.
			TimeRange offsetMessage = new TimeRange(offset, offset);
			result.checkResponse(result.request((FileJob)offsetMessage));
		}
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      if (c.length == 1)
      {
         c[0] ^= 0x7b;
      }
      return c;
   }

   private static String fromXorChars(char[] c)
   {
      for (int i = 0, l = c.length; i < l; i++)
      {
         int k = 0;
         // Same scheme as the other classes: a key picked by index mod 5 is XORed into each char
         // in place, and the result is interned.
         switch (i % 0x05)
         {
            case 0:
               k = 0x1b;
               break;
            case 1:
               k = 0x27;
               break;
            case 2:
               k = 0x7e;
               break;
            case 3:
               k = 0x71;
               break;
            default:
               k = 0x7b;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
