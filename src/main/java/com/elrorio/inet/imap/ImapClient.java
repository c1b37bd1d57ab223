package com.elrorio.inet.imap;

import com.elrorio.inet.MimePart;
import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ImapClient implements the IMAP protocol.
 * ImapClient can connect or disconnect from a server, get a list of
 * mail folders, select a folder and fetch messages from a server.
 * To use ImapClient, set the host, username and password and call
 * connect().  Once connected, call selectFolder() to choose a folder.
 * The client can then fetch one or more messages from the selected folder.
 * When finished, call disconnect().  Events are fired as messages are
 * received and sent from the server.  ImapClient supports authentication
 * via PLAIN and CRAM-MD5.
 *
 * <pre>
 *
 * ImapClient imap = new ImapClient();
 * imap.setHost(hostname);
 * imap.setUsername(username);
 * imap.setPassword(password);
 * imap.setTimeout(20000);
 * imap.setDefaultTimeout(30000);
 * try {
 *     imap.connect();
 * }
 * catch (ImapException e) {
 *     // Could not connect
 * }
 * Enumeration folders = null;
 * try {
 *       // Get folder names
 *       folders = imap.listFolders("", "");
 *       // Select this folder
 *       imap.selectFolder("INBOX");
 *       // Delete all messages
 *       imap.deleteMessages(1, imap.getMessageCount());
 *       // Expunges the messages
 *       imap.expunge();
 * }
 * catch (ImapException e) {
 *       // Some error has occurred here
 * }
 *
 * Enumeration messages = null;
 * try {
 *       // Get all messages, place in an enumeration.
 *       messages = imap.fetchAllMessages();
 * }
 * catch (ImapException e) {
 *     // Some error has occurred here
 * }
 * while (messages.hasMoreElements()) {
 *     // Fetch all messages as MimePart objects
 *     MimePart part = (MimePart)messages.nextElement();
 * }
 *
 * try {
 *     imap.disconnect();
 * }
 * catch (ImapException e) {
 *     // Some error has occurred here
 * }
 *
 * </pre>
 *
 */
public class ImapClient implements Serializable {

  /**
   * The input stream to the server
   */
  protected transient BufferedInputStream input;

  /**
   * The output stream to the server
   */
  protected transient BufferedOutputStream output;

  /**
   * The vector of registered listeners
   */
  protected transient Vector listeners = new Vector();

  /**
   * The directory last selected by selectFolder()
   */
  protected String selectedFolder = "";

  /**
   * The IMAP host name
   */
  protected String host = "";
  /**
   * The IMAP user password
   */
  protected String password = "";
  /**
   * The IMAP user name
   */
  protected String username = "";

  /**
   * The authentication method ({@link #AUTH_PLAIN} or {@link #AUTH_CRAM_MD5})
   */
  protected int authMode = AUTH_PLAIN;
  /**
   * The timeout value for TCP socket connections
   */
  protected int timeout = 30000;
  /**
   * The port to connect to
   */
  protected int port = 143;
  /**
   * The socket read timeout
   */
  protected int readTimeout = 30000;
  /**
   * The default timeout
   */
  protected int defaultTimeout = 30000;

  /**
   * The stream where debugging info is written
   */
  private transient PrintStream debugStream = System.out;

  /**
   * The TimedSocket used as the connection
   */
  private transient Socket socket;

  /**
   * 'true' if debugging information should be written to the debug stream
   */
  private boolean debug = false;
  /**
   * 'true' if messages should be deleted from the server after they are fetched
   */
  private boolean deleteAfterFetch;

  /**
   * The counter that provides IMAP tag numbers (prefixed to commands)
   */
  private int tagCounter = 0;

  /**
   * The default proxy port (1080)
   */
  private static final int DEFAULT_PROXY_PORT = 1080;
  /**
   * The default proxy type
   */
  private static final String DEFAULT_PROXY_TYPE;
  /**
   * The proxy host name (if a proxy is in use)
   */
  private String proxyHost = null;
  /**
   * The proxy port (if a proxy is in use)
   */
  private int proxyPort = DEFAULT_PROXY_PORT;
  /**
   * The proxy username (if a proxy is in use)
   */
  private String proxyUsername = null;
  /**
   * The proxy password (if a proxy is in use)
   */
  private String proxyPassword = null;

  /**
   * The proxy type
   */
  private String proxyType = DEFAULT_PROXY_TYPE;
  /**
   * The ASCII carriage return character
   */
  private static final byte CARRIAGE_RETURN = 13;
  /**
   * The ASCII line feed character
   */
  private static final byte LINE_FEED = 10;

  /**
   * Plain authentication.  This is the default.
   */
  public static final int AUTH_PLAIN = 0;
  /**
   * Cram-MD5 authentication
   */
  public static final int AUTH_CRAM_MD5 = 1;

  /**
   * The constant for no section specifier for a message
   */
  public static final int SECTION_NONE = 0;
  /**
   * The constant for a message header section specifier
   */
  public static final int SECTION_HEADER = 1;
  /**
   * The constant for a message text section specifier
   */
  public static final int SECTION_TEXT = 2;

  /**
   * The names of the section specifiers, for creating IMAP
   * commands.
   */
  private static final String[] SECTION_NAMES;

  /**
   * Constant for the message uid attribute
   */
  public static final int ATTR_UID = 0;
  /**
   * Constant for the message size attribute
   */
  public static final int ATTR_SIZE = 1;
  /**
   * Constant for the message envelope attribute
   */
  public static final int ATTR_ENVELOPE = 2;
  /**
   * Constant for the message flags attribute
   */
  public static final int ATTR_FLAGS = 3;
  /**
   * Constant for the message body attribute
   */
  public static final int ATTR_BODY = 4;
  /**
   * Constant for all message attributes
   */
  public static final int ATTR_ALL = 5;

