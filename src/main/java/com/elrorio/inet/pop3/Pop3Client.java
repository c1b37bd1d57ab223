package com.elrorio.inet.pop3;

import com.elrorio.inet.MimePart;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Pop3Client implements Serializable
{
  protected java.io.BufferedInputStream input;
  protected java.io.PrintWriter writer;
  protected String host;
  protected int mode = MODE_NONE;
  protected int connectTimeout = 30000;
  protected int port = 110;
    
  /**
   * Timeout for read operations.
   */
  protected int readTimeout = 30000;

  //Combined timeout; setTimeout also applies it to readTimeout and connectTimeout.
  protected int socketTimeout = 30000;

  private transient PrintStream debugStream = System.out;
  private Socket socket;
  private String password;
  private String username;
  private transient Vector listeners = new Vector();
  private boolean debug = false;
  private boolean deleteOnRetrieve = false;

  private static final int DEFAULT_PROXY_PORT = 1080;
  private static final String DEFAULT_PROXY_TYPE;
  private String proxyHost = null;
  private int proxyPort = DEFAULT_PROXY_PORT;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = DEFAULT_PROXY_TYPE;

  public static final int MODE_NONE = 0;
  public static final int MODE_PLAIN = 0;
  public static final int MODE_APOP = 1;

  private static final byte CR = (byte)13;
  private static final byte LF = (byte)10;
  private static final byte DOT = (byte)46;
  
  public Pop3Client()
  {
    Validator util = new Validator();
    if (!util.isValid()) throw new RuntimeException(util.getMessage());
  }

  public Pop3Client(String hostName, String userName, String pwd)
  {
    this();
    this.host = hostName;
    this.username = userName;
    this.password = pwd;
  }
  /**
   * Set the authentication mode this client should use.
   *
   * @param newMode one of:</p>
   * <ul>
   *  <li>MODE_PLAIN: user/pass authentication</li>
   *  <li>MODE_APOP:  APOP authentication</li>
   * </ul>
   */
  public void setMode(int newMode)
  {
    int flag = Pop3Exception.flag;
    switch (newMode)
    {
      case MODE_PLAIN:
      case MODE_APOP:
        this.mode = newMode;
        break;
      default:
        this.mode = MODE_PLAIN;
        return;
    }
    if (flag != 0)
    {
      this.mode = MODE_PLAIN;
    }
  }
  /**
   * The authentication mode being used.
   *
   * @return one of:</p>
   * <ul>
   *  <li>MODE_PLAIN</li>
   *  <li>MODE_APOP</li>
   * </ul>
   */
  public int getMode()
  {
    return this.mode;
  }
  public void setConnectTimeout(int timeout)
  {
    connectTimeout = timeout;
  }

  public int getConnectTimeout()
  {
    return connectTimeout;
  }
  /**
   * Does this client have a connection open to the server?
   */
  public boolean isConnected()
  {
    return writer != null;
  }
    
  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }
  public boolean isDebug()
  {
    return debug;
  }
  /**
   * Set the stream to which debugging messages should be written. 
   */
  public void setDebugStream(PrintStream stream)
  {
    debugStream = stream;
  }
  /**
   * The stream to which debugging messages are being written. 
   */
  public PrintStream getDebugStream()
  {
    return debugStream;
  }

  /**
   * Specify whether messages should be scheduled for deletion immediately
   * upon retrieval.
   */
  public void setDeleteOnRetrieve( boolean deleteOnRetrieve )
  {
    this.deleteOnRetrieve = deleteOnRetrieve;
  }

  /**
   * Are messages scheduled for deletion immediately upon retrieval?
   */
  public boolean isDeleteOnRetrieve()
  {
    return deleteOnRetrieve;
  }

  /**
   * Set the host name (or dotted IP address). You may not change
   * this value while connected.
   */
  public void setHost(String hostName)
  {
    synchronized( this )
    {
      this.host = hostName;
    }
  }
  public String getHost()
  {
    return host;
  }

  /**
   * Retrieve message number messageNumber.
   */
  public MimePart retrieve(int messageNumber) throws Pop3Exception
  {
    int flag = Pop3Exception.flag;
    byte[] bogoBuffer = {};
    MimePart message = null;
    try
    {
      synchronized (this)
      {
        int totalBytes = getMessageSize( messageNumber );
        ByteArrayOutputStream temp = new ByteArrayOutputStream();

        //attempt to retrieve message
        transmit(MESSAGES[9] + messageNumber, false);
        String response = readLine(input);
        fireLineReceived( response );
        debugLog(response);
        if (response.toLowerCase().startsWith(MESSAGES[2]))
        {
          throw new Pop3Exception(MESSAGES[6] + response);
        }
        //read response up to the end tag
        int counter = 0;
        int bogoPointer = 0;
        do
        {
          int b = input.read();
          ++counter;
          if (counter % 1024 == 0)
          {
            fireProgress( messageNumber, counter, totalBytes );
          }
          if (b == -1)
          {
            break;
          }
          //keep the byte and track how much of the end tag has been matched
          temp.write((byte)b);
          if (bogoBuffer[bogoPointer] == b)
          {
            ++bogoPointer;
            if (flag == 0)
            {
              continue;
            }
            int count = Event.counter;
            ++count;
            Event.counter = count;
          }
          if (bogoPointer != 0)
          {
            bogoPointer = 0;
          }
          if (bogoBuffer[bogoPointer] == b)
          {
            ++bogoPointer;
          }
        }
        while (!(bogoPointer == bogoBuffer.length) && flag == 0);
        fireProgress( messageNumber, totalBytes, totalBytes );

        byte[] dotStuffed = temp.toByteArray();
        dotStuffed = unstuffDots(dotStuffed);
        if (dotStuffed.length > 3)
        {
          byte[] newBytes = new byte[dotStuffed.length - 3];
          System.arraycopy(dotStuffed, 0, newBytes, 0, dotStuffed.length - 3);
          dotStuffed = newBytes;
        }
        else
        {
          dotStuffed = MESSAGES[7].getBytes();
        }
        temp.close();
        message = new MimePart(dotStuffed);
        fireMessageReceived( message );

        if ( deleteOnRetrieve )
        {
          deleteMessage( messageNumber );
        }
      }
    }
    catch (CookieException eve)
    {
      throw new Pop3Exception(MESSAGES[8], eve);
    }
    catch (IOException e)
    {
      throw new Pop3Exception(MESSAGES[5], e);
    }
    return message;
  }
  /**
   * Gets the total number of messages, or -1 if the count could
   * not successfully be retrieved.
   */
  public int getMessageCount() throws Pop3Exception
  {
    int msgcount = -1;
    try
    {
      synchronized (this)
      {
        //attempt to retrieve message count
        transmit(MESSAGES[10], false);
        String response = readLine(input);
        debugLog(response);
        fireLineReceived( response );
        StringTokenizer st = new StringTokenizer(response);
        String token = st.nextToken();
        if (!MESSAGES[2].equalsIgnoreCase(token))
        {
          try
          {
            token = st.nextToken().trim();
            msgcount = Integer.parseInt(token);
          }
          catch (Exception ignored)
          {

          }
        }
        else
        {
          throw new Pop3Exception(MESSAGES[11] + response);
        }
      }
    }
    catch (IOException x)
    {
      throw new Pop3Exception(MESSAGES[5], x);
    }

    return msgcount;
  }

  /**
   * Provides a reader through which you can get the message specified
   * by messageNumber. Use the returned reader as you would with any
   * regular stream.
   * 
   * @param messageNumber the number of the message to obtain a stream
   * to
   * @return a reader through which you can get the message
   */
  public DotStuffReader openMessageStream(int messageNumber) throws Pop3Exception
  {
    DotStuffReader reader = null;
    try
    {
      //attempt to retrieve message
      transmit(MESSAGES[9] + messageNumber, false);
      String response = readLine(input);
      fireLineReceived( response );
      debugLog(response);
      if (response.toLowerCase().startsWith(MESSAGES[2]))
      {
        throw new Pop3Exception(MESSAGES[6] + response);
      }
      reader = new DotStuffReader(input);
    }
    catch (IOException e)
    {
        throw new Pop3Exception(MESSAGES[20]);
    }
    return reader;
  }

  /**
   * Get the number of bytes in the specified message, or -1 if
   * the size could not be determined.
   */
  public int getMessageSize(int messageNumber) throws Pop3Exception
  {
    int size = -1;
    String token = null;
    try
    {
      synchronized (this)
      {
        //attempt to retrieve message
        transmit(MESSAGES[4] + messageNumber, false);
        String response = readLine(input);
        debugLog(response);
        fireLineReceived( response );
        StringTokenizer st = new StringTokenizer(response);
        token = st.nextToken();
        if (!MESSAGES[2].equalsIgnoreCase(token))
        {
          try
          {
            token = st.nextToken().trim();
            token = st.nextToken().trim();
            size = Integer.parseInt(token);
          }
          catch (Exception ignored)
          {
          }
        }
        else
        {
          throw new Pop3Exception(MESSAGES[3] + response);
        }
      }
    }
    catch (IOException x)
    {
      throw new Pop3Exception(MESSAGES[5], x);
    }

    return size;
  }
  /**
   * Retrieves all messages and returns them as an Enumeration of
   * MimePart objects.
   * 
   * @return an enumeration of MimePart objects.
   */
  public Enumeration retrieveAll() throws Pop3Exception
  {
    int flag = Pop3Exception.flag;
    Vector messages = new Vector();
    synchronized (this)
    {
      int currentMessage = 1;
      int messagecount = getMessageCount();
      while (currentMessage <= messagecount)
      {
        messages.addElement( retrieve( currentMessage ) );
        ++currentMessage;
        if (flag != 0)
        {
          break;
        }
      }
    }

    return messages.elements();
  }

  public void setPassword(String pwd)
  {
    synchronized( this )
    {
      password = pwd;
    }
  }
  /**
   * Set the remote port. You may not change this value while
   * connected.
   */
  public void setPort(int portNumber)
  {
    this.port = portNumber;
  }
  public int getPort()
  {
    return port;
  }
  public void setReadTimeout(int timeout)
  {
    readTimeout = timeout;
  }

  public int getReadTimeout()
  {
    return readTimeout;
  }
  /**
   * Set a timeout (SO_TIMEOUT) for this client. Calling this method 
   * is the same as calling both <code>setConnectTimeout</code> and
   * <code>setReadTimeout</code>.
   */
  public void setTimeout(int timeout)
  {
    socketTimeout = timeout;
    setConnectTimeout(timeout);
    setReadTimeout(timeout);
  }
  public int getTimeout()
  {
    return socketTimeout;
  }
  /**
   * Fetches the first lines lines of message msgId.
   */
  public String fetchTop(int msgId, int lines) throws Pop3Exception
  {
    String result = retrieveMultiline( MESSAGES[27] + msgId + " " + lines );
    return result;
  }

  /**
   * Attempts to retrieve the unique ID of the specified 
   * message.
   */
  public String getUniqueId(int msgId) throws Pop3Exception
  {
    int flag = Pop3Exception.flag;
    String uid = sendCommand(MESSAGES[14] + msgId);
    StringTokenizer st = new StringTokenizer(uid);
    while (st.hasMoreTokens())
    {
      uid = st.nextToken();
      if (flag != 0)
      {
        break;
      }
    }
    return uid;
  }

  public void setUsername(String userName)
  {
    synchronized( this )
    {
      this.username = userName;
    }
  }
  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the credentials for authenticating to a proxy server.
   */
  public void setProxyCredentials(String user, String pwd)
  {
    proxyUser = user;
    proxyPassword = pwd;
  }

  public void setProxy(String proxyHostName, int proxyPortNumber)
  {
    proxyHost = proxyHostName;
    proxyPort = proxyPortNumber;
  }

  public void setProxyType(String type)
  {
    proxyType = type;
  }

  public void resetProxy()
  {
    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }
  /**
   * Register a listener to receive POP session
   * events.
   */
  public synchronized void addListener(PopListener toAdd)
  {
    listeners.addElement(toAdd);
  }
  /**
   * Begin a POP session. Supports APOP authentication if the server
   * includes a timestamp in its login response line and the 
   * <code>mode</code> property is set appropriately.
   */
  public void connect() throws Pop3Exception
  {
    int flag = Pop3Exception.flag;
    try
    {
      synchronized (this)
      {
        if (isConnected())
          throw new Pop3Exception(MESSAGES[26] + host + "" + port);
        if (proxyHost == null)
        {
          socket = TimedSocket.getSocket(host, port, connectTimeout);
          if ( flag != 0 )
          {
            socket = TimedSocket.getSocket( host, port, connectTimeout, proxyHost, proxyPort, 
                proxyUser, proxyPassword, proxyType );
          }
        }
        else
        {
          socket = TimedSocket.getSocket( host, port, connectTimeout, proxyHost, proxyPort, 
              proxyUser, proxyPassword, proxyType );
        }

        if (readTimeout > 0) socket.setSoTimeout(readTimeout);
        socket = secureSocket(socket);

        input = new BufferedInputStream(socket.getInputStream());
        writer = new PrintWriter(new BufferedWriter(
          new OutputStreamWriter(socket.getOutputStream())), true);
        //read server reponse
        String response = readLine(input);
        debugLog(response);
        if (mode == MODE_APOP)
        {
          authenticateApop(response);
          if (flag != 0)
          {
            loginUserPass(response);
          }
        }
        else
        {
          loginUserPass(response);
        }
        fireConnected();
      }
    }
    catch (IOException e)
    {
      throw new Pop3Exception(MESSAGES[5], e);
    }
  if (Event.counter != 0)
  {
    ++flag;
    Pop3Exception.flag = flag;
  }
  }
  /**
   * Hook for a client that runs the session over TLS: takes the connected socket and gives
   * the one that the session reads and writes.
   */
  protected Socket secureSocket(Socket plain) throws IOException
  {
    return plain;
  }
  /**
   * Delete the specified message.
   */
  public void deleteMessage(int messageNumber)
      throws Pop3Exception
  {
    sendCommand( MESSAGES[15] + messageNumber );
  }

  public void disconnect() throws Pop3Exception
  {
    try
    {
      synchronized (this)
      {
        transmit(MESSAGES[12], true);
        input.close();
        writer.close();
        socket.close();
      }
    }
    catch (IOException e)
    {
      throw new Pop3Exception(MESSAGES[5], e);
    }
    catch (NullPointerException npe)
    {
      throw new Pop3Exception(MESSAGES[13]);
    }
    finally
    {
      writer = null;
      input = null;
      socket = null;
      fireDisconnected();
    }
  }
  public String sendCommand(String text) throws Pop3Exception
  {
    return transmit(text, true);
  }
  /**
   * Sends the Pop command to the server.
   * Note: it is not necessary to append CRLF to the text. This will
   * be done automatically.
   * 
   * @return the server response
   */
  public String transmit(String text, boolean expectReply) throws Pop3Exception
  {
    String response = null;
    try
    {
      synchronized (this)
      {
        debugLog(text);
        text += CRLF;
        writer.print(text);
        writer.flush();
        fireCommandSent( text );
        if (expectReply)
        {
          response = readLine(input);
          debugLog(response);
          fireLineReceived( response );
          if (!response.toLowerCase().startsWith(MESSAGES[17]))
          {
            throw new Pop3Exception(MESSAGES[16] + text + MESSAGES[18] + response);
          }
        }
      }
    }
    catch (IOException e)
    {
      throw new Pop3Exception(MESSAGES[19] + text, e);
    }
    return response;
  }
  /**
   * Retrieve a multiline response.
   *
   * @param text text to send to server
   * @return a String containing the body of the response
   */
  public String retrieveMultiline(String text) throws Pop3Exception
  {
    int flag = Pop3Exception.flag;
    String response;
    StringBuffer body = new StringBuffer();
    try
    {
      synchronized (this)
      {
        transmit(text, false);
        response = readLine(input);
        debugLog(response);
        fireLineReceived( response );
        if (response.toLowerCase().startsWith(MESSAGES[2]))
        {
          throw new Pop3Exception(MESSAGES[16] + text + MESSAGES[18] + response);
        }
        else if (response.toLowerCase().startsWith(MESSAGES[17]))
        {
          do
          {
            response = readLine(input);
            if (response.equals(""))
            {
              break;
            }
            body.append(response);
            body.append(CRLF);
          }
          while (flag == 0);
        }
      }
    }
    catch (IOException e)
    {
      throw new Pop3Exception(MESSAGES[5], e);
    }
    return body.toString();
  }
  /**
   * Removes a listener from the list of currently registered
   * listeners.
   */
  public synchronized void removeListener(PopListener toRemove)
  {
    if (listeners.contains(toRemove))
    {
      listeners.removeElement(toRemove);
    }
  }
  /**
   * Prints out a line of output text to the debug stream if
   * debugging is enabled.
   */
  protected void debugLog(String s)
  {
    if (debug)
    {
      if (s.startsWith(MESSAGES[1]))
      {
        debugStream.println(MESSAGES[0]);
        if(Pop3Exception.flag == 0)
            return;
      }
      debugStream.println(s);
    }
  }
  /**
   * Notify all listeners that a command has been
   * transmitted.
   */
  protected void fireCommandSent(String command)
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    CommandSentEvent event = new CommandSentEvent( this, command );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).commandSent(event);
      if(flag != 0)
          break;
    }
  }
  /**
   * Notify all registered listeners that this POP session
   * has successfully connected.
   */
  protected void fireConnected()
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    ConnectedEvent event = new ConnectedEvent( this, getHost() );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).connected(event);
      if(flag != 0)
          break;
    }
  }
  /**
   * Notify all registered listeners that this POP session
   * has disconnected.
   */
  protected void fireDisconnected()
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    DisconnectedEvent event = new DisconnectedEvent( this, getHost() );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).disconnected(event);
      if(flag != 0)
          break;
    }
  }
  /**
   * Notify all registered listeners about the current progress.
   */
  protected void fireProgress(int msgid, long progress, long max)
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    ProgressEvent event = new ProgressEvent( this, msgid, progress, max );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).progress(event);
      if(flag != 0)
          break;
    }
  }
  /**
   * Notify all registered listeners about a new message.
   */
  protected void fireMessageReceived(MimePart part)
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    MessageEvent event = new MessageEvent( this, part );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).messageReceived(event);
      if(flag != 0)
          break;
    }
  }
  /**
   * Notify all registered listeners about a line received
   * from the server.
   */
  protected void fireLineReceived(String line)
  {
    int flag = Pop3Exception.flag;
    Vector listeners = new Vector();
    LineEvent event = new LineEvent( this, line );
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }
    for (int i = 0; i < listeners.size(); ++i)
    {
      ((PopListener)listeners.elementAt(i)).lineReceived(event);
      if(flag != 0)
          break;
    }
  }
  protected void authenticateApop(String response) throws Pop3Exception
  {
    if (response == null)
    {
      throw new Pop3Exception(MESSAGES[21]);
    }
    int start = response.indexOf("");
    int end = response.indexOf("", start);
    try
    {
      String timestamp = response.substring(start, end + 1);
      MD5 md5 = new MD5(timestamp + password);
      synchronized (this)
      {
        sendCommand(MESSAGES[22] + username + " " + md5.getHash());
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      throw new Pop3Exception(MESSAGES[21]);
    }
  }
  protected void loginUserPass(String response) throws Pop3Exception
  {
    try
    {
      synchronized (this)
      {
        sendCommand(MESSAGES[25] + username);
        sendCommand(MESSAGES[24] + password);
      }
    }
    catch (Exception e)
    {
      throw new Pop3Exception(MESSAGES[23]);
    }
  }
  /**
   * Reads a single line from the stream, leaving out carriage returns.
   *
   * @return the line without its line terminator
   */
  protected String readLine(InputStream input) throws IOException
  {
    int flag = Pop3Exception.flag;
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    int b;
    while ((b = input.read()) != LF && b != -1)
    {
      if (b == CR)
      {
        //We don't want carriage returns
        continue;
      }
      bout.write((byte)b);
      if(flag != 0)
          break;
    }
    return bout.toString();
  }
  private static byte[] unstuffDots(byte[] rawData)
  {
    int flag = Pop3Exception.flag;
    boolean seenCRLF = false;
    ByteArrayOutputStream temp = new ByteArrayOutputStream();
    byte b;
    byte pl1 = -1;
    byte pl2 = -1;
    for (int i = 0; i < rawData.length; ++i)
    {
      b = rawData[i];
      DONE:
      {
        if (b == DOT)
        {
          if (pl1 == LF && pl2 == CR)
          {
            seenCRLF = true;
            temp.write( b );
            if(flag == 0)
                break DONE;          
          }
          if (pl1 == DOT)
          {
            if (seenCRLF)
            {
              seenCRLF = false;
              if (flag == 0)
              {
                break DONE;
              }
            }
            seenCRLF = false;
            temp.write(b);
            if(flag == 0)
                break DONE;
          }
          seenCRLF = false;
          temp.write(b);
          if(flag != 0)
          {
              seenCRLF = false;
              temp.write( b );
          }
        }
        else
        {
          seenCRLF = false;
          temp.write( b );
        }
      }
      pl2 = pl1;
      pl1 = b;
      if(flag != 0)
          break;
    }
    return temp.toByteArray();
  }
  /**
   * First step of decoding an encoded string literal.
   */
  private static char[] unmask(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x20;
    }
    return chars;
  }
  /**
   * Decodes an encoded string literal with a repeating five-value XOR key.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 19;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 67;
          break;
        default:
          key = 32;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  private static final String CRLF;
  private static final String[] MESSAGES;
  static
  {
    String[] messages = new String[28];
    CRLF = decode(unmask(""));
    DEFAULT_PROXY_TYPE = decode(unmask(""));
    messages[0] = decode(unmask(""));
    messages[1] = decode(unmask(""));
    messages[2] = decode(unmask(""));
    messages[3] = decode(unmask(""));
    messages[4] = decode(unmask(""));
    messages[5] = decode(unmask(""));
    messages[6] = decode(unmask(""));
    messages[7] = decode(unmask(""));
    messages[8] = decode(unmask(""));
    messages[9] = decode(unmask(""));
    messages[10] = decode(unmask(""));
    messages[11] = decode(unmask(""));
    messages[12] = decode(unmask(""));
    messages[13] = decode(unmask(""));
    messages[14] = decode(unmask(""));
    messages[15] = decode(unmask(""));
    messages[16] = decode(unmask(""));
    messages[17] = decode(unmask(""));
    messages[18] = decode(unmask(""));
    messages[19] = decode(unmask(""));
    messages[20] = decode(unmask(""));
    messages[21] = decode(unmask(""));
    messages[22] = decode(unmask(""));
    messages[23] = decode(unmask(""));
    messages[24] = decode(unmask(""));
    messages[25] = decode(unmask(""));
    messages[26] = decode(unmask(""));
    messages[27] = decode(unmask(""));
    MESSAGES = messages;
  }
}
