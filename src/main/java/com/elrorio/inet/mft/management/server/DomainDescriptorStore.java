/*
 * Saves and loads the domain descriptors as one XML file, running a per-type converter over
 * service descriptors on the way out and back. save passes matching descriptors through normalize
 * before serializing. load deserializes and then applies denormalize, so the two methods of each
 * registered converter must undo each other. The static block fills the converter map and
 * registers a PortRange delegate with XMLSerializer once, when the class is loaded.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorStore
{
  /**
   * One static instance, handed to package code through getCrypter.
   */
  private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[0]);
  // Converters applied to descriptors of these types before saving and after loading.
  private static final Map converters = new HashMap();
  private final File file;
  /**
   * A global switch read at the start of each conversion pass; when true, at most the first
   * service descriptor of the first domain is converted.
   */
  public static boolean singleMode;
  
  static
  {
    converters.put(DBAuthenticationServiceDescriptor.class, new DBAuthenticationPasswordEncryptor());
    
    converters.put(DBLogServiceDescriptor.class, new DBLogPasswordCodec());
    
    converters.put(DBStoreServiceDescriptor.class, new DBStoreServiceCrypter());
    
    converters.put(LDAPAuthenticationServiceDescriptor.class, new DescriptorPasswordCodec());
    
    converters.put(ResourceServiceDescriptor.class, new ResourceDescriptorCodec());
    converters.put(EventServiceDescriptor.class, new TriggerParameterCipher());
    
    XMLSerializer.registerDelegate(new PortRange.Delegate());
  }
  
  public DomainDescriptorStore(File file)
  {
    Assert.notNull(file);
    this.file = file;
  }
  
  /**
   * Conversion runs before the file is opened, and FileOutputStream truncates it. If serialization
   * throws, the stream is still closed but the file keeps only what was written so far.
   */
  public void save(DomainDescriptor[] domainDescriptors)
    throws IOException
  {
    encryptSecrets(domainDescriptors);
    FileOutputStream fos = new FileOutputStream(this.file);
    try
    {
      XMLSerializer serializer = new XMLSerializer(fos);
      serializer.serialize(domainDescriptors);
      serializer.close();
    }
    finally
    {
      IOTools.close(fos);
    }
  }
  
  public DomainDescriptor[] load()
    throws IOException
  {
    FileInputStream fis = new FileInputStream(this.file);
    DomainDescriptor[] descriptors;
    try
    {
      XMLDeserializer deserializer = new XMLDeserializer(fis);
      // The root object must be a DomainDescriptor array, or the cast throws ClassCastException;
      // the stream is closed either way.
      descriptors = (DomainDescriptor[])deserializer.deserialize();
      
      decryptSecrets(descriptors);
      return descriptors;
    }
    finally
    {
      IOTools.close(fis);
    }
  }
  
  private void encryptSecrets(DomainDescriptor[] domainDescriptors)
  {
    // Walks every service descriptor of every domain and stores each converted result back into
    // the array returned by getServiceDescriptors. Descriptors whose class has no map entry stay
    // as they are, and an empty domain array does nothing.
    boolean single = singleMode;int i = 0;
    while (i < domainDescriptors.length)
    {
      ServiceDescriptor[] descriptors = domainDescriptors[i].getServiceDescriptors();
      for (int j = 0; j < descriptors.length; j++)
      {
        ServiceDescriptor descriptor = descriptors[j];
        // Lookup uses the exact runtime class, so a subclass of a mapped descriptor type gets no
        // converter.
        DescriptorConverter converter = (DescriptorConverter)converters.get(descriptor.getClass());
        if (converter != null) {
          descriptors[j] = converter.normalize(descriptor);
        }
        if (single) {
          break;
        }
      }
      i++;
      if (single) {
        return;
      }
    }
  }
  
  private void decryptSecrets(DomainDescriptor[] domainDescriptors)
  {
    // Mirrors encryptSecrets, using denormalize in place of normalize and the same singleMode
    // cut-off.
    boolean single = singleMode;int i = 0;
    while (i < domainDescriptors.length)
    {
      ServiceDescriptor[] descriptors = domainDescriptors[i].getServiceDescriptors();
      for (int j = 0; j < descriptors.length; j++)
      {
        ServiceDescriptor descriptor = descriptors[j];
        DescriptorConverter converter = (DescriptorConverter)converters.get(descriptor.getClass());
        if (converter != null) {
          descriptors[j] = converter.denormalize(descriptor);
        }
        if (single) {
          break;
        }
      }
      i++;
      if (single) {
        return;
      }
    }
  }
  
  static StringCrypter getCrypter()
  {
    return crypter;
  }
}
