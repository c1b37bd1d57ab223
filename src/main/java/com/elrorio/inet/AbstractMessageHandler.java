package com.elrorio.inet;

import com.elrorio.inet.transfer.Result;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Base class for message handlers. Provides a helper method to check the
 * type of a job before it is processed.
 */
public abstract class AbstractMessageHandler {

  protected static final FileJob defaultProvider = new AckMessage();
  public static int sharedCount;

  public abstract Class getType();

  public abstract void write(FileJob job, Result result) throws IOException;

  protected void checkType(FileJob job) {
    Assert.areEqual(job.getClass(), getType(), strings);
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 3;
    return cs;
  }

  static {
    strings = decodeString(toXorChars(""));
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeString(char[] cs) {
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? '9'
          : i % 5 == 1 ? '\''
          : i % 5 == 2 ? 'n'
          : i % 5 == 3 ? '\u0007' : '\u0003');
    return new String(cs).intern();
  }

  private final static String strings;
}
