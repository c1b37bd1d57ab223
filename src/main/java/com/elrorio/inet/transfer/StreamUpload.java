/*
 * Sends the contents of an InputStream as one file named by localPath. transfer waits for the
 * peer's first reply, sends length as the resume offset when resuming, then sends a ResourceRef
 * header with the stream's available() count. It then writes that many bytes and requests a final
 * ack. The Result is always closed; the stream is not.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ResourceRef;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the contents of an input stream.
 */
public final class StreamUpload extends AbstractTransfer
{
   private static final String sessionName = fromXorChars(toXorChars(""));
	private InputStream stream;
	/**
	 * Used only as the resume offset; the data size sent comes from available().
	 */
	private long length;
   private static final String stateMessage = fromXorChars(toXorChars(""));

	public StreamUpload(Connection2 session)
	{
		super(session);
	}

	public InputStream getStream()
	{
		return stream;
	}

	public void setStream(InputStream stream)
	{
		// No null check here; isReady reports an unset stream.
		this.stream = stream;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public boolean isReady()
	{
      return (super.isReady() && (stream != null));
	}

	public void transfer(Protocol protocol) throws IOException
   {
      boolean stopNow = stopRequested;
      Assert.isValidState(isReady(), stateMessage);
      String key = buildKey(sessionName);
      Result result = new Result(protocol, key, session);
      result.setSendTimeout(timeout);
      result.setFileName(localPath);
      result.setOptions(options);

      try
      {
         result.checkResponse(result.receive());
         sendOffset(length, result);
         // The header and the write both use the count the stream reports at this moment; a stream
         // reporting 0 sends an empty file even if more data would follow.
         long dataLength = stream.available();
         ResourceRef fileHeader = new ResourceRef(localPath, dataLength);
         result.checkResponse(result.request(fileHeader));
         result.writeData(stream, dataLength);
         // Requests an ack after the data and checks it, so the transfer succeeds only once the
         // peer has confirmed the data.
         result.checkResponse(result.request(ackMessage));
      }
      finally
      {
         result.close();
      }
	   if (Event.counter != 0)
	   {
	      stopRequested = !stopNow;
	   }
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      if (c.length == 1)
      {
         c[0] ^= 0x30;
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
               k = 0x3e;
               break;
            case 1:
               k = 0x6e;
               break;
            case 2:
               k = 0x0e;
               break;
            case 3:
               k = 0x56;
               break;
            default:
               k = 0x30;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
