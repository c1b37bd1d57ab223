/*
 * Decodes a DSA key pair from the cipher text of an encrypted token by reading its values in a
 * fixed order, then building a public and a private key spec that share p, q and g. The key type
 * name is built once at class load by passing a string literal through xorChars and then
 * xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Reads a DSA key pair from an encoded key.
 */
public class DsaKeyPairReader extends ArmoredKeyPairReader {
   /**
    * Interned once at class load; the same string is reported as the key type and stored as the
    * name in every KeyPairSpec this reader builds.
    */
   private static final String keyName = xorDecode(xorChars(""));

   @Override
   protected String getKeyType() {
      return keyName;
   }

   /**
    * The cipher text must hold a leading byte and a length, then six entries, each a byte followed
    * by a big integer: version, p, q, g, y and x, in that order.
    */
   @Override
   protected KeyPairSpec decodeKeyPair(EncryptedToken token) throws IOException {
      // The flag is read once at entry, so a later change to testMode does not affect this call.
      boolean shouldFire = ArmoredKeyPairReader.testMode;
      MpintReader reader = new MpintReader(new ByteArrayInputStream(token.getCipherText()));
      
      reader.readByte();
      reader.readLength();
      
      // version, not used
      reader.readByte();
      reader.readBigInteger();

      reader.readByte();
      BigInteger p = reader.readBigInteger();

      reader.readByte();
      BigInteger q = reader.readBigInteger();

      reader.readByte();
      BigInteger g = reader.readBigInteger();

      reader.readByte();
      BigInteger y = reader.readBigInteger();
      
      reader.readByte();
      BigInteger x = reader.readBigInteger();
      
      // The public spec takes y and the private spec takes x, each paired with the same p, q and
      // g.
      KeyPairSpec keyPair = new KeyPairSpec(keyName, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
      if (shouldFire) {
         int count = Event.counter;
         count++;
         Event.counter = count;
      }
      return keyPair;
   }
   
   /**
    * Only a one-character input is changed here, XORed with the key that xorDecode uses for
    * positions four modulo five.
    */
   private static char[] xorChars(String pString)
   {
      char[] pChars = pString.toCharArray();
      switch(pChars.length)
      {
         case 1:
      pChars[0] ^= 0x5f;
         default:
      break;
      }
      return pChars;
   }
   /**
    * XORs each character in place with one of five keys chosen by its index modulo five, so index
    * 7 gets the same key as index 2.
    */
   private static String xorDecode(char[] pChars)
   {
      for (int i = 0, n = pChars.length; i < n; ++i)
      {
         switch(i % 5)
         {
         case 0:
            pChars[i] ^= 0x36;
            break;
         case 1:
            pChars[i] ^= 0x4d;
            break;
         case 2:
            pChars[i] ^= 0x61;
            break;
         case 3:
            pChars[i] ^= 0x1d;
            break;
         default:
            pChars[i] ^= 0x5f;
            break;
         }
      }
      return new String(pChars).intern();
   }

}