  /**
   * The names of the message attributes, for creating IMAP
   * commands.
   */
  private static final String[] ATTRIBUTE_NAMES;

  /**
   * The string which is appended to commands
   */
  private static final String LINE_TERMINATOR;

  /**
   * The strings used for commands and messages
   */
  private static final String[] MESSAGES = new String[49];

  static {
    DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
    MESSAGES[ 0] = xorDecode(toXorChars(""));
    MESSAGES[ 1] = xorDecode(toXorChars(""));
    MESSAGES[ 2] = xorDecode(toXorChars(""));
    MESSAGES[ 3] = xorDecode(toXorChars(""));
    MESSAGES[ 4] = xorDecode(toXorChars(""));
    MESSAGES[ 5] = xorDecode(toXorChars(""));
    MESSAGES[ 6] = xorDecode(toXorChars(""));
    MESSAGES[ 7] = xorDecode(toXorChars(""));
    MESSAGES[ 8] = xorDecode(toXorChars(""));
    MESSAGES[ 9] = xorDecode(toXorChars(""));
    MESSAGES[10] = xorDecode(toXorChars(""));
    MESSAGES[11] = xorDecode(toXorChars(""));
    MESSAGES[12] = xorDecode(toXorChars(""));
    MESSAGES[13] = xorDecode(toXorChars(""));
    MESSAGES[14] = xorDecode(toXorChars(""));
    MESSAGES[15] = xorDecode(toXorChars(""));
    MESSAGES[16] = xorDecode(toXorChars(""));
    MESSAGES[17] = xorDecode(toXorChars(""));
    MESSAGES[18] = xorDecode(toXorChars(""));
    MESSAGES[19] = xorDecode(toXorChars(""));
    MESSAGES[20] = xorDecode(toXorChars(""));
    MESSAGES[21] = xorDecode(toXorChars(""));
    MESSAGES[22] = xorDecode(toXorChars(""));
    MESSAGES[23] = xorDecode(toXorChars(""));
    MESSAGES[24] = xorDecode(toXorChars(""));
    MESSAGES[25] = xorDecode(toXorChars(""));
    MESSAGES[26] = xorDecode(toXorChars(""));
    MESSAGES[27] = xorDecode(toXorChars(""));
    MESSAGES[28] = xorDecode(toXorChars(""));
    MESSAGES[29] = xorDecode(toXorChars(""));
    MESSAGES[30] = xorDecode(toXorChars(""));
    MESSAGES[31] = xorDecode(toXorChars(""));
    MESSAGES[32] = xorDecode(toXorChars(""));
    MESSAGES[33] = xorDecode(toXorChars(""));
    MESSAGES[34] = xorDecode(toXorChars(""));
    MESSAGES[35] = xorDecode(toXorChars(""));
    MESSAGES[36] = xorDecode(toXorChars(""));
    MESSAGES[37] = xorDecode(toXorChars(""));
    MESSAGES[38] = xorDecode(toXorChars(""));
    MESSAGES[39] = xorDecode(toXorChars(""));
    MESSAGES[40] = xorDecode(toXorChars(""));
    MESSAGES[41] = xorDecode(toXorChars(""));
    MESSAGES[42] = xorDecode(toXorChars(""));
    MESSAGES[43] = xorDecode(toXorChars(""));
    MESSAGES[44] = xorDecode(toXorChars(""));
    MESSAGES[45] = xorDecode(toXorChars(""));
    MESSAGES[46] = xorDecode(toXorChars(""));
    MESSAGES[47] = xorDecode(toXorChars(""));
    MESSAGES[48] = xorDecode(toXorChars(""));
    SECTION_NAMES = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    ATTRIBUTE_NAMES = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    LINE_TERMINATOR = xorDecode(toXorChars(""));
  }

  /**
   * Default constructor that initializes a new imap client;
   * used by the <code>JavaBean</code> specification
   */
  public ImapClient() {
    Validator check = new Validator();
    if (!check.isValid()) {
      throw new RuntimeException(check.getMessage());
    }
  }

  /**
   * Constructor that initializes the imap client with data
   *
   * @param host     The name of the host of the server to connect to
   * @param username The username to use for logging in
   * @param password The password to use for logging in
   */
  public ImapClient(String host, String username, String password) {
    this();
    this.host = host;
    this.username = username;
    setPassword(password);
  }

  /**
   * Sets the authentication mode (AUTH_PLAIN or AUTH_CRAM_MD5)
   */
  public void setAuthMode(int value) {
    switch(value) {
      case 1: this.authMode = value; break;
      default: this.authMode = 0; break;
      case 0: this.authMode = value;
    }
  }

  /**
   * Gets the authentication mode
   *
   * @return The authentication mode (AUTH_PLAIN or AUTH_CRAM_MD5)
   */
  public int getAuthMode() {
    return authMode;
  }

  /**
   * Set the timeout value for TCP socket connections.
   *
   * @param value The timeout in milliseconds
   */
  public void setTimeout(int value) {
    timeout = value;
  }

  /**
   * Get the timeout value for TCP socket connections.
   *
   * @return The timeout in milliseconds
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * Indicates if the client is connected to a server
   *
   * @return 'true' if the client is connected to a server
   */
  public boolean isConnected() {
    return input != null;
  }

  /**
   * 'true' if debugging information should be written to the debug stream
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   * Returns the value of the debug property
   *
   * @return The true if debugging info should be written to the debug stream
   */
  public boolean getDebug() {
    return this.debug;
  }

  /**
   * Set the stream where debugging information should be dumped.
   *
   * @param stream The debugging stream
   */
  public void setDebugStream(PrintStream stream) {
    this.debugStream = stream;
  }

  /**
   * Get the stream where debugging information should be dumped.
   *
   * @return The debugging stream
   */
  public PrintStream getDebugStream() {
    return this.debugStream;
  }

