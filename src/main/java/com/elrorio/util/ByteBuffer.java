package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * A Class used for storing bytes in a byte array whose size
 * is dynamically increased as more bytes are added.
 */
public class ByteBuffer
{

	/**
	 * The initial size of the byte buffer which is shared
	 * by all instances of this class.  Once it is set, any
	 * other ByteBuffers created later will default to the
	 * new size.
	 */
	private static int alloc = 8096;

	/**
	 * The internal byte array
	 */
	private byte[] buf;

	/**
	 * The current size of the buffer.
	 */
	private int bytes = 0;


	/**
	 * Creates a new empty ByteBuffer
	 */
	public ByteBuffer()
	{
		this(alloc);
	}


	/**
	 * Creates a new empty ByteBuffer with the specified
	 * initial size.
	 *
	 * @param bufferSize the initial size of the buffer
	 */
	public ByteBuffer(int bufferSize)
	{
		alloc = bufferSize;
		buf = new byte[alloc];
	}


	/**
	 * Creates a new ByteBuffer using provided byte array for
	 * storage.
	 *
	 * @param b the new bytes to store in this buffer
	 */
	public ByteBuffer(byte[] b)
	{
		buf = b;
		bytes += b.length;
	}


	/**
	 * Appends the contents of the specified byte buffer to
	 * the current byte buffer.
	 *
	 * @param obj the byte buffer object to append
	 */
	public void append(ByteBuffer obj)
	{
		append(obj.toByteArray());
	}


	/**
	 * Appends the specified byte array to the current
	 * byte buffer.
	 *
	 * @param bites the bytes to append
	 * @param start the index of where to begin appending bites
	 * @param len the number of bytes to append
	 */
	public void append(byte[] bites, int start, int len)
	{
		if (bites != null) {
			expand(bytes + len);  // make more room
			for (int i = 0; i < len; i++) {
				buf[bytes++] = bites[start + i];
			}
		}
	}


	/**
	 * Appends the specified byte array to the current
	 * byte buffer.
	 *
	 * @param b the bytes to append
	 */
	public void append(byte[] b)
	{
		if (b != null) {
			append(b, 0, b.length);
		}
	}


	/**
	 * Appends the specified byte to the current buffer.
	 *
	 * @param b the byte to append
	 */
	public void append(byte b)
	{
		byte bites[] = new byte[1];
		bites[0] = b;

		append(bites, 0, bites.length);
	}


	/**
	 * Appends the specified String to the current byte buffer.
	 *
	 * @param s the String to append
	 * @param encoding the name of the character encoding to use, default is use the default characterencoding.
	 */
	public void append(String s, String encoding)
		throws UnsupportedEncodingException
	{
		byte b[] = null;

		if (s != null) {
			if (encoding != null) {
				b = s.getBytes(encoding);
			} else {
				b = s.getBytes();
			}
			append(b);
		}
	}


	/**
	 * Appends the specified character array to the current
	 * byte buffer.
	 *
	 * @param c the characters to append to the buffer
	 */
	public void append(char[] c)
	{
		for (int i = 0; i < c.length; i++) {
			append(c[i]);
		}
	}


	/**
	 * Appends the specified character to the current buffer.
	 *
	 * @param c the character to append
	 */
	public void append(char c)
	{
		append((byte)c);
	}


	/**
	 * Expands the interal byte array if required.  This occurs
	 * when the specified new size is larger than the current
	 * buffer size.
	 *
	 * @param size the requested byte array size
	 */
	private void expand(int size)
	{
		if (size > buf.length) {  // all existing bytes don't fit
			byte[] bites = new byte[(int)(size * 1.1)];
			System.arraycopy(buf, 0, bites, 0, bytes);
			buf = bites;
		}
	}


	/**
	 * Returns a byte array containing the contents
	 * of this ByteBuffer.  The byte array is truncated
	 * to the exact size of the buffer.
	 *
	 * @return byte array containing the contents of this buffer
	 */
	public byte[] toByteArray()
	{
		byte bites[] = new byte[bytes];  // exact size
		System.arraycopy(buf, 0, bites, 0, bytes);  // copy contents
		return bites;
	}


	/**
	 * Returns a String representation of the contents of
	 * this byte buffer using the default character encoding.
	 *
	 * @return a String representation of this byte buffer
	 */
	public String toString()
	{
		return new String(buf, 0, bytes);
	}


	/**
	 * Returns a String representation of the contents of this byte
	 * buffer using the specified character encoding.
	 *
	 * @param encoding the name of the character encoding to use
	 *
	 * @return the String representation of this byte buffer
	 */
	public String toString(String encoding)
		throws UnsupportedEncodingException
	{
		return new String(buf, 0, bytes, encoding);
	}


	/**
	 * Returns the current size of the buffer.
	 *
	 * @return the number of bytes in this buffer
	 */
	public int length()
	{
		return bytes;
	}


	/**
	 * Returns the byte buffer in the specified range.
	 *
	 * @param start the beginning index, inclusive
	 * @param end the ending index, exclusive
	 *
	 * @return the byte buffer in the specified range
	 */
	public ByteBuffer getBuffer(int start, int end)
	{
		int length = end - start;

		try {
			byte[] bites = new byte[length];
			System.arraycopy(buf, start, bites, 0, length);
			return new ByteBuffer(bites);
		} catch (Exception x) {
			// ignore
		}

		return new ByteBuffer();
	}


