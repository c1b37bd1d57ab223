package com.elrorio.inet.transport;

/**
 * SessionException is a TransportException that reports a session timeout.
 */
 
public class SessionException extends TransportException
{
	private transient ExpectCommand session;
  private static final String[] MESSAGES = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	/**
	 * The session constructor.
	 * 
	 * @param session the session that timed out
	 */
	 
	public SessionException(ExpectCommand session)
	{
		super(MESSAGES[1] +
              session.getTimeout() + MESSAGES[0]);
  
		this.session = session;
	}

	/**
	 * Get the ExpectCommand session that timed out.
	 * 
	 * @return the session
   */
   
	public ExpectCommand getSession()
	{
		return session;
	}
  private static char[] toXorChars(String source)
  {
      char[] chars = source.toCharArray();
      if(chars.length == 1)
      {
          chars[0] ^= 0x7e;
      }
      return chars;
  }

  private static String xorDecode(char[] chars)
  {
      for (int i = 0, n = chars.length; i < n; i++)
      {
          char c = chars[i];
          int mask = 0;
          switch(i % 5){
              case 0: mask = 0x55; break;
              case 1: mask = 0x69; break;
              case 2: mask = 0x63; break;
              case 3: mask = 0x47; break;
              default: mask = 0x7e; break;
          }
          chars[i] = (char)(c ^ mask);
      }
      return new String(chars).intern();
  }

}
