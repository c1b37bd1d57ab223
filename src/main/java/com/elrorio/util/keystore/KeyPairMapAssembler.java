package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

public class KeyPairMapAssembler {
  private static final String label = decodeString(encodeChars(""));

  public static void write(KeyPairMap keypairmap, OutputStream outputstream)
    throws IOException
  {
    boolean guard = KeyPairRecord.loopGuard;
    try {
      String[] aliases = keypairmap.getAliases();
      Uint32.writeValue(aliases.length, outputstream);
      for (int i = 0; i < aliases.length; i++)
      {
        String s = aliases[i];
        Data.writeValue(s, label, outputstream);
        KeyPairRecord keypairrecord = keypairmap.get(s);
        KeyPairMapAssembler$KeyPairAssembler.write(keypairrecord.getKeyPair(), outputstream);
        KeyPairMapAssembler$CertificateAssembler.write(keypairrecord.getCertificates(), outputstream);

        if (guard)
          break;
      }
      KeyPairMapAssembler$DateAssembler.write(keypairmap, outputstream);
    } catch (Throwable throwable) {
      throw IOTools.ioException(throwable);
    }
  }

  public static KeyPairMap read(InputStream inputstream) throws IOException {
    boolean guard = KeyPairRecord.loopGuard;
    try
    {
      int i = (int)Uint32.readValue(inputstream);
      KeyPairMap keypairmap = new KeyPairMap();
      KeyPairRecord[] records = new KeyPairRecord[i];
      for (int j = 0; j < i; j++)
      {
        String s = Data.readValue(inputstream, label);
        KeyPair keypair = KeyPairMapAssembler$KeyPairAssembler.read(inputstream);
        Certificate[] certificates = KeyPairMapAssembler$CertificateAssembler.read(inputstream);
        records[j] = new KeyPairRecord(keypair, certificates);
        keypairmap.set(s, records[j]);

        if (guard)
          break;
      }
      KeyPairMapAssembler$DateAssembler.read(records, inputstream);
      return keypairmap;
    }
    catch (Throwable throwable) {
      throw IOTools.ioException(throwable);
    }
  }

  private KeyPairMapAssembler() {
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
      chars[0] ^= '-';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = 'O';
        break;
      case 1:
        key = '\022';
        break;
      case 2:
        key = 'r';
        break;
      case 3:
        key = '\034';
        break;
      default:
        key = '-';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
