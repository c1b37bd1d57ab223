/*
 * SecurityServiceConfigurationMsg carries one SecurityServiceConfiguration under a message id that
 * the caller supplies. The constructor requires a non-null configuration and keeps it in a final
 * field, so the message cannot be pointed at another configuration later. The nested Assembler
 * (type 154) writes the configuration as a single object through XmlObjectAssembler. restore casts
 * it back and rebuilds the message through the constructor. accept sends the message to a
 * SecurityServiceConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg extends ManagerMsg
{
  public SecurityServiceConfigurationMsg(Session session, long l, SecurityServiceConfiguration securityserviceconfiguration)
  {
    super(session, l);
    // A null configuration, including one restored from a stream, fails here.
    Assert.notNull(securityserviceconfiguration);
    configuration = securityserviceconfiguration;
  }

  public SecurityServiceConfiguration getConfiguration()
  {
    // Returns the held instance itself; the message keeps no separate copy of its own.
    return configuration;
  }

  @Override
  public String getName()
  {
    return strings[0];
  }

  @Override
  public String getParametersString()
  {
    // The prefix from strings[1] is joined with the id, e.g. id 7 gives the prefix then "7".
    return strings[1] + id;
  }

  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((SecurityServiceConfigurationMsg.Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      // The extra XOR touches only single-character input.
      chars[0] ^= 0xe;
    }
    return chars;
  }

  // Reverses the XOR masking of the string constants.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // Positions 0 to 4 each get their own mask, and the cycle restarts at position 5.
      switch (i % 5)
      {
        case 0:
          mask = 120;
          break;
        case 1:
          mask = 116;
          break;
        case 2:
          mask = 22;
          break;
        case 3:
          mask = 63;
          break;
        default:
          mask = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private final SecurityServiceConfiguration configuration;
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 154;
        }

        public Class getMessageClass()
        {
            return SecurityServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg managermsg, OutputStream outputstream)
            throws IOException
        {
            SecurityServiceConfigurationMsg securityserviceconfigurationmsg = (SecurityServiceConfigurationMsg)managermsg;
            // The configuration is the only payload written after whatever the framework stores
            // for the id.
            XmlObjectAssembler.store(securityserviceconfigurationmsg.getConfiguration(), outputstream);
        }

        public ManagerMsg restore(Session session, long l, InputStream inputstream)
            throws IOException
        {
            // A stream object of another type makes this cast throw ClassCastException before any
            // message is built.
            SecurityServiceConfiguration securityserviceconfiguration = (SecurityServiceConfiguration)XmlObjectAssembler.restore(inputstream);
            return new SecurityServiceConfigurationMsg(session, l, securityserviceconfiguration);
        }
    }

  public interface Handler extends EventHandler {
    void handle(SecurityServiceConfigurationMsg msg);
  }
}
