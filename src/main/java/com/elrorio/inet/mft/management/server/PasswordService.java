/*
 * Manages the password policy as a per-domain service. onSet creates a PasswordPolicy2 from a
 * PasswordServiceDescriptor after an access check, onGet copies a running policy into a new
 * descriptor, and handleAccessRequest delegates the denial check for this descriptor and policy
 * pair. It also answers ClassArrayEvent by adding PasswordPolicy2, which is why bindEvents
 * subscribes to that event on top of the inherited bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicy2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class PasswordService
  extends AbstractServiceHandler
  implements ClassArrayEventHandler
{
  /**
   * Logged when onSet fails with anything other than a PermissionException.
   */
  private static final String errorMessage = decodeString(toXorChars(""));
  
  public PasswordService(EventContext context, String name, DataFileFactory dataFileFactory)
  {
    super(context, name, dataFileFactory);
    bindEvents();
  }
  
  /**
   * Only an exact PasswordServiceDescriptor is handled. Denied access yields a
   * PermissionDeniedResult. Any other throwable is logged and wrapped in a ManagementException on
   * the request, so the failure travels with the request instead of being thrown to the caller.
   */
  public synchronized void onSet(ServiceRequestEvent3 requestEvent)
  {
    if (!isSupported(requestEvent.getDescriptor())) {
      return;
    }
    try
    {
      checkAccess(requestEvent, PasswordPolicy2.class);
      PasswordServiceDescriptor d = (PasswordServiceDescriptor)requestEvent.getDescriptor();
      requestEvent.setService(new PasswordPolicy2(requestEvent.getDomain(), d));
    }
    catch (PermissionException e)
    {
      requestEvent.setFailure(new PermissionDeniedResult());
    }
    catch (Throwable t)
    {
      this.logger2.log(Level.WARNING, errorMessage, t);
      requestEvent.setFailure(new ManagementException(t));
    }
  }
  
  /**
   * Targets of any other exact class are left for other handlers.
   */
  public synchronized void onGet(ServiceRequestEvent2 requestEvent)
  {
    if (!matchesPassword(requestEvent.getTarget())) {
      return;
    }
    PasswordPolicy2 passwordPolicy2 = (PasswordPolicy2)requestEvent.getTarget();
    PasswordServiceDescriptor d = new PasswordServiceDescriptor();
    passwordPolicy2.populateDescriptor(d);
    requestEvent.setDescriptor(d);
  }
  
  public synchronized void handleAccessRequest(ServiceAccessRequest accessEvent)
  {
    enforceDenial(accessEvent, PasswordServiceDescriptor.class, PasswordPolicy2.class);
  }
  
  /**
   * Adds PasswordPolicy2 to the classes gathered by the event.
   */
  public synchronized void onConfig(ClassArrayEvent event)
  {
    event.addClass(PasswordPolicy2.class);
  }
  
  @Override
  protected boolean isSupported(ServiceDescriptor serviceDescriptor)
  {
    return PasswordServiceDescriptor.class.equals(serviceDescriptor.getClass());
  }
  
  private boolean matchesPassword(Startable startable)
  {
    return PasswordPolicy2.class.equals(startable.getClass());
  }
  
  @Override
  protected void bindEvents()
  {
    super.bindEvents();
    this.context.bind(ClassArrayEvent.class, this);
  }
  
  /**
   * Changes only a one-character string, by XOR with a fixed constant; other lengths are returned
   * unchanged.
   */
  private static char[] toXorChars(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x3D));
    }
    return chars;
  }
  
  // Decodes a string constant with a repeating five-character XOR key.
  private static String decodeString(char[] chars)
  {
    int len = chars.length;
    int i = 0;
    for (;;)
    {
      if (len > i)
      {
        int xorChar;
        switch (i % 5)
        {
        case 0: 
          xorChar = '\023';
          break;
        case 1: 
          xorChar = 'A';
          break;
        case 2: 
          xorChar = 'y';
          break;
        case 3: 
          xorChar = '|';
          break;
        default: 
          xorChar = '=';
        }
        chars[i] = ((char)(chars[i] ^ xorChar));
        i++;
        continue;
      }
      // Interned, so equal results share one instance.
      return new String(chars).intern();
    }
  }
}
