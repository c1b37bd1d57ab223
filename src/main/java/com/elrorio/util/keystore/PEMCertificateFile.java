/*
 * Reads and writes a single certificate file, wrapping the parsed certificate in a
 * CertificateRecord. getCertificate opens the file and uses a CertificateFactory of the configured
 * type, from the configured provider when one is valid. setCertificate overwrites the file with
 * the certificate's Base64 encoding between a markers[0] line and a markers[1] line. The
 * configuration accessors and both I/O methods are synchronized on the instance.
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
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PEMCertificateFile implements CertificateImporter, CertificateExporter {
  private String type;
  private String provider;
  private File file;
  /**
   * markers[0] and markers[1] open and close the written block; markers[2] is the default
   * certificate type.
   */
  static final String[] markers = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

  public PEMCertificateFile(String type, String provider, File file) {
    setType(type);
    setProvider(provider);
    setFile(file);
  }

  public PEMCertificateFile(String type, File file) {
    this(type, null, file);
  }

  public PEMCertificateFile(File file) {
    // Uses markers[2] as the type and leaves the provider null.
    this(markers[2], file);
  }

  public synchronized String getType() {
    return type;
  }

  public synchronized void setType(String type) {
    // Assert rejects a type string that StringTools does not consider valid.
    Assert.isValidString(type);
    this.type = type;
  }

  public synchronized String getProvider() {
    return provider;
  }

  public synchronized void setProvider(String provider) {
    // Accepts null; a provider that is not a valid string makes the factory lookup use the default
    // providers.
    this.provider = provider;
  }

  public synchronized File getFile() {
    return file;
  }

  public synchronized void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public synchronized CertificateRecord getCertificate()
    throws IOException
  {
    BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(file));
    try {
      // A provider name that is set but not installed makes getInstance throw, and the exception
      // is rethrown as an IOException.
      CertificateFactory certificatefactory = StringTools.isValidString(provider) ?
        CertificateFactory.getInstance(type, provider) :
        CertificateFactory.getInstance(type);
      // generateCertificate parses only the first certificate in the stream; any later content is
      // not read.
      return new CertificateRecord(certificatefactory.generateCertificate(bufferedinputstream));
    }
    catch (Exception exception) {
      throw IOTools.ioException(exception);
    } finally {
      // Closed in finally, so the file is released whether parsing succeeds or fails.
      IOTools.close(bufferedinputstream);
    }
  }

  public synchronized void setCertificate(CertificateRecord certificaterecord)
    throws IOException
  {
    // FileWriter truncates the file before anything is written.
    BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
    try {
      bufferedwriter.write(markers[0]);
      bufferedwriter.newLine();
      bufferedwriter.write(Base64Format.formatData(certificaterecord
        .getCertificate().getEncoded()));
      bufferedwriter.newLine();
      bufferedwriter.write(markers[1]);
      bufferedwriter.newLine();
    } catch (CertificateException certificateexception) {
      // When getEncoded fails, the close in finally still runs and flushes any marker line already
      // buffered.
      throw IOTools.ioException(certificateexception);
    } finally {
      IOTools.close(bufferedwriter);
    }
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 'G';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = '+';
        break;
      case 1:
        key = 'o';
        break;
      case 2:
        key = '9';
        break;
      case 3:
        key = 'n';
        break;
      default:
        key = 'G';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