  /**
   * 'true' if messages should be deleted from the server immediately after they are read
   */
  public void setDeleteAfterFetch(boolean value) {
    deleteAfterFetch = value;
  }

  /**
   * Whether messages should be deleted from the server immediately after they are read.
   *
   * @return True if messages should be deleted from the server immediately after they are read
   */
  public boolean getDeleteAfterFetch() {
    return this.deleteAfterFetch;
  }

  /**
   * The host name of the server to connect to
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Returns the host name of the server to connect to
   *
   * @return The host name of the server to connect to
   */
  public String getHost() {
    return host;
  }

  /**
   * List subscribed folders on the server
   */
  public Enumeration listSubscriptions() throws ImapException {
    Vector v = new Vector();
    String response = sendCommand(MESSAGES[41]);
    StringTokenizer tokenizer = new StringTokenizer(response, LINE_TERMINATOR);
    while (tokenizer.hasMoreTokens()) {
      String str = tokenizer.nextToken();
      if (str != null && str.length() > 10) {
        v.addElement(str.substring(10));
      }
    }
    return v.elements();
  }

  /**
   * Gets a list of the mail folders accessible to the currently
   * logged on user.
   *
   * @return An Enumeration of the folder names(Strings)
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration listAllFolders() throws ImapException {
    return listFolders(null, null);
  }

  /**
   * Gets a list of the mail folders accessible to the currently
   * logged on user.
   *
   * @param root    The root folder for the listing
   * @param pattern The pattern to search for
   * @return An enumeration containing the names (Strings) of the
   * mail folders found
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration listFolders(String root, String pattern)
      throws ImapException {
    String line, resp;
    StringTokenizer tok;
    int j;
    Vector v = new Vector();
    if (root == null || root.length() == 0) {
      root = MESSAGES[0];
    }
    if (pattern == null || pattern.length() == 0) {
      pattern = "";
    }
    resp = sendCommand(MESSAGES[1] + root + " " + pattern);
    tok = new StringTokenizer(resp, LINE_TERMINATOR);
    while (tok.hasMoreElements()) {
      line = tok.nextToken();
      if (line.endsWith("")) {
        int endIndex = -1;
        char[] chars = line.toCharArray();
        for (j = chars.length - 2; j > 0; j--) {
          if (chars[j] == '"') {
            endIndex = j;
            break;
          }
        }
        line = line.substring(endIndex + 1, line.length() - 1);
      } else {
        line = line.substring(line.lastIndexOf(" ")).trim();
      }
      if (line.startsWith("") && line.endsWith("")) {
        line = line.substring(1, line.lastIndexOf(""));
      }
      v.addElement(line);
    }
    return v.elements();
  }

  /**
   * Fetches a message from the server's current selected folder.
   *
   * @param index The 1-based number of the message to be fetched
   * @return The retrieved message
   * @throws ImapException Thrown if an error occurs
   */
  public MimePart fetchMessage(int index) throws ImapException {
    String line;
    MimePart mp = null;
    ByteArrayOutputStream os;
    String tag;
    String command;
    synchronized (this) {
      tag = "" + tagCounter++;
      command = tag + " " + MESSAGES[15] + index + MESSAGES[14];
      try {
        if (!isConnected()) {
          throw new ImapException(MESSAGES[10]);
        }
        output.write((command+LINE_TERMINATOR).getBytes());
        output.flush();
        fireCommandSent(command);
        logLine(MESSAGES[7] + command);
        line = readLine(input);
        logLine(MESSAGES[4] + line);
        if (line.startsWith(tag + MESSAGES[6]) || line.startsWith(tag + MESSAGES[9])) {
          throw new ImapException(line);
        }
        while (!line.startsWith(MESSAGES[12] + index + MESSAGES[11])) {
          line = readLine(input);
          logLine(MESSAGES[4] + line);
        }
        int start = line.indexOf('{');
        int end = line.indexOf('}', start);
        int size = Integer.parseInt(line.substring(start + 1, end));
        os = new ByteArrayOutputStream();
        for (int i = 0; i < size; i++) {
          byte b = (byte)input.read();
          os.write(b);
          if (i != 0 && i % 1024 == 0) {
            fireProgress(index, i, size);
          }
        }
        fireProgress(index, size, size);
        mp = new MimePart(os.toByteArray());
        fireMessageReceived(mp);
        do {
          line = readLine(input);
        } while (!line.startsWith(tag + MESSAGES[13]));
        logLine(MESSAGES[4] + line);
        fireResponseReceived(line);
        if (deleteAfterFetch) {
          deleteMessage(index);
        }
      }
      catch (Exception e) {
        throw new ImapException(e.getMessage(), e);
      }
    }
    return mp;
  }

  /**
   * Gets the total number of messages in the currently selected folder
   *
   * @return The total message count of the folder at the server
   * @throws ImapException Thrown if an error occurs
   */
  public int getMessageCount() throws ImapException {
    int result = -1;
    String command = MESSAGES[3];
    String requestCommand = quoteIfNeeded(selectedFolder) + MESSAGES[2];
    synchronized (this) {
      String responseData = sendCommand(command + " " + requestCommand);
      String parenthesized = extractParenthesized(command, responseData);
      if (parenthesized != null) {
        int pos = parenthesized.indexOf(' ');
        result = Integer.parseInt(parenthesized.substring(pos + 1));
      }
      return result;
    }
  }

  /**
   * Finds data in a MIME header that has a specific name.
   *
   * @param index The 1-based number of the message to search
   * @param n The header content name to match
   * @return The desired header, or null if it was not found.
   * @throws ImapException Thrown if an error occurs
   */
  public ContentHeader findFolder(int index, String n) throws ImapException {
    ContentHeader header = null;

    if (n == null) {
      throw new ImapException(MESSAGES[37] + n);
    }

    n = n.toLowerCase();

    for (Enumeration e = fetchMessageParts(index); e.hasMoreElements();) {
      ContentHeader candidate = (ContentHeader)e.nextElement();
      if (candidate.getName().toLowerCase().equals(n)) {
        header = candidate;
        break;
      }
    }

    return header;
  }

