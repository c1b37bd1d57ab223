package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg
{
  public ReportsMsg(Session session, long l, Report[] reports)
  {
    super(session, l);
    Assert.notNull(reports);
    this.reports = reports;
  }

  public Report[] getReports()
  {
    return reports;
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
    ((ReportsMsg$Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
      chars[0] ^= 8;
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
          mask = 22;
          break;
        case 1:
          mask = 97;
          break;
        case 2:
          mask = 9;
          break;
        case 3:
          mask = 18;
          break;
        default:
          mask = 8;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private final Report reports[];
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
}
