/*
 * SetAccessRulesMsg sends a domain name together with an array of IPAccessRule entries.
 * createOutgoing fetches a fresh id from the session via GetIdRequest before construction. The
 * constructor asserts that both values are non-null and keeps them in final fields. The nested
 * Assembler (type 92) writes the domain name encoded with its key and then the rules array as one
 * XmlObjectAssembler object. restore reads those two items in the same order and hands them back
 * to the constructor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg extends ManagerMsg
{
  public static SetAccessRulesMsg createOutgoing(Session session, String s, IPAccessRule rules[])
  {
    // The id comes from the session, so each outgoing message fires one GetIdRequest.
    long l = (new GetIdRequest(session)).fire().getId();
    return new SetAccessRulesMsg(session, l, s, rules);
  }

  public SetAccessRulesMsg(Session session, long l, String s, IPAccessRule rules[])
  {
    super(session, l);
    // Each field is checked before it is assigned, so a failing assertion leaves no half-built
    // message in use.
    Assert.notNull(s);
    domainName = s;
    Assert.notNull(rules);
    this.rules = rules;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public IPAccessRule[] getRules()
  {
    // Returns the stored array itself, not a copy.
    return rules;
  }

  @Override
  public String getName()
  {
    return strings[1];
  }

  @Override
  public String getParametersString()
  {
    // Only the id is shown; the domain and rules are not part of this text.
    return strings[0] + id;
  }

  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((SetAccessRulesMsg.Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x6b;
    }
    return chars;
  }

  // Reverses the XOR masking of the string constants.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // The mask is selected by i % 5; for example, position 6 reuses the mask of position 1.
      switch (i % 5)
      {
        case 0:
          mask = 110;
          break;
        case 1:
          mask = 5;
          break;
        case 2:
          mask = 38;
          break;
        case 3:
          mask = 99;
          break;
        default:
          mask = 107;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private final String domainName;
  private final IPAccessRule rules[];
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler
    {

        /**
         * Unmasked once when Assembler initializes; store and restore must use this same key for
         * the domain name to round-trip.
         */
        private static final String key = decode(toChars(""));

        public int getMessageType()
        {
            return 92;
        }

        public Class getMessageClass()
        {
            return SetAccessRulesMsg.class;
        }

        public void store(ManagerMsg managermsg, OutputStream outputstream)
            throws IOException
        {
            SetAccessRulesMsg setaccessrulesmsg = (SetAccessRulesMsg)managermsg;
            BinaryData.writeStringEncoded(setaccessrulesmsg.getDomainName(), key, outputstream);
            // The rules follow the domain name; swapping these two writes would break restore,
            // which reads the string first.
            XmlObjectAssembler.store(setaccessrulesmsg.getRules(), outputstream);
        }

        public ManagerMsg restore(Session session, long l, InputStream inputstream)
            throws IOException
        {
            String s = BinaryData.readString(inputstream, key);
            // A stream value that is not an IPAccessRule array makes this cast fail with
            // ClassCastException.
            IPAccessRule rules[] = (IPAccessRule[])XmlObjectAssembler.restore(inputstream);
            // Going through the constructor means a null domain or rules array read from the
            // stream fails its Assert.
            return new SetAccessRulesMsg(session, l, s, rules);
        }

        // Unmasks the first character of very short constants.
        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
            {
                // This XOR mask applies only to a one-character input; other lengths go straight
                // to decode.
                chars[0] ^= 0x2d;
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
                        mask = 84;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            return new String(chars).intern();
        }
    }

  public interface Handler extends EventHandler {
    void handle(SetAccessRulesMsg msg);
  }
}