  /**
     * Fetches part of a message and returns the headers of the
     * resulting MimePart.
     */
    public Enumeration fetchMessageParts(int index) 
        throws ImapException 
    {
        MimePart mp = null;
        String line;
        ByteArrayOutputStream os;
        synchronized(this)
        {
            String tag = ""+tagCounter++;
            String s = tag + MESSAGES[42] + index + MESSAGES[43];
            try {
                if (!isConnected()) 
                {
                    throw new ImapException(MESSAGES[10]);
                }
                output.write((s + LINE_TERMINATOR).getBytes());
                output.flush();
                fireCommandSent(s);
                logLine(MESSAGES[7] + s);

                line = readLine(input);
                logLine(MESSAGES[4] + line);
                if (line.startsWith(tag + MESSAGES[6]) || line.startsWith(tag + MESSAGES[9])) 
                {
                    throw new ImapException(line);
                }
                while (!line.startsWith(MESSAGES[12] + index + MESSAGES[11])) {
                    line = readLine(input);
                    logLine(MESSAGES[4] + line);
                }
                
                int start = line.indexOf('{');
                int end = line.indexOf('}', start);
                int size = Integer.parseInt(line.substring(start + 1, end));
                os = new ByteArrayOutputStream();
                for (int i = 0; i < size; i++) {

                    byte b = (byte)input.read();
                    os.write(b);
                }
                mp = new MimePart(os.toByteArray());
                do {
                    line = readLine(input);
                } while (!line.startsWith(tag + MESSAGES[13]));
                logLine(MESSAGES[4] + line);
                fireResponseReceived(line);
            } catch (Exception e) {
                throw new ImapException(e.getMessage(), e);
            }
            return mp.getHeaders();
        }
    }

  /**
   * Searches for message ids that fit the desired criteria.
   *
   * @param searchKey The criteria to search by.
   * @return An array of the message IDs that match the search criteria,
   * or null if none match.
   * @throws ImapException Thrown if an error occurs
   */
  public int[] searchMessageIds(String searchKey)
      throws ImapException {
    int[] result = null;
    Vector messages = new Vector();
    synchronized (this) {
      String resp = sendCommand(MESSAGES[19] + searchKey);
      int search = resp.indexOf(MESSAGES[18]);
      int end = resp.indexOf(LINE_TERMINATOR, search);
      String onlyNumbers = resp.substring(search, end);
      StringTokenizer tok = new StringTokenizer(onlyNumbers);
      tok.nextToken();
      while (tok.hasMoreTokens()) {
        messages.add(new Integer(tok.nextToken()));
      }
      if (messages.size() != 0) {
        result = new int[messages.size()];
      }
      for (int i = 0; i < messages.size(); i++) {
        result[i] = ((Integer)messages.elementAt(i)).intValue();
      }
      return result;
    }
  }

  /**
   * Fetches the info of the specified message
   *
   * @param id The 1-based ID of the message to fetch
   * @return The message info as a HeaderRule
   * @throws ImapException Thrown if an error occurs
   */
  public HeaderRule fetchMessageInfo(int id)
      throws ImapException {
    String responseData = sendCommand(MESSAGES[15] + id + MESSAGES[24]);
    MimePart msg = fetchMessage(id);
    return new HeaderRule(msg, id, responseData);
  }

  /**
   * Fetches multiple messages from the server
   *
   * @param messageIds The IDs of the messages to fetch
   * @return An enumeration of messages found (MimePart objects)
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchMessages(int[] messageIds)
      throws ImapException {
    Vector v = new Vector();
    synchronized (this) {
      if (messageIds != null) {
        for (int i = 0; i < messageIds.length; i++) {
          v.add(fetchMessage(messageIds[i]));
        }
      }
      return v.elements();
    }
  }

  /**
   * Searches for the specified messages in the selected folder.
   *
   * @param searchKey The search criteria
   * @return An enumeration with the messages matching the search criteria
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration searchMessages(String searchKey)
      throws ImapException {
    return fetchMessages(searchMessageIds(searchKey));
  }

  /**
   * Fetches all messages from the selected folder.  This function
   * can be slow for large mail folders, and may not actually be
   * what you want. An alternative method is to use fetchMessage()
   * which fetches messages one at a time.
   *
   * @return An enumeration containing all messages fetched
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchAllMessages() throws ImapException {
    Vector collection = new Vector();
    synchronized (this) {
      int mcount = getMessageCount();
      for (int i = 1; i <= mcount; i++) {
        collection.addElement(fetchMessage(i));
      }
      return collection.elements();
    }
  }

  /**
   * Fetches the info of multiple messages from the server
   *
   * @param ids The 1-based IDs of the messages to fetch
   * @return The messages infos as an enumeration of HeaderRule objects
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchMessageInfos(int[] ids)
      throws ImapException {
    Vector v = new Vector();
    synchronized (this) {
      if (ids != null) {
        for (int i = 0; i < ids.length; i++) {
          v.add(fetchMessageInfo(ids[i]));
        }
      }
      return v.elements();
    }
  }

  /**
   * Searches for the message infos fitting the search criteria.
   *
   * @param searchKey The criteria to search for
   * @return An enumeration with the message infos that match the search criteria
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration searchMessageInfos(String searchKey)
      throws ImapException {
    return fetchMessageInfos(searchMessageIds(searchKey));
  }

  /**
   * Fetches all message infos from the selected mail folder
   *
   * @return An enumeration containing the message infos
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchAllMessageInfos() throws ImapException {
    Vector collection = new Vector();
    synchronized (this) {
      int mcount = getMessageCount();
      for (int i = 1; i <= mcount; i++) {
        collection.addElement(fetchMessageInfo(i));
      }
      return collection.elements();
    }
  }

  /**
   * Returns an array of the message IDs in the selected folder.
   *
   * @return An integer array of the message IDs in the selected IMAP folder,
   * or null if none are found.
   * @throws ImapException Thrown if an error occurs
   */
  public int[] getAllMessageIds()
      throws ImapException {
    return searchMessageIds(MESSAGES[33]);
  }

