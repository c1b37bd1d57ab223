package com.elrorio.util.keystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class KeyPairMapAssembler$CertificateAssembler {
  private static final String certificateType = decodeString(encodeChars(""));

  public static void write(Certificate[] certificates, OutputStream outputstream) throws IOException, CertificateEncodingException {
    boolean guard = KeyPairRecord.loopGuard;
    Uint32.writeValue(certificates.length, outputstream);
    for (int i = 0; i < certificates.length; i++)
    {
      Data.writeValue(certificates[i].getEncoded(), outputstream);

      if (guard)
        break;
    }
  }

  public static Certificate[] read(InputStream inputstream) throws IOException, CertificateException {
    boolean guard = KeyPairRecord.loopGuard;
    CertificateFactory certificatefactory = CertificateFactory.getInstance(certificateType);
    Certificate[] certificates = new Certificate[(int)Uint32.readValue(inputstream)];
    for (int i = 0; i < certificates.length; i++) {
      byte[] encoded = Data.readValue(inputstream);
      certificates[i] = certificatefactory.generateCertificate(new ByteArrayInputStream(encoded));

      if (guard)
        break;
    }
    return certificates;
  }

  private KeyPairMapAssembler$CertificateAssembler() {
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 'r';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = '\002';
        break;
      case 1:
        key = 'z';
        break;
      case 2:
        key = '^';
        break;
      case 3:
        key = 'Q';
        break;
      default:
        key = 'r';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
