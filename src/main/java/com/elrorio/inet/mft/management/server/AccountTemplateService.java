/*
 * Exposes account templates as a per-domain managed service and lets management sessions store or
 * delete templates. The constructor binds this handler to the event context. A DispatchEvent then
 * binds the store and delete message handlers on each session, and a ServiceMessageEvent binds the
 * template saved and removed events on a domain. onSet builds a TemplateManager from a descriptor,
 * and onGet turns a running TemplateManager back into a new descriptor. Store and delete messages
 * look up the domain by name, dispatch a template event on it and answer the session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.managedtransfer.RemoveTemplateEvent;
import com.elrorio.inet.managedtransfer.SaveTemplateEvent;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.managedtransfer.TemplateManager;
import com.elrorio.inet.managedtransfer.TemplateRemovedEvent;
import com.elrorio.inet.managedtransfer.TemplateRemovedHandler;
import com.elrorio.inet.managedtransfer.TemplateSavedEvent;
import com.elrorio.inet.managedtransfer.TemplateSavedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountTemplateService
  extends AbstractServiceHandler
  implements ServiceEventHandler4, MessageHandler3, StoreAccountTemplateMsg.Handler, DeleteAccountTemplateMsg.Handler, TemplateSavedHandler, TemplateRemovedHandler
{
  /**
   * Shared by every session: handle(DispatchEvent) registers this same array on each session it
   * sees.
   */
  protected static final ManagerMsgAssembler[] assemblers;
  /**
   * Entry 0 is logged when re-registering the template service fails, and entry 1 when onSet
   * cannot create the service.
   */
  private static final String[] messages = { decodeString(toXorChars("")), 
    decodeString(toXorChars("")) };
  
  static
  {
    assemblers = new ManagerMsgAssembler[] { new StoreAccountTemplateMsg.Assembler(), new DeleteAccountTemplateMsg.Assembler() };
  }
  
  public AccountTemplateService(EventContext context, String loggerName, DataFileFactory dataFileFactory)
  {
    super(context, loggerName, dataFileFactory);
    bindEvents();
  }
  
  /**
   * Acts only when the descriptor's exact class is AccountTemplateServiceDescriptor, so a subclass
   * is ignored too. A PermissionException becomes a PermissionDeniedResult without logging. Any
   * other throwable, including one from the TemplateManager constructor, is logged and set on the
   * request as a ManagementException.
   */
  public synchronized void onSet(ServiceRequestEvent3 requestEvent)
  {
    if (!isSupported(requestEvent.getDescriptor())) {
      return;
    }
    try
    {
      // The access check runs before the cast and the construction, so a denied request never
      // creates a TemplateManager.
      checkAccess(requestEvent, IPAccessController.class);
      AccountTemplateServiceDescriptor d = (AccountTemplateServiceDescriptor)requestEvent.getDescriptor();
      requestEvent.setService(new TemplateManager(requestEvent.getDomain(), d));
    }
    catch (PermissionException e)
    {
      requestEvent.setFailure(new PermissionDeniedResult());
    }
    catch (Throwable t)
    {
      logger2.log(Level.WARNING, messages[1], t);
      requestEvent.setFailure(new ManagementException(t));
    }
  }
  
  /**
   * Targets whose exact class is not TemplateManager are left for other handlers of the same
   * request.
   */
  public synchronized void onGet(ServiceRequestEvent2 requestEvent)
  {
    if (!matchesTemplate(requestEvent.getTarget())) {
      return;
    }
    TemplateManager templateCollection = (TemplateManager)requestEvent.getTarget();
    AccountTemplateServiceDescriptor d = new AccountTemplateServiceDescriptor();
    templateCollection.populateDescriptor(d);
    requestEvent.setDescriptor(d);
  }
  
  public synchronized void handleAccessRequest(ServiceAccessRequest accessEvent)
  {
    enforceDenial(accessEvent, AccountTemplateServiceDescriptor.class, TemplateManager.class);
  }
  
  /**
   * Subscribes this handler to template changes on the domain carried by the event, so later saves
   * and removals there reach the two handlers below.
   */
  public synchronized void handle(ServiceMessageEvent event)
  {
    Domain domain = event.getMessage();
    domain.bind(TemplateSavedEvent.class, this);
    domain.bind(TemplateRemovedEvent.class, this);
  }
  
  /**
   * Not synchronized, unlike the service callbacks; an exception is logged with messages[0] and
   * not rethrown.
   */
  public void handle(TemplateSavedEvent event)
  {
    try
    {
      registerService((Domain) event.getContext(), TemplateManager.class);
    }
    catch (Exception e)
    {
      logger2.log(Level.WARNING, messages[0], e);
    }
  }
  
  /**
   * Treated like a save: the TemplateManager service of the event's domain is registered again,
   * and failures are only logged.
   */
  public void handle(TemplateRemovedEvent event)
  {
    try
    {
      registerService((Domain) event.getContext(), TemplateManager.class);
    }
    catch (Exception e)
    {
      logger2.log(Level.WARNING, messages[0], e);
    }
  }
  
  public synchronized void handle(DispatchEvent e)
  {
    Session session = e.getSource();
    session.bind(StoreAccountTemplateMsg.class, this);
    session.bind(DeleteAccountTemplateMsg.class, this);
    registerAssemblers(session, assemblers);
  }
  
  /**
   * If the domain lookup throws ServiceNotFoundException, a blank error goes to the message's
   * session and id instead of the ok reply. Other exceptions propagate, and the finally block
   * marks the message handled in every case.
   */
  public void handle(StoreAccountTemplateMsg message)
  {
    try
    {
      Domain domain = getByName(message.getDomainName());
      new SaveTemplateEvent(domain, message.getTemplate()).dispatch();
      sendOk(message);
    }
    catch (ServiceNotFoundException e)
    {
      sendBlankError(message.getSession(), message.getId());
    }
    finally
    {
      message.setHandled();
    }
  }
  
  public void handle(DeleteAccountTemplateMsg message)
  {
    try
    {
      Domain domain = getByName(message.getDomainName());
      new RemoveTemplateEvent(domain, message.getTemplateName()).dispatch();
      sendOk(message);
    }
    catch (ServiceNotFoundException e)
    {
      sendBlankError(message.getSession(), message.getId());
    }
    finally
    {
      message.setHandled();
    }
  }
  
  /**
   * Called from the constructor: super.bindEvents runs first, then the two extra event types are
   * bound on the same context.
   */
  @Override
  protected void bindEvents()
  {
    super.bindEvents();
    this.context.bind(ServiceMessageEvent.class, this);
    this.context.bind(DispatchEvent.class, this);
  }
  
  @Override
  protected boolean isSupported(ServiceDescriptor serviceDescriptor)
  {
    return AccountTemplateServiceDescriptor.class.equals(serviceDescriptor.getClass());
  }
  
  private boolean matchesTemplate(Startable startable)
  {
    return TemplateManager.class.equals(startable.getClass());
  }
  
  /**
   * Only a one-character string is changed, by XOR with a fixed constant; any other length is
   * returned unchanged as a new char array.
   */
  private static char[] toXorChars(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x16));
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
          xorChar = 'F';
          break;
        case 1: 
          xorChar = 'U';
          break;
        case 2: 
          xorChar = 'a';
          break;
        case 3: 
          xorChar = 'p';
          break;
        default: 
          xorChar = '\026';
        }
        chars[i] = ((char)(chars[i] ^ xorChar));
        i++;
        continue;
      }
      // Interned, so equal results share one String instance.
      return new String(chars).intern();
    }
  }
}
