/*
 * Stream helpers that read at most `size` bytes in blocks of up to 8192. `checksum` returns a
 * CRC32 of the bytes read. `readInto` feeds each block to a `ByteAccumulator` and returns its
 * result. `readBytes` is `readInto` with a new `MD5MessageDigest` as the accumulator. Both loops
 * stop when the stream ends or `size` reaches zero, so a short stream gives a result over fewer
 * bytes, with no error.
 */
package com.elrorio.inet;

import com.elrorio.ByteAccumulator;
import com.elrorio.MD5MessageDigest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamUtils
{
	// constants ----------------------------------------------------------
	private static final int BUFFER_SIZE = 8192;


	// static -------------------------------------------------------------
	public static long checksum( InputStream input, long size )
			throws IOException
	{
		CheckedInputStream checkedInput =
			new CheckedInputStream( input, new CRC32() );
		
		byte[] block = new byte[ BUFFER_SIZE ];
		// The first read asks for no more than `size`: with `size` 100 it asks for 100 bytes, not
		// 8192.
		long blockSize = (block.length > size) ? size : block.length;
		int bytesRead;
		
		// The read happens before the `size > 0` test, so once `size` is 0 one more read of length
		// 0 is made, returning 0, before the loop exits.
		while( ((bytesRead = checkedInput.read(block, 0, (int)blockSize)) != -1) &&
				 (size > 0) )
		{
			size -= bytesRead;
			// Shrinks the next request to the remaining count: 10000 bytes are read as 8192 and
			// then 1808.
			blockSize = (block.length > size) ? size : block.length;
		}
		
		return checkedInput.getChecksum().getValue();
	}
	
	public static byte[] readBytes( InputStream input, long size )
			throws IOException
	{
		// The result is whatever that accumulator's `result()` returns once every block has been
		// fed to it.
		return readInto( input, size, new MD5MessageDigest() );
	}
	
	public static byte[] readInto( InputStream input, long size, ByteAccumulator output )
			throws IOException
	{
		byte[] buffer = new byte[ BUFFER_SIZE ];
		
		long blockSize = (buffer.length > size) ? size : buffer.length;
		int bytesRead;
		
		while( ((bytesRead = input.read(buffer, 0, (int)blockSize)) != -1) &&
				 (size > 0) )
		{
			size -= bytesRead;
			
			// Only the bytes actually read are passed on, since a read may return fewer than were
			// asked for.
			output.update( buffer, 0, bytesRead );
			
			blockSize = (buffer.length > size) ? size : buffer.length;
		}
		
		return output.result();
	}

}
