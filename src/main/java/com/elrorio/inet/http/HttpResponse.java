package com.elrorio.inet.http;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.header.MimeEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class HttpResponse extends MimeEntity implements Serializable
{
	private int size;
	
	private String name2;
	
	private static final String[] headerNames = 
	{
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	    decodeString(stringToChars("")),
	};
	
	public HttpResponse(byte[] response) throws CookieException
	{
	    super(response);
	}//HttpResponse(byte[])
	
	/* headers ***************************************************/
	
	/**
	 * Retrieves the total size of the response.
	 */
	public int getSize()
	{
	    return size;
	}//getSize()
	
	protected void setSize(int size)
	{
	    this.size = size;
	}//setSize(int)
	
	/**
	 * Retrieves the file name for the response.
	 *
	 * @return the file name or null if not set.
	 */
	public String getName()
	{
	    return name2;
	}//getName()
	
	protected void setName(String name)
	{
	    this.name2 = name;
	}//setName(String)
	
	/**
	 * Retrieves the content length of the response.
	 *
	 * @return the content length or -1 if not present.
	 */
	public int getContentLength()
	{
	    int contentLength = -1;
	    ContentHeader header = getHeader(headerNames[2]);
	    if (header != null)
	        contentLength = Integer.parseInt(header.getQuotedValue());
	    return contentLength;
	}//getContentLength()
	
	/**
	 * Retrieves the content type of the response.
	 *
	 * @return the content type or null if not present.
	 */
	@Override
	public String getContentType()
	{
	    String contentType = null;
	    ContentHeader header = getHeader(headerNames[3]);
	    if (header != null)
	        contentType = header.getQuotedValue();
	    return contentType;
	}//getContentType()
	
	/**
	 * Retrieves the "last modified" date of the response.
	 *
	 * @return the "last modified" date as a <code>Date</code> object or null if not present.
	 */
	public Date getLastModified()
	{
	    ContentHeader header = getHeader(headerNames[4]);
	    
	    if (header == null)
	    {
	        return null;
	    }//if
	    else
	    {
	        return new Date(parseDate(header.getQuotedValue()));
	    }//if-else
	}//getLastModified()
	
	/**
	 * Retrieves the date and time at which the response was generated.
	 *
	 * @return the date and time as a <code>Date</code> object or null if not present.
	 */
	public Date randomToken()
	{
	    ContentHeader header = getHeader(headerNames[1]);
	    
	    if (header == null)
	    {
	        return null;
	    }//if
	    else
	    {
	        return new Date(parseDate(header.getQuotedValue()));
	    }//if-else
	}//randomToken()
	
	/**
	 * Retrieves the expiration date and time.
	 *
	 * @return the date and time as a <code>Date</code> object or null if not present.
	 */
	public Date getExpiration()
	{
	    ContentHeader header = getHeader(headerNames[5]);
	    
	    if (header == null)
	    {
	        return null;
	    }//if
	    else
	    {
	        return new Date(parseDate(header.getQuotedValue()));
	    }//if-else
	}//getExpiration()
	
	private long parseDate(String date)
	{
	    try
	    {
	        return new SimpleDateFormat(headerNames[6]).parse(date).getTime();
	    }//try
	    catch (Throwable e)
	    {
	        //can't parse date
	        return -1;
	    }//try-catch
	}//parseDate(String)
	
	public Enumeration getCookies() throws CookieException
	{
	    Vector cookies = new Vector();
	    
	    boolean flag = HttpException.flag;
	    
	    int lcv = 0;
	    
	    //cycle through headers and parse each matching one as a cookie
	    while (lcv < headers.size())
	    {
	        ContentHeader header = (ContentHeader)headers.elementAt(lcv);
	        header.setFoldingEnabled(false);
	        if (header.getName().equalsIgnoreCase(headerNames[0]))
	        {
	            SetCookie cookie = new SetCookie();
	            cookie.parseBytes(header.toString().getBytes());
	            cookies.addElement(cookie);
	        }//if
	        lcv++;
	        
	        if (flag)
	        	break;
	    }//while
	    
	    
	    return cookies.elements();
	    
	    
	}//getCookies()
	
	private static char[] stringToChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 82;
		}
		return chars;
	}
	
	private static String decodeString(char[] string) {
		int len = string.length;
		int i = 0;
		while (true) {
			int oldLen = len;
			int newLen = i;
			if (oldLen > newLen) {
				int index = i;
				char ch = string[index];
				int n = -1;
				int magic = i % 5;
				switch (magic) {
				case 0: {
					n = 68;
					break;
				}
				case 1: {
					n = 27;
					break;
				}
				case 2: {
					n = 123;
					break;
				}
				case 3: {
					n = 78;
					break;
				}
				case 4: {
					n = 82;
					break;
				}
				}
				string[index] = (char) (ch ^ (char) n);
				len = oldLen;
				i++;
				continue;
			}
			break;
		}
		String s = new String(string);
		return s.intern();
	}
};
