/*
 * Reads and writes a certificate chain as a text file. getCertificateChain opens the file and
 * hands it to a CertificateFactory of the configured type, from the configured provider when one
 * is set. That factory parses every certificate in the file. setCertificateChain overwrites the
 * file, writing each certificate as a Base64 block between a markers[1] line and a markers[2]
 * line. Type, provider and file are set through synchronized accessors, so a read or write sees
 * one consistent configuration.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {
  private String type;
  private String provider;
  private File file;
  /**
   * markers[0] is the default certificate type; markers[1] and markers[2] open and close each
   * written block.
   */
  static final String[] markers = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

  public PEMCertificateChainFile(String s, String s1, File file) {
    setType(s);
    setProvider(s1);
    setFile(file);
  }

  public PEMCertificateChainFile(String s, File file) {
    this(s, null, file);
  }

  public PEMCertificateChainFile(File file) {
    // Uses markers[0] as the type and leaves the provider null.
    this(markers[0], file);
  }

  public synchronized String getType() {
    return type;
  }

  public synchronized void setType(String s) {
    // Assert rejects a type string that StringTools does not consider valid.
    Assert.isValidString(s);
    type = s;
  }

  public synchronized String getProvider() {
    return provider;
  }

  public synchronized void setProvider(String s) {
    // Accepts null; a provider that is not a valid string makes the factory lookup use the default
    // providers.
    provider = s;
  }

  public synchronized File getFile() {
    return file;
  }

  public synchronized void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public synchronized Certificate[] getCertificateChain()
    throws IOException
  {
    BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
    try {
      // A provider name that is set but not installed makes getInstance throw, and the exception
      // is rethrown as an IOException.
      CertificateFactory certificatefactory = StringTools.isValidString(provider) ? 
        CertificateFactory.getInstance(type, provider) : 
        CertificateFactory.getInstance(type);
      // generateCertificates returns every certificate found in the stream, and the collection's
      // order becomes the array order.
      Collection collection = certificatefactory.generateCertificates(bufferedinputstream);
      return (Certificate[])collection.toArray(new Certificate[collection.size()]);
    }
    catch (Exception exception) {
      throw IOTools.ioException(exception);
    } finally {
      // Closed in finally, so the file is released even when the factory lookup or parsing fails.
      IOTools.close(bufferedinputstream);
    }
  }

  public synchronized void setCertificateChain(Certificate[] certificates)
    throws IOException
  {
    boolean guard = KeyPairRecord.loopGuard;
    // FileWriter truncates any existing file, so an empty chain leaves an empty file.
    BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
    try {
      for (int i = 0; i < certificates.length; i++)
      {
        try
        {
          bufferedwriter.write(markers[1]);
          bufferedwriter.newLine();
          bufferedwriter.write(Base64Format.formatData(certificates[i]
            .getEncoded()));
          bufferedwriter.newLine();
          bufferedwriter.write(markers[2]);
          bufferedwriter.newLine();
        } catch (CertificateException certificateexception) {
          // The close in finally still flushes the blocks already written, so the file is left
          // holding a partial chain.
          throw IOTools.ioException(certificateexception);
        }
        if (guard)
          break;
      }
    } finally {
      IOTools.close(bufferedwriter);
    }
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '<';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = 's';
        break;
      case 1:
        key = '\027';
        break;
      case 2:
        key = ']';
        break;
      case 3:
        key = 'Q';
        break;
      default:
        key = '<';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
