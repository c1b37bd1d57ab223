/*
 * Receives one file from the peer into an OutputStream. transfer opens a Result, sends an ack and
 * expects a ResourceRef header; when resuming, a TimeRange comes first and its start is stored as
 * length. It then acks, reads the number of bytes the header gives into the output, checks the
 * final reply and acks again. The Result is always closed, but the output stream is left open for
 * the caller.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ResourceRef;
import com.elrorio.inet.FileJob;
import com.elrorio.inet.TimeRange;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.OutputStream;

public final class FileDownload extends AbstractTransfer
{
   private static final String sessionName = fromXorChars(toXorChars(""));
	private OutputStream output;
	/**
	 * Set only when resuming, from the TimeRange start; otherwise it keeps its previous value,
	 * which starts at 0.
	 */
	private long length;
   private static final String[] messages = {fromXorChars(toXorChars("")),
                                             fromXorChars(toXorChars(""))};

	public FileDownload(Connection2 session)
	{
		super(session);
	}

	public OutputStream getOutput()
   {
		return output;
	}

	public void setOutput(OutputStream output)
	{
      Assert.notNull(output);
		this.output = output;
	}

	public long getLength()
   {
		return length;
	}

   public boolean isReady()
	{
      return (super.isReady() && (output != null));
	}

	public void transfer(Protocol protocol) throws IOException
   {
      // A snapshot of the shared flag taken on entry.
      boolean stopNow = stopRequested;
      // Needs both paths, the options and the output to be set.
      Assert.isValidState(isReady(), messages[1]);
      String key = buildKey(sessionName);
      Result result = new Result(protocol, key, session);
      result.setFileName(localPath);
      result.setReceiveTimeout(timeout);
      result.setOptions(options);

      try
      {
         result.send(ackMessage);
         FileJob header = result.receive();
         if (resuming)
         {
            // An exact class match, so a subclass of TimeRange is rejected as well.
            if ((header == null) || !TimeRange.class.equals(header.getClass()))
            {
               throw new IOException(messages[0]);
            }
            length = ((TimeRange)header).getStartTime();
            // Each header is acknowledged before the next receive.
            result.send(ackMessage);
            header = result.receive();
         }
         if ((header == null) || !ResourceRef.class.equals(header.getClass()))
         {
            throw new IOException(messages[0]);
         }
         result.send(ackMessage);
         // The byte count comes from the header, not from the resume length.
         result.readData(output, ((ResourceRef)header).getLength());
         header = result.receive();
         result.checkResponse(header);
         result.send(ackMessage);
      }
      finally
      {
         // Runs even when a header check throws.
         result.close();
      }
      if (stopNow)
      {
         Event.counter++;
      }
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      if (c.length == 1)
      {
         c[0] ^= 0x07;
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
               k = 0x6b;
               break;
            case 1:
               k = 0x47;
               break;
            case 2:
               k = 0x72;
               break;
            case 3:
               k = 0x42;
               break;
            default:
               k = 0x07;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
