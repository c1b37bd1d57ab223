/*
 * Loads and stores a public key as a Base64 text block in a file. getPublicKey scans for a line
 * containing markers[0] and joins the trimmed lines up to one containing markers[2]. It decodes
 * that text and tries to build an X.509-encoded key, first with algorithm markers[3] and then with
 * markers[4]. The first block that yields a key is returned; if none does, an IOException with
 * message markers[1] is thrown. setPublicKey overwrites the file with the key's encoding between a
 * markers[6] line and a markers[5] line, and the provider, when valid, selects the KeyFactory.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
  private String provider;
  /**
   * Protected, so subclasses can read the file reference directly.
   */
  protected File file;
  static final String[] markers = {
    decodeString(encodeChars("")), 
    decodeString(encodeChars("")), 
    decodeString(encodeChars("")), 
    decodeString(encodeChars("")), 
    decodeString(encodeChars("")), 
    decodeString(encodeChars("")), 
    decodeString(encodeChars(""))};

  public PEMPublicKeyFile(String provider, File file) {
    setProvider(provider);
    setFile(file);
  }

  public PEMPublicKeyFile(File file) {
    this(null, file);
  }

  public String getProvider() {
    return provider;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public synchronized File getFile() {
    return file;
  }

  public synchronized void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public synchronized PublicKeyRecord getPublicKey()
    throws IOException
  {
    boolean guard = KeyPairRecord.loopGuard;
    BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
    try {
      String s;
      while ((s = bufferedreader.readLine()) != null)
      {
        // Uses indexOf, so a header marker anywhere in a line counts; lines before the first
        // header are skipped.
        if (s.indexOf(markers[0]) == -1)
          continue;
        StringBuffer stringbuffer = new StringBuffer();
        String s1;
        // Collects the body until a line containing markers[2] or the end of the file; trimming
        // drops the whitespace around each wrapped line before the pieces are joined.
        while ((s1 = bufferedreader.readLine()) != null && 
          s1.indexOf(markers[2]) == -1)
        {
          stringbuffer.append(s1.trim());
          if (guard) {
            Event.loopGuardCount += 1;
            break;
          }
        }
        // If neither algorithm accepts the decoded bytes, restoreKey returns null and scanning
        // continues from the next line, looking for another header.
        PublicKey publickey = restoreKey(Base64Format.parseData(stringbuffer.toString()));
        if (publickey != null)
          return new PublicKeyRecord(publickey);

        if (guard)
          break;
      }
    }
    finally
    {
      IOTools.close(bufferedreader);
    }

    // Reached when the file has no header or when no block yields a key.
    throw new IOException(markers[1]);
  }

  public synchronized void setPublicKey(PublicKeyRecord publickeyrecord)
    throws IOException
  {
    // FileWriter truncates the file, so any earlier content is replaced.
    BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
    try {
      bufferedwriter.write(markers[6]);
      bufferedwriter.newLine();
      bufferedwriter.write(Base64Format.formatData(
              publickeyrecord.getKey().getEncoded()));
      bufferedwriter.newLine();
      bufferedwriter.write(markers[5]);
      bufferedwriter.newLine();
    } finally {
      IOTools.close(bufferedwriter);
    }
  }

  private PublicKey restoreKey(byte[] encoded)
    throws IOException
  {
    try
    {
      X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(encoded);
      // generateKey returns null on any failure, which triggers the markers[4] attempt; if both
      // fail, null goes back to getPublicKey.
      PublicKey publickey = generateKey(x509encodedkeyspec, markers[3]);
      if (publickey == null)
        publickey = generateKey(x509encodedkeyspec, markers[4]);
      return publickey;
    } catch (Exception exception) {
      throw IOTools.ioException(exception);
    }
  }

  /**
   * Swallows every exception, including an unknown algorithm or provider, and returns null so the
   * caller can try the next algorithm.
   */
  private PublicKey generateKey(KeySpec keyspec, String algorithm) {
    try {
      KeyFactory kf = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) :
              KeyFactory.getInstance(algorithm);
      return kf.generatePublic(keyspec);
    } catch (Exception exception) {
      return null;
    }
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'M';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = 'w';
        break;
      case 1:
        key = '8';
        break;
      case 2:
        key = '3';
        break;
      case 3:
        key = '2';
        break;
      default:
        key = 'M';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
