/*
 * Base for tasks that run a request over an SshClientTransport and interpret the reply. onStart
 * clears the result state and registers packet types 51, 52 and 53 on the channel. readResponse
 * gathers text packets until a real reply arrives, and checkResponse turns that reply into success
 * or an exception. onDone marks the task successful only when onError recorded nothing.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkeys.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class RequestTask extends AbstractTask implements Command {

  //Vars
  protected Connection connection;
  protected String name;
  protected SshClientTransport channel;
  protected boolean done;
  protected String messages;
  protected Throwable error;

  //Cons
  protected RequestTask() {
  }

  /**
   * Copies only connection, name and channel; done, messages and error start fresh in the copy.
   */
  protected RequestTask(RequestTask t) {
    this.connection = t.connection;
    this.name = t.name;
    this.channel = t.channel;
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * Unlike setName and setChannel, this setter accepts null, which leaves the task unconfigured.
   */
  public void setConnection(Connection c) {
    connection = c;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    Assert.isValidString(name);
    this.name = name;
  }

  public SshClientTransport getChannel()
  {
    return channel;
  }

  public void setChannel(SshClientTransport c)
  {
    Assert.notNull(c);
    channel = c;
  }


  public boolean isSuccessful()
  {
    return done;
  }

  /**
   * Connection, name and channel must all be set; validateState asserts this with errorMessages[0]
   * as the message.
   */
  public boolean isConfigured()
  {
    return
      (connection != null) &&
      (name != null) &&
      (channel != null);
  }

  public String getMessages()
  {
    return messages;
  }

  public Throwable getError()
  {
    return error;
  }

  @Override
  public abstract Object clone();

  protected void validateState()
  {
    Assert.isValidState(isConfigured(), errorMessages[0]);
  }

  @Override
  protected void onStart()
  {
    // onStart dereferences channel, so on a task without a channel it fails with
    // NullPointerException.
    super.onStart();
    done = false;
    messages = "";
    channel.register(51, AuthMethodsReply.class);
    channel.register(52, AuthSuccessReply.class);
    channel.register(53, LocalizedMessage2.class);
    error = null;
  }

  @Override
  protected void onDone()
  {
    super.onDone();
    // done records only whether onError ran since onStart, because onStart resets error to null.
    done = (error == null);
  }

  @Override
  protected void onError(Throwable e)
  {
    error = e;
  }

  // Reads packets until one arrives that is not a text message; text messages are collected
  protected TypedPacket readResponse() throws IOException
  {
    TypedPacket p;
    do
    {
      // Null packets are skipped and LocalizedMessage2 text is appended to messages; for example,
      // texts "A" and "B" followed by an AuthSuccessReply leave messages as "AB" and return the
      // reply.
      p = channel.receiveMessage();
      if (p instanceof LocalizedMessage2)
      {
        messages += ((LocalizedMessage2) p).getMessage();
      }
    } while ((p == null) || (p instanceof LocalizedMessage2));
    return p;
  }

  protected void checkResponse(TypedPacket p) throws ChainedIOException
  {
    // Only AuthSuccessReply passes. AuthMethodsReply becomes AuthFailedException, and any other
    // packet goes, in its string form, into a ChainedIOException.
    if (p instanceof AuthSuccessReply)
    {
      return;
    }
    else if (p instanceof AuthMethodsReply)
    {
      throw new AuthFailedException((AuthMethodsReply) p);
    }
    else
    {
      throw new ChainedIOException(errorMessages[1] + p);
    }
  }

  private static final String[] errorMessages;
  static
  {
    errorMessages = new String[] {
      decodeToString(toXorChars("")),
      decodeToString(toXorChars(""))
    };
  }

  /**
   * One-character inputs are XORed with 0x0d; inputs of other lengths pass through unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char tmp[] = str.toCharArray();
    if (tmp.length == 1)
    {
      int idx = 0;
      tmp[idx] = (char) (tmp[idx] ^ 0x0d);
    }
    return tmp;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5 (26, 101, 103, 39, then 13) and
   * returns the interned result.
   */
  private static String decodeToString(char tmp[]) {
    for (int i = 0, j = tmp.length ; i < j; i++) {
      char c = tmp[i];
      switch(i % 5) {
      case 0:
        c = (char)(c ^ 26);
        break;
      case 1:
        c = (char)(c ^ 101);
        break;
      case 2:
        c = (char)(c ^ 103);
        break;
      case 3:
        c = (char)(c ^ 39);
        break;
      default:
        c = (char)(c ^ 13);
      }
      tmp[i] = c;
    }
    return new String(tmp).intern();
  }
}
