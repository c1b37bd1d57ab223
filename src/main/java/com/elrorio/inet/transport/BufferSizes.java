/*
 * Abstract base that stores an input and an output buffer size, rejects negative sizes at
 * construction and returns both through plain getters; subclasses can reach both fields directly.
 */
package com.elrorio.inet.transport;

import com.elrorio.util.Assert;

public abstract class BufferSizes implements BufferConfig
{
  protected int inputBufferSize;
  protected int outputBufferSize;
  private static final String[] MESSAGES = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  protected BufferSizes()
  {
    // Defaults are 128 * 1024 = 131072 bytes of input and 32 * 1024 = 32768 bytes of output.
    this(128 * 1024, 32 * 1024);
  }

  protected BufferSizes(int inputBufferSize, int outputBufferSize)
  {
    super();

    // Zero passes the check and only a negative size fails; the input size uses the second message
    // and the output size the first.
    Assert.greaterOrEqual(inputBufferSize, 0L, MESSAGES[1]);
    this.inputBufferSize = inputBufferSize;
    Assert.greaterOrEqual(outputBufferSize, 0L, MESSAGES[0]);
    this.outputBufferSize = outputBufferSize;
  }

  public int getInputBufferSize()
  {
    return inputBufferSize;
  }

  public int getOutputBufferSize()
  {
    return outputBufferSize;
  }
    private static char[] toXorChars(String source)
    {
        char[] chars = source.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        // Each char is XORed with a mask picked by its index modulo 5, and the resulting string is
        // interned.
        for (int i = 0, n = chars.length; i < n; i++)
        {
            char c = chars[i];
            int mask = 0;
            switch(i % 5){
                case 0: mask = 0x35; break;
                case 1: mask = 0x11; break;
                case 2: mask = 0x17; break;
                case 3: mask = 0x39; break;
                default: mask = 0x77; break;
            }
            chars[i] = (char)(c ^ mask);
        }
        return new String(chars).intern();
    }

}
