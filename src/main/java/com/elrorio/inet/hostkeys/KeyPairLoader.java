/*
 * Turns key-pair bytes into a KeyPair by trying each registered KeyDecoder in registration order
 * and returning the first result that comes back without an exception. The constructor registers
 * eight decoders, and register and unregister change that list afterwards. loadFile opens a file
 * and hands it to loadStream. loadStream buffers the whole stream in memory and passes the bytes
 * to load, so all three entry points end in the same decoder loop.
 */
package com.elrorio.inet.hostkeys;

import com.elrorio.inet.KeyFactoryDecoder;
import com.elrorio.inet.RsaKeyFactory;
import com.elrorio.inet.KeyDecoder;
import com.elrorio.inet.DsaKeyPairReader;
import com.elrorio.inet.DsaKeyCodec;
import com.elrorio.inet.KeyLoadException;
import com.elrorio.inet.RsaKeyDecoder;
import com.elrorio.inet.RsaKeyParser;
import com.elrorio.inet.RsaKeyFormat;
import com.elrorio.inet.RsaKeyParser2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads a key pair by trying each registered key decoder in turn.
 */
public class KeyPairLoader
{
   /**
    * Sets only the chunk size per read; the total amount buffered has no limit.
    */
   private static final int BUFFER_SIZE = 128;
   /**
    * Raw List of KeyDecoder kept in insertion order; when several decoders would accept the same
    * bytes, the earliest one wins.
    */
   private final List loaders = new ArrayList();
   /**
    * Index 0 is used when a decoder is registered twice, and index 1 when no decoder succeeds.
    */
   private static final String[] messages = {fromXorChars(toXorChars("")),
                                             fromXorChars(toXorChars(""))};

   /**
    * The order of these calls is the order load tries the decoders in.
    */
   public KeyPairLoader()
   {
      register(new DsaKeyCodec());
      register(new DsaKeyPairReader());
      register(new RsaKeyParser());
      register(new RsaKeyDecoder());
      register(new RsaKeyParser2());
      register(new RsaKeyFormat());
      register(new RsaKeyFactory());
      register(new KeyFactoryDecoder());
   }

   public boolean isRegistered(KeyDecoder keyDecoder)
   {
      Assert.notNull(keyDecoder);
      // Uses equals, so a decoder that is equal to a registered one counts as registered.
      return (loaders.contains(keyDecoder));
   }

   public void register(KeyDecoder keyDecoder)
   {
      // A decoder already in the list is rejected through Assert.isTrue, which keeps each decoder
      // in the list at most once.
      Assert.isTrue(!isRegistered(keyDecoder), messages[0]);
      loaders.add(keyDecoder);
   }

   public void unregister(KeyDecoder keyDecoder)
   {
      // Removing a decoder that is not registered changes nothing, because List.remove just
      // returns false.
      loaders.remove(keyDecoder);
   }

   public KeyPair load(byte[] pkcs8, String password) throws KeyLoadException
   {
      Assert.notNull(pkcs8);
      Assert.notNull(password);
      // Any exception from a decoder, runtime ones included, is dropped and the next decoder is
      // tried; the cause of each failure is not kept.
      for (Iterator i = loaders.iterator(); i.hasNext();)
      {
         KeyDecoder keyDecoder = (KeyDecoder)i.next();
         try
         {
            return (keyDecoder.decode(pkcs8, password));
         }
         catch (Exception e)
         {
         }
      }
      // Reached only when the list is empty or every decoder threw.
      throw new KeyLoadException(messages[1]);
   }

   public KeyPair loadStream(InputStream in, String password) throws KeyLoadException, IOException
   {
      Assert.notNull(in);
      Assert.notNull(password);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[BUFFER_SIZE];
      // Reads until end of stream. For example, 300 bytes read in full chunks arrive as 128, 128
      // and 44. The stream is not closed here; the caller owns it.
      int read = in.read(buffer);
      while (read != -1)
      {
         out.write(buffer, 0, read);
         read = in.read(buffer);
      }
      return (load(out.toByteArray(), password));
   }

   public KeyPair loadFile(File file, String password) throws KeyLoadException, IOException
   {
      // The file is opened before the try, so a missing file throws at once, and the finally block
      // closes the stream even when decoding fails.
      FileInputStream in = new FileInputStream(file);
      try
      {
         return (loadStream(in, password));
      }
      finally
      {
         IOTools.close(in);
      }
   }
   private static char[] toXorChars(String s)
   {
      char[] c = s.toCharArray();
      if (c.length == 1)
      {
         c[0] ^= 0x05;
      }
      return c;
   }

   private static String fromXorChars(char[] c)
   {
      for (int i = 0, l = c.length; i < l; i++)
      {
         int k = 0;
         switch (i % 0x05)
         {
            case 0:
            case 1:
               k = 0x51;
               break;
            case 2:
               k = 0x74;
               break;
            case 3:
               k = 0x61;
               break;
            default:
               k = 0x05;
         }
         c[i] ^= k;
      }
      return new String(c).intern();
   }
}
