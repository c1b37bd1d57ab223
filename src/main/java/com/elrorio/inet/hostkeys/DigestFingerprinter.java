/*
 * Formats the message digest of a raw key as two-digit lowercase hex bytes joined by colons. All
 * fingerprinters share one digest instance, which the static block creates once from a name built
 * by the XOR helpers. fingerprint locks on that instance while hashing.
 */
package com.elrorio.inet.hostkeys;

import com.elrorio.util.Assert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A <code>DigestFingerprinter</code> instance uses a JCE <code>MessageDigest</code>
 * to compute the fingerprint of a raw key.
 */
public class DigestFingerprinter implements Fingerprinter
{
   /**
    * Shared by every instance and thread, and MessageDigest keeps internal state, so every use
    * must lock on it as fingerprint does.
    */
   private static final MessageDigest digest;

   static
   {
      try
      {
         digest = MessageDigest.getInstance(fromXorChars(toXorChars("")));
      }
      catch (NoSuchAlgorithmException e)
      {
         // A missing algorithm makes class initialization fail, so no DigestFingerprinter can be
         // used after that.
         throw new RuntimeException(fromXorChars(toXorChars("")));
      }
   }

   public DigestFingerprinter()
   {
   }

   public String fingerprint(byte[] key)
   {
      Assert.notNull(key);
      byte[] result;
      // digest() both hashes and resets the instance, so the lock keeps one call's input from
      // mixing with another's.
      synchronized (digest)
      {
         result = digest.digest(key);
      }
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < result.length; i++)
      {
         if (i > 0)
         {
            buffer.append(':');
         }
         // The mask turns a signed byte such as -1 into 255, giving "ff" where toHexString alone
         // would give "ffffffff".
         String fraction = Integer.toHexString(result[i] & 0xff);
         // Pads single-digit values, so 10 gives "a" and then "0a"; the bytes {0x0a, 0xff} come
         // out as "0a:ff".
         if (fraction.length() == 1)
         {
            buffer.append('0');
         }
         buffer.append(fraction);
      }
      return (buffer.toString());
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      // Only a one-char string gets this extra XOR; any other length passes through unchanged.
      if (c.length == 1)
      {
         c[0] ^= 0x3f;
      }
      return c;
   }

   private static String fromXorChars(char[] c)
   {
      for (int i = 0, l = c.length; i < l; i++)
      {
         int k = 0;
         // The key cycles with the index mod 5, so char 5 uses the same key as char 0; the array
         // is changed in place before it becomes the interned String.
         switch (i % 0x05)
         {
            case 0:
               k = 0x74;
               break;
            case 1:
               k = 0x28;
               break;
            case 2:
               k = 0x79;
               break;
            case 3:
               k = 0x73;
               break;
            default:
               k = 0x3f;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
