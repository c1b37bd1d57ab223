package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg extends ManagerMsg
{
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

  public static QuitMsg createOutgoing(Session session)
  {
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
    return strings[0] + id;
  }

  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((QuitMsg$Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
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
    return new String(chars).intern();
  }
}