	/**
	 * Returns the byte buffer in the specified range.
	 *
	 * @param start the beginning index, inclusive
	 *
	 * @return the byte buffer in the specified range
	 */
	public ByteBuffer getBuffer(int start)
	{
		return getBuffer(start, bytes);
	}


	/**
	 * Searches for the first occurence of the specified byte
	 * starting at the specified index.
	 *
	 * @param tok the byte to search for
	 * @param start the index to begin the search at
	 *
	 * @return the index of the byte or -1 if not found
	 */
	public int indexOf(byte tok, int start)
	{
		byte[] token = new byte[1];
		token[0] = tok;

		return indexOf(token, start);
	}


	/**
	 * Searches for the first occurence of the specified byte
	 * starting at the beginning of the buffer.
	 *
	 * @param tok the byte to search for
	 *
	 * @return the index of the byte or -1 if not found
	 */
	public int indexOf(byte tok)
	{
		return indexOf(tok, 0);
	}


	/**
	 * Searches for the first occurence of the specified byte
	 * array starting at the specified index.
	 *
	 * @param tokens the bytes to search for
	 * @param start the index to begin the search at
	 *
	 * @return the index of the bytes or -1 if not found
	 */
	public synchronized int indexOf(byte[] tokens, int start)
	{
		int bite, index = -1, j = 0, i = start;

		while (i < bytes) {
			bite = buf[i];

			if (tokens[j] == bite) {
				j++;
			} else {
				if (j != 0) {
					i -= j;  // resume just after the start of the partial match
					j = 0;   // reset the counter
				} else if (tokens[j] == bite) { j++; }
			}

			// success! all tokens match
			if (j == tokens.length) {
				index = i - tokens.length + 1;
				break;
			}

			i++;  // increment the buffer index
		}

		return index;
	}


	/**
	 * Searches for the first occurence of the specified byte
	 * array starting at the beginning of this buffer.
	 *
	 * @param tokens the bytes to search for
	 *
	 * @return the index of the bytes or -1 if not found
	 */
	public int indexOf(byte[] tokens)
	{
		return indexOf(tokens, 0);
	}


	/**
	 * Searches for the first occurence of the specified String
	 * starting at the specified index.
	 *
	 * @param str the characters to search for
	 * @param encoding the name of the character encoding
	 * @param start the index to begin the search at
	 *
	 * @return the index of the bytes or -1 if not found
	 */
	public int indexOf(String str, String encoding, int start)
		throws UnsupportedEncodingException
	{
		return indexOf(str.getBytes(encoding), start);
	}

	/**
	 * Searches this buffer for the specified bytes.
	 * @param tokens the bytes to search for
	 * @param allMustExist if true the bytes must occur as one sequence, otherwise any single byte suffices
	 * @return true if the search succeeded
	 */
	public boolean contains(byte[] tokens, boolean allMustExist){
		boolean result = false;

		if(!allMustExist){
			for(int i = 0; i < tokens.length; i++){
				result = indexOf(tokens[i]) != -1;
				if(result){
					break;
				}
			}
		} else {
			result = indexOf(tokens) != -1;
		}

		return result;
	}

	public boolean contains(byte[] tokens){
		return contains(tokens, false);
	}


	/**
	 * Searches for the first occurence of the specified String
	 * starting at the beginning of this buffer.
	 *
	 * @param str the characters to search for
	 * @param encoding the name of the character encoding to use
	 *
	 * @return the index of the bytes or -1 if not found
	 */
	public int indexOf(String str, String encoding)		throws UnsupportedEncodingException
	{
		return indexOf(str, encoding, 0);
	}


	/**
	 * Tests if this buffer begins with the specified String.
	 *
	 * @param str the prefix
	 * @param encoding the name of the character encoding to use
	 *
	 * @return true if the buffer begins with the String
	 */
	public boolean startsWith(String str, String encoding)
		throws UnsupportedEncodingException
	{
		return toString(encoding).startsWith(str);
	}


	/**
	 * Tests if this buffer ends with the specified suffix.
	 *
	 * @param str the suffix
	 * @param encoding the name of the character encoding to use
	 *
	 * @return true if the buffer ends with the String
	 */
	public boolean endsWith(String str, String encoding)
		throws UnsupportedEncodingException
	{
		return toString(encoding).endsWith(str);
	}


	/**
	 * Returns true if the contents of this buffer, decoded with the
	 * specified encoding, equal the specified String.
	 *
	 * @param str the String
	 * @param encoding the name of the character encoding to use
	 *
	 * @return true if the decoded buffer equals the String else false
	 */
	public boolean equals(String str, String encoding)
		throws UnsupportedEncodingException
	{
		return toString(encoding).equals(str);
	}


	/**
	 * Returns true if this buffer contains the same contents
	 * of the specified buffer.  False is returned if the two
	 * buffers are not of the same size.
	 *
	 * @param obj the buffer to compare against
	 *
	 * @return true if the contents and length of this buffer
	 * are the same as the specified buffer.
	 *
	 */
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if (obj instanceof ByteBuffer) {
			byte[] bites1 = ((ByteBuffer)obj).toByteArray();
			byte[] bites2 = this.toByteArray();

			// don't even bother checking if the sizes are not the same
			if (bites1.length != bites2.length) {
				return false;
			}

			equals = true;
			for (int i = 0; i < bites1.length; i++) {
				if (bites1[i] != bites2[i]) {
					equals = false;
					break;
				}
			}
		}

		return equals;
	}

}
