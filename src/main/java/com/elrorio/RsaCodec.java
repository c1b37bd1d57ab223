package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Provides an RSA encoder that encrypts and decrypts strings block by block
 * using the exponent and modulus of an RsaKey.
 */
public class RsaCodec {
   
   int blockSize = 16;
      
   private static final String separator = decodeString(decodeChars(""));
   
   /**
    * Retrieves the block size used in the encryption.
    * 
    * @return the block size used to encrypt the string.
    */
   public int getBlockSize() {
   
      return blockSize;
   }
   
   /**
    * Sets the block size used by this encoder during the encryption process.
    * 
    * @param n the specified encryption block size.
    */
   public void setBlockSize(int n) {
   
      blockSize = n;
   }
   
   /**
    * Encrypts an input string.
    *
    * @param s the string to be encrypted.
    * @param ek the encryption key to be used in the encryption algorithm.
    * @return an encrypted string.
    */
   public String encrypt(String s, RsaKey ek) {
   
      boolean stopFlag = com.elrorio.MD5MessageDigest.oneShot;
      StringBuffer result = new StringBuffer();
      // first, lets get our string in order ...
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         String cs = "" + (int) c;
         while (cs.length() < 3) {
            // pad short codes with zeros
            cs = "0" + cs;
         }
         sb.append(cs);
         if (stopFlag) break;
      }
      String sst = sb.toString();
      int len = blockSize * 3;
      int blocks = sst.length() / len + 1;
      int f = 0;
      int t = 0;
      for (int i = 0; i < blocks; i++) {
         f = (i * len);
         t = ((i + 1) * len);
         if (t > sst.length()) t = sst.length();
         if (f == t) {
            // we're done
            break;
         }
         String block = sst.substring(f, t);
         BigInteger bi_in = new BigInteger(block);
         BigInteger bi = powMod(bi_in, ek);
         result.append(bi.toString() + separator);
         if (stopFlag) break;
      }
      return result.toString();
   }
   
   public String encryptFile(File fileIn, File fileOut, RsaKey key) {
      
      return null;
   }
   
   public String decryptFile(File fileIn, File fileOut, RsaKey key) {
      
      return null;
   }
   
   /**
    * Decrypts a previously encrypted string.
    *
    * @param s the string to be decrypted.
    * @param dk the decryption key to be used in the decryption algorithm.
    * @return a decrypted string.
    */
   public String decrypt(String s, RsaKey dk) {
   
      boolean stopFlag = com.elrorio.MD5MessageDigest.oneShot;
      StringBuffer result = new StringBuffer();
      StringTokenizer st = new StringTokenizer(s, separator);
      while (st.hasMoreTokens()) {
         String sR = st.nextToken();
         BigInteger bi_in = new BigInteger(sR);
         BigInteger bi = powMod(bi_in, dk);
         // convert three-digit codes back to characters
         sR = bi.toString();
         while (sR.length() % 3 != 0) {
            sR = "0" + sR;
         }
         int blocks = sR.length() / 3;
         int f = 0;
         int t = 0;
         for (int i = 0; i < blocks; i++) {
            f = (i * 3);
            t = ((i + 1) * 3);
            if (t > sR.length()) t = sR.length();
            String block = sR.substring(f, t);
            int ch = Integer.parseInt(block);
            char achar = (char) ch;
            result.append(achar);
            if (stopFlag) break;
         }
         if (stopFlag) break;
      }
      return result.toString();
   }
   
   private BigInteger powMod(BigInteger b, RsaKey k) {
   
      BigInteger exp = k.getExponent();
      BigInteger mod = k.getModulus();
      return modExp(b, exp, mod);
   }
   
   private BigInteger modExp(BigInteger m2, BigInteger exp, BigInteger mod) {
      
      boolean stopFlag = com.elrorio.MD5MessageDigest.oneShot;
      int k = 0;
      int exits = 0;
      BigInteger s = new BigInteger("1");
      BigInteger m = new BigInteger(m2.toString());
      k = exp.bitLength();
      for (int i = 0; i < k; ++i) {
         if (exp.testBit(i)) {
            s = s.multiply(m).remainder(mod);
            exits++;
         }
         m = m.multiply(m).remainder(mod);
         exits++;
         if (stopFlag) break;
      }
      return s;
   }

   // -------------------------------------------------------------------------
   // Encrypted string constants. 
   // -------------------------------------------------------------------------

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 0x2C);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars) {
      int n = chars.length;
      for (int i = 0; i < n; i++) {
         switch (i % 5) {
            case 0: chars[i] = (char)(chars[i] ^ 0x58); break;
            case 1: chars[i] = (char)(chars[i] ^ 0x72); break;
            case 2: chars[i] = (char)(chars[i] ^ 0x76); break;
            case 3: chars[i] = (char)(chars[i] ^ 0x14); break;
            default: chars[i] = (char)(chars[i] ^ 0x2C);
         }
      }
      return new String(chars).intern();
   }   
   
}
