package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SecurityServiceConfigurationMsg extends ManagerMsg
{
  public SecurityServiceConfigurationMsg(Session session, long l, SecurityServiceConfiguration securityserviceconfiguration)
  {
    super(session, l);
    Assert.notNull(securityserviceconfiguration);
    configuration = securityserviceconfiguration;
  }

  public SecurityServiceConfiguration getConfiguration()
  {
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
    return strings[1] + id;
  }

  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((SecurityServiceConfigurationMsg$Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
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
}