  /**
   * Returns an enumeration of all the messages in the selected folder via the <code>MimePart</code> class.
   *
   * @return An enumeration of all the messages in the selected folder.
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchAllMessagesById()
      throws ImapException {
    return fetchMessages(getAllMessageIds());
  }

  /**
   * Returns an enumeration of the infos of all the messages in the selected folder using the <code>HeaderRule</code> class.
   *
   * @return An enumeration of the infos of all the messages in the selected folder.
   * @throws ImapException Thrown if an error occurs
   */
  public Enumeration fetchAllMessageInfosById()
      throws ImapException {
    return fetchMessageInfos(getAllMessageIds());
  }

  /**
   * The password associated with the account on the server
   */
  public void setPassword(String psswrd) {
    password = psswrd;
  }

  /**
   * The port to use for the connection
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Returns the port to use for the connection
   *
   * @return The port to use for the connection
   */
  public int getPort() {
    return this.port;
  }

  /**
   * Set the read timeout for socket reads.
   *
   * @param readTimeout The read timeout (milliseconds)
   */
  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  /**
   * Get the read timeout for socket reads.
   *
   * @return The read timeout (milliseconds)
   */
  public int getReadTimeout() {
    return this.readTimeout;
  }

  /**
   * Set the default timeout for socket reads. This uses {@link #setTimeout}
   * and {@link #setReadTimeout}.
   *
   * @param defaultTimeout The default timeout (milliseconds)
   */
  public void setDefaultTimeout(int defaultTimeout) {
    this.defaultTimeout = defaultTimeout;
    setTimeout(defaultTimeout);
    setReadTimeout(defaultTimeout);
  }

  /**
   * Get the default timeout for socket reads.
   *
   * @return The default timeout (milliseconds)
   */
  public int getDefaultTimeout() {
    return this.defaultTimeout;
  }

  /**
   * Gets the unique identifier (UID) of a message.
   *
   * @param index The 1-based message number
   * @return The UID of the message
   * @throws ImapException Thrown if the server gives no UID for the message
   */
  public int getUid(int index) throws ImapException {
    String attribute = ATTRIBUTE_NAMES[ATTR_UID];
    String resp = sendCommand(MESSAGES[15] + index + " (" + attribute + ")");
    StringTokenizer tokens = new StringTokenizer(resp, " ()\r\n");
    while (tokens.hasMoreTokens()) {
      if (tokens.nextToken().equalsIgnoreCase(attribute) && tokens.hasMoreTokens()) {
        return Integer.parseInt(tokens.nextToken());
      }
    }
    throw new ImapException(resp);
  }

