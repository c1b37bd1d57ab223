/*
 * ReportsMsg carries an array of audit Report objects under a message id. There is no
 * createOutgoing here, so callers supply the id to the constructor. The nested Assembler (type
 * 101) stores the whole array as a single object through XmlObjectAssembler. restore casts that
 * object back to Report[] and passes it to the constructor, which rejects a null array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg extends ManagerMsg
{
  public ReportsMsg(Session session, long l, Report[] reports)
  {
    super(session, l);
    // A null array fails here, and this also covers a null value restored by the Assembler.
    Assert.notNull(reports);
    this.reports = reports;
  }

  public Report[] getReports()
  {
    // Returns the stored array itself, so changes to its elements are seen by every holder of this
    // message.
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
    // The text is the prefix from strings[1] followed by the message id.
    return strings[1] + id;
  }

  @Override
  protected void accept(EventHandler eventhandler)
  {
    ((ReportsMsg.Handler)eventhandler).handle(this);
  }

  // Unmasks the first character of very short constants.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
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
      // The mask cycles every five positions, keyed on i % 5.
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

    public static class Assembler implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 101;
        }

        public Class getMessageClass()
        {
            return ReportsMsg.class;
        }

        public void store(ManagerMsg managermsg, OutputStream outputstream)
            throws IOException
        {
            ReportsMsg reportsmsg = (ReportsMsg)managermsg;
            // The array goes out as one object, not element by element, so restore reads back a
            // single value.
            XmlObjectAssembler.store(reportsmsg.getReports(), outputstream);
        }

        public ManagerMsg restore(Session session, long l, InputStream inputstream)
            throws IOException
        {
            // If the stream holds anything other than a Report array, this cast throws
            // ClassCastException.
            Report reports[] = (Report[])XmlObjectAssembler.restore(inputstream);
            return new ReportsMsg(session, l, reports);
        }
    }

  public interface Handler extends EventHandler {
    void handle(ReportsMsg msg);
  }
}
