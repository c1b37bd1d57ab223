/*
 * QuitMsg is a management message that carries nothing but the id it inherits from ManagerMsg.
 * createOutgoing asks the session for a fresh id through GetIdRequest and then builds the message.
 * An incoming copy is rebuilt by the nested Assembler's restore from the session and id alone.
 * store writes no payload, so it only checks the message's exact class. accept sends the message
 * to a QuitMsg.Handler, and its name and parameter text come from a static string table filled
 * when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuitMsg extends ManagerMsg
{
  /**
   * Filled once during class initialization: index 1 is returned as the name and index 0 is the
   * prefix of the parameters string.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

  public static QuitMsg createOutgoing(Session session)
  {
    // The id is fetched from the session before the message exists; the incoming path in
    // Assembler.restore is given its id by the caller instead.
    long l = new GetIdRequest(session).fire().getId();
    return new QuitMsg(session, l);
  }

  public QuitMsg(Session session, long l)
  {
    super(session, l);
  }

  @Override
  public String getName()
  {
    return strings[1];
  }

  @Override
  public String getParametersString()
  {
    // The prefix is joined with the inherited id, so id 42 gives the prefix followed by "42".
    return strings[0] + id;
  }

  /**
   * The cast means any handler passed here must implement QuitMsg.Handler, otherwise a
   * ClassCastException is thrown.
   */
  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((QuitMsg.Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR; empty or longer input comes back as its
    // plain char array for decode to process.
    if (chars.length == 1)
    {
      chars[0] ^= 0x51;
    }
    return chars;
  }

  // Reverses the XOR masking of the string constants.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // The mask is chosen by position modulo 5, so the pattern repeats every five characters:
      // indexes 0 and 5 use the same mask, as do 1 and 6.
      switch (i % 5)
      {
        case 0:
          mask = 104;
          break;
        case 1:
          mask = 104;
          break;
        case 2:
          mask = 11;
          break;
        case 3:
          mask = 16;
          break;
        default:
          mask = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // Interning lets equal constants share one String instance.
    return new String(chars).intern();
  }

    public static class Assembler implements ManagerMsgAssembler
    {

        /**
         * Text handed to Assert when store receives a message whose class is not exactly QuitMsg.
         */
        private static final String assertMessage = decode(toChars(""));

        public int getMessageType()
        {
            return 6;
        }

        public Class getMessageClass()
        {
            return QuitMsg.class;
        }

        public void store(ManagerMsg managermsg, OutputStream outputstream)
            throws IOException
        {
            // The comparison is on the exact class, so a subclass instance fails the assertion;
            // nothing is written because there is no payload beyond the id.
            Assert.areEqual(getMessageClass(), managermsg.getClass(), assertMessage);
        }

        public ManagerMsg restore(Session session, long l, InputStream inputstream)
            throws IOException
        {
            // Reads nothing from the stream, which matches store writing nothing.
            return new QuitMsg(session, l);
        }

        // Unmasks the first character of very short constants.
        private static char[] toChars(String s)
        {
            // This uses the same scheme as the outer helpers but with its own masks, so constants
            // of the outer class and of Assembler must each go through their own helpers.
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                chars[0] ^= 0x4a;
            }
            return chars;
        }

        // Reverses the XOR masking of the string constants.
        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 5)
                {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            return new String(chars).intern();
        }
    }

  public interface Handler extends EventHandler {
    void handle(QuitMsg msg);
  }
}