  /**
   * Get the size of the specified message in bytes.
   *
   * @param index The 1-based message number
   * @return The size of the message in bytes
   * @throws ImapException Thrown if the message size cannot be determined
   */
  public int getMessageSize(int index) throws ImapException {
    try {
      String line = sendCommand(MESSAGES[16] + index);
      StringTokenizer tokenizer = new StringTokenizer(line);
      tokenizer.nextToken();
      tokenizer.nextToken();
      String sizeStr = tokenizer.nextToken();
      int size = Integer.parseInt(sizeStr);
      return size;
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Get the sizes of multiple messages
   *
   * @param start The 1-based first message to get the size of
   * @param end   The 1-based last message to get the size of
   * @return The sizes of the messages from start to end
   * @throws ImapException Thrown if the message sizes cannot be determined
   */
  public int[] getMessageSizes(int start, int end) throws ImapException {
    try {
      String line = sendCommand(MESSAGES[16] + start + "" + end);
      StringTokenizer tokenizer = new StringTokenizer(line);
      Vector v = new Vector();
      tokenizer.nextToken();
      tokenizer.nextToken();
      while (tokenizer.hasMoreElements()) {
        v.addElement(new Integer(tokenizer.nextToken()));
      }
      int i;
      int[] sizes = new int[v.size()];
      for (i = 0; i < v.size(); i++) {
        sizes[i] = ((Integer)v.elementAt(i)).intValue();
      }
      return sizes;
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Sets the username associated with an account on the IMAP server.
   */
  public void setUsername(String usrname) {
    username = usrname;
  }

  /**
   * Returns the retrieved username from the imap client
   *
   * @return The retrieved username from the imap client
   */
  public String getUsername() {
    return this.username;
  }

  /**
   * Registers an mail listener
   *
   * @param listener The listener to register
   */
  public synchronized void addListener(ImapListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Set the proxy credentials. Defaults are 'null'.
   *
   * @param username The proxy username
   * @param password The proxy password
   */
  public void setProxyCredentials(String username, String password) {
    this.proxyUsername = username;
    this.proxyPassword = password;
  }

  /**
   * Set the proxy. Defaults are 'null' and port 1080.
   *
   * @param hostname The proxy host name
   * @param port     The proxy host port
   */
  public void setProxy(String hostname, int port) {
    this.proxyHost = hostname;
    this.proxyPort = port;
  }

  /**
   * Set the proxy type.
   *
   * @param proxyType The proxy type
   */
  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Reset the proxy values.
   *
   * @see #setProxy
   * @see #setProxyCredentials
   * @see #setProxyType
   */
  public void resetProxy() {
    this.setProxyCredentials(null, null);
    this.setProxy(null, DEFAULT_PROXY_PORT);
    this.setProxyType(DEFAULT_PROXY_TYPE);
  }

  /**
   * Appends multiple messages to the specified IMAP folder
   *
   * @param folderName The name of the IMAP folder to append the messages
   * @param messages   The enumeration of MimePart messages to append
   * @throws ImapException Thrown if an error occurs
   */
  public void appendMessages(String folderName, Enumeration messages)
      throws ImapException {
    synchronized (this) {
      while (messages.hasMoreElements()) {
        appendMessage(folderName, (MimePart)messages.nextElement());
      }
    }
  }

  /**
   * Appends a message to the end of the specified IMAP folder.
   *
   * @param folderName The name of the IMAP folder to append the message
   * @param message    The <code>MimePart</code> to append to the folder
   * @throws ImapException Thrown if an error occurs
   */
  public void appendMessage(String folderName, MimePart message)
      throws ImapException {
    String line, tag;
    StringBuffer inCommands = new StringBuffer(); // commands from readLine()
    String quotedFolder = null;
    tag = "" + tagCounter++;
    quotedFolder = quoteIfNeeded(folderName);
    try {
      byte[] b = message.serialize();
      String command = tag + " " + MESSAGES[5] + quotedFolder + MESSAGES[8] + b.length + "";
      output.write((command+LINE_TERMINATOR).getBytes());
      output.flush();
      logLine(MESSAGES[7] + command);
      fireCommandSent(command);
      line = readLine(input);
      inCommands.append(line+LINE_TERMINATOR);
      if (line.startsWith(tag + MESSAGES[6]) || line.startsWith(tag + MESSAGES[9])) 
      {
        throw new ImapException(line);
      }
      logLine(MESSAGES[4] + line);
      output.write(b);
      output.write(LINE_TERMINATOR.getBytes());
      output.flush();
      line = readLine(input);
      inCommands.append(line+LINE_TERMINATOR);
      if (line.startsWith(tag + MESSAGES[6]) || line.startsWith(tag + MESSAGES[9]))
      {
        throw new ImapException(line);
      }
      logLine(MESSAGES[4] + line);
      fireResponseReceived(inCommands.toString());
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Connects to the server
   *
   * @throws ImapException Thrown if an error occurs
   */
  public void connect() throws ImapException {
    synchronized (this) {
      if (isConnected()) {
        throw new ImapException(MESSAGES[21] + host + "" + port);
      }
      // MAIN IF BRANCH THAT DETERMINES WHETHER TO USE A PROXY
      try {
        if (proxyHost == null) {
          socket = TimedSocket.getSocket(host, port, timeout);
        }
        else {
          socket = TimedSocket.getSocket(host, port, timeout,
              proxyHost, proxyPort,
              proxyUsername, proxyPassword, proxyType);
        }
        // END MAIN IF BRANCH 
        if (readTimeout > 0) {
          socket.setSoTimeout(readTimeout);
        }
        socket = secureSocket(socket);
        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
        fireConnected(host);
      }
      catch (UnknownHostException unknownHost) {
        throw new ImapException(MESSAGES[20] + host, unknownHost);
      }
      catch (IOException ioe) {
        throw new ImapException(ioe.toString(), ioe);
      }
      try {
        String response = readLine(input);
        logLine(MESSAGES[4] + response);
        switch (authMode) {
          case AUTH_CRAM_MD5:
            authenticate();
            break;
          default:
          case AUTH_PLAIN:
            login();
        }
        response = sendCommand(MESSAGES[23]);
        selectedFolder = MESSAGES[22];
      }
      catch (IOException e) {
        throw new ImapException(e.getMessage(), e);
      }
      catch (ImapException e) {
        try {
          socket.close();
        }
        catch (IOException ex) {
        }
        finally {
          input = null;
          output = null;
          socket = null;
        }
        throw e;
      }
    }
  }

  /**
   * Hook for a client that runs the session over TLS: takes the connected socket and gives
   * the one that the session reads and writes.
   *
   * @throws IOException Thrown if an I/O error occurs
   */
  protected Socket secureSocket(Socket plain) throws IOException {
    return plain;
  }

  /**
   * Deletes a folder from the IMAP server.
   *
   * @param folderName The name of the folder to be deleted
   * @throws ImapException Thrown if an error occurs
   */
  public void deleteFolder(String folderName) throws ImapException {
    sendCommand(MESSAGES[32] + quoteIfNeeded(folderName));
  }

  /**
   * Creates a folder on the IMAP server.
   *
   * @param folderName The name of the folder to be created
   * @throws ImapException Thrown if an error occurs
   */
  public void createFolder(String folderName) throws ImapException {
    sendCommand(MESSAGES[48] + quoteIfNeeded(folderName));
  }

  /**
   * Deletes a message
   *
   * @param index The 1-based message ID
   * @throws ImapException Thrown if an error occurs
   */
  public void deleteMessage(int index) throws ImapException {
    updateMessageFlags(index, SECTION_HEADER, ATTR_FLAGS);
  }

  /**
   * Deletes a range of messages
   *
   * @throws ImapException Thrown if an error occurs
   */
  public void deleteMessages(int start, int end) throws ImapException {
    updateMessageRangeFlags(start, end, SECTION_HEADER, ATTR_FLAGS);
  }

  /**
   * Disconnects from the IMAP server
   *
   * @throws ImapException Thrown if an error occurs
   */
  public void disconnect() throws ImapException {
    if (isConnected()) {
      try {
        sendCommand(MESSAGES[40]);
        sendCommand(MESSAGES[39]);
        socket.close();
      }
      catch (IOException e) {
        // Ignore socket close errors
      }
      finally {
        input = null;
        output = null;
        socket = null;
        fireDisconnected(host);
      }
    }
  }

  /**
   * Expunges deleted messages from the current mail folder
   *
   * @throws ImapException Thrown if an error occurs
   */
  public void expunge() throws ImapException {
    sendCommand(MESSAGES[44]);
  }

  /**
   * Sends an IMAP command to the IMAP server
   *
   * @param command The command to be sent to the server
   * @return The response from the server
   * @throws ImapException Thrown if an error occurs
   */
  public String sendCommand(String command)
      throws ImapException {
    String resp;
    String line, tag;
    StringBuffer inCommands = new StringBuffer();
    String requestFailed = null; // used to indicate error flags contained in line
    tag = "" + tagCounter++;
    line = tag + " " + command;
    synchronized (this) {
      if (!isConnected()) {
        throw new ImapException(MESSAGES[10]);
      }
      try {
        output.write((line+LINE_TERMINATOR).getBytes());
        output.flush();
      }
      catch (IOException ioe) {
        throw new ImapException(ioe.getMessage(), ioe);
      }
      fireCommandSent(line);
      logLine(MESSAGES[7] + line);
      try {
        resp = readLine(input);
        if (resp.startsWith(tag + MESSAGES[6]) || resp.startsWith(tag + MESSAGES[9])) {
          requestFailed = resp;
        }
        inCommands.append(resp);
        inCommands.append(LINE_TERMINATOR);
        logLine(MESSAGES[4] + resp);
      }
      catch (IOException e) {
        throw new ImapException(e.getMessage(), e);
      }
      if (requestFailed != null) {
        throw new ImapException(requestFailed);
      }
      while (!resp.startsWith(tag + MESSAGES[13])
          && !resp.trim().equals("")) {
        try {
          resp = readLine(input);
          logLine(MESSAGES[4] + resp);
          if (!resp.startsWith(tag + MESSAGES[13])) {
            inCommands.append(resp);
            inCommands.append(LINE_TERMINATOR);
          }
        }
        catch (IOException e) {
          throw new ImapException(MESSAGES[38] + e.toString());
        }
      }
      fireResponseReceived(inCommands.toString());
      return inCommands.toString();
    }
  }

  /**
   * Removes an imap client listener from the imap client
   *
   * @param listener The imap client listener to remove from the client
   */
  public synchronized void removeListener(ImapListener listener) {
    listeners.removeElement(listener);
  }

  /**
   * Renames a mail folder on the IMAP server.
   *
   * @param oldName The old name of the mail folder
   * @param newName The new name of the mail folder
   * @throws ImapException Thrown if an error occurs
   */
  public void renameFolder(String oldName, String newName)
      throws ImapException {
    sendCommand(MESSAGES[25] + quoteIfNeeded(oldName)
        + " " + quoteIfNeeded(newName));
  }

  /**
   * Selects a folder on the server. If a folder contains spaces
   * in its name, it is quoted.
   *
   * @param folder The name of the folder to select
   * @throws ImapException Thrown if an error occurs
   */
  public void selectFolder(String folder)
      throws ImapException {
    synchronized (this) {
      sendCommand(MESSAGES[47] + quoteIfNeeded(folder));
      selectedFolder = folder;
    }
  }

  /**
   * Updates the flags of a specified message.
   *
   * @param index The 1-based message ID
   * @throws ImapException Thrown if an error occurs
   */
  public void updateMessageFlags(int index, int section, int attribute)
      throws ImapException {
    updateMessageRangeFlags(index, index, section, attribute);
  }

  /**
   * Updates the flags of a range of messages.
   *
   * @param start The 1-based message ID
   * @throws ImapException Thrown if an error occurs
   */
  public void updateMessageRangeFlags(int start, int end, int section,
                                      int attribute)
      throws ImapException {
    StringBuffer sbuffer = new StringBuffer();
    if (start > end) {
      throw new ImapException(MESSAGES[31]);
    }
    if (start == end) {
      sbuffer.append(MESSAGES[27] + start);
    } else {
      sbuffer.append(MESSAGES[27] + start + ""
          + end);
    }
    try {
      sbuffer.append(" " + SECTION_NAMES[section]);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      throw new ImapException(MESSAGES[26] + section + MESSAGES[30]);
    }
    try {
      sbuffer.append(MESSAGES[28] + ATTRIBUTE_NAMES[attribute] + "");
    }
    catch (ArrayIndexOutOfBoundsException e) {
      throw new ImapException(MESSAGES[29] + attribute + MESSAGES[30]);
    }
    sendCommand(sbuffer.toString());
  }

  /**
   * Prints a line to the debug stream, leaving out the last token
   * of matching five-token lines
   *
   * @param line The line to print
   */
  protected void logLine(String line) {
    String realPrefix = MESSAGES[35];
    String debugString = MESSAGES[36];
    StringTokenizer tokenizer;
    String key = null, value = null, passwd = null;
    if (debug) {
      if ((line.indexOf(debugString) != -1)
          && line.startsWith(realPrefix)) {
        tokenizer = new StringTokenizer(line);
        if (tokenizer.countTokens() == 5) {
          key = tokenizer.nextToken();
          key = key + " " + tokenizer.nextToken();
          value = tokenizer.nextToken();
          passwd = tokenizer.nextToken();
          debugStream.println(key + " " + value + " " + passwd+MESSAGES[34]);
        } else {
          debugStream.println(line);
        }
      } else {
        debugStream.println(line);
      }
    }
  }

  /**
   * Notifies registered listeners that a command has been sent
   *
   * @param command The command that was sent
   */
  protected void fireCommandSent(String command) {
    Vector v = new Vector();
    int i;
    CommandEvent event = new CommandEvent(this, command);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).commandSent(event);
    }
  }

  /**
   * Notifies registered listeners that a connection has been made
   *
   * @param host The host that has been connected to
   */
  protected void fireConnected(String host) {
    Vector v = new Vector();
    int i;
    ConnectEvent event = new ConnectEvent(this, host);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).connected(event);
    }
  }

  /**
   * Notifies registered listeners that a connection has been broken
   *
   * @param host The host that has been disconnected from
   */
  protected void fireDisconnected(String host) {
    Vector v = new Vector();
    int i;
    DisconnectEvent event = new DisconnectEvent(this, host);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).disconnected(event);
    }
  }

  /**
   * Notifies registered listeners that a response has been received
   *
   * @param response The response that has been received
   */
  protected void fireResponseReceived(String response) {
    Vector v = new Vector();
    int i;
    ResponseEvent event = new ResponseEvent(this, response);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).responseReceived(event);
    }
  }

  /**
   * Notifies registered listeners of the progress
   * of a download
   *
   * @param id    The ID of the message being downloaded
   * @param bytes The number of bytes downloaded so far
   * @param total The total number of bytes to download
   */
  protected void fireProgress(int id, long bytes, long total) {
    Vector v = new Vector();
    int i;
    ProgressEvent event = new ProgressEvent(this, id, bytes, total);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).progress(event);
    }
  }

  /**
   * Notifies registered listeners that a MimePart has been received
   *
   * @param msg The message that has been received
   */
  protected void fireMessageReceived(MimePart msg) {
    Vector v = new Vector();
    int i;
    MessageReceivedEvent event = new MessageReceivedEvent(this, msg);
    synchronized (this) {
      v = (Vector)listeners.clone();
    }
    for (i = 0; i < v.size(); i++) {
      ((ImapListener)v.elementAt(i)).messageReceived(event);
    }
  }

  /**
   * Authenticates with the IMAP server.
   *
   * @throws ImapException Thrown if an error occurs
   */
  protected void authenticate() throws ImapException {
    String resp;
    String line, tag;
    StringBuffer inCommands = new StringBuffer();
    // used to indicate error flags contained in line
    String requestFailed = null;
    tag = "" + tagCounter++;
    line = tag + " " + MESSAGES[45];
    synchronized (this) {
      if (!isConnected()) {
        throw new ImapException(MESSAGES[10]);
      }
      try {
        output.write((line+LINE_TERMINATOR).getBytes());
        output.flush();
      }
      catch (IOException ioe) {
        throw new ImapException(ioe.getMessage(), ioe);
      }
      fireCommandSent(line);
      logLine(MESSAGES[7] + line);
      try {
        resp = readLine(input);
        if (resp.startsWith(tag + MESSAGES[6])
            || resp.startsWith(tag + MESSAGES[9])) {
          requestFailed = resp;
        }
        logLine(MESSAGES[4] + resp);
        StringTokenizer tokens = new StringTokenizer(resp);
        tokens.nextToken();
        String challenge = tokens.nextToken();
        Base64 bd = new Base64();
        char[] b64chars = challenge.toCharArray();
        byte[] bchallenge = bd.decode(b64chars);
        MD5 digest = new MD5(new String(bchallenge), this.password);
        String md5Hash = digest.getHash();
        challenge = username + " " + md5Hash;
        b64chars = bd.encode(challenge.getBytes());
        challenge = new String(b64chars);
        logLine(MESSAGES[7] + challenge);
        output.write((challenge+LINE_TERMINATOR).getBytes());
        output.flush();
        resp = readLine(input);
        logLine(resp);
        if (resp.startsWith(tag + MESSAGES[6])
            || resp.startsWith(tag + MESSAGES[9])) {
          requestFailed = resp;
        }
      }
      catch (IOException e) {
        throw new ImapException(MESSAGES[46], e);
      }
      if (requestFailed != null) {
        throw new ImapException(requestFailed);
      }
      while (!resp.startsWith(tag + MESSAGES[13])) {
        try {
          resp = readLine(input);
          logLine(MESSAGES[4] + resp);
          inCommands.append(resp);
          inCommands.append(LINE_TERMINATOR);
        }
        catch (IOException e) {
          throw new ImapException(MESSAGES[38] + e.toString());
        }
      }
      fireResponseReceived(inCommands.toString());
    }
  }

  /**
   * Logs in to the IMAP server with the username and password.
   */
  protected void login() throws ImapException {
    sendCommand(MESSAGES[17] + toQuotedString(username) + " " + toQuotedString(password));
  }

  /**
   * Formats a value as an IMAP quoted string, escaping backslashes
   * and double quotes.
   *
   * @param str The value to format
   * @return The quoted value
   * @throws ImapException Thrown if the value contains a line break
   */
  private static String toQuotedString(String str) throws ImapException {
    String value = String.valueOf(str);
    StringBuffer buffer = new StringBuffer(value.length() + 2);
    buffer.append('"');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\r' || c == '\n') {
        throw new ImapException("Line break not allowed in argument");
      }
      if (c == '"' || c == '\\') {
        buffer.append('\\');
      }
      buffer.append(c);
    }
    buffer.append('"');
    return buffer.toString();
  }

  /**
   * Reads an ASCII line from an InputStream.
   *
   * @param in The input stream to read from
   * @return The line read from the input stream
   * @throws IOException Thrown if an I/O or socket error occurs
   */
  protected static String readLine(InputStream in)
      throws IOException {
    int b;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    while (((b = in.read()) != LINE_FEED) && (b != -1)) {
      if (b != CARRIAGE_RETURN) {
        buffer.write((byte)b);
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the contents of the first parenthesis in the string,
   * if the string contains the specified keyword.
   */
  private static String extractParenthesized(String key, String str) {
    int parenStart, parenEnd;
    String result = null;
    if (str.indexOf(key) != -1) {
      parenStart = str.indexOf('(');
      parenEnd = str.indexOf(')', parenStart + 1);
      if (parenStart != -1 && parenEnd > parenStart) {
        result = str.substring(parenStart + 1, parenEnd);
      }
    }
    return result;
  }

  private static String quoteIfNeeded(String str) {
    if (str.indexOf(" ") != -1) {
      str = "" + str + "";
    }
    return str;
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      chars[i] ^= (i % 5) == 0 ? 'M' : (i % 5) == 1 ? '0' : (i % 5) == 2 ? 'f' : (i % 5) == 3 ? '^' : 'L';
    }
    return new String(chars).intern();
  }

}
