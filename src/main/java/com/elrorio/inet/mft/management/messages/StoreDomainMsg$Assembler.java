package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides (de)serialization of <code>StoreDomainMsg</code> */
public class StoreDomainMsg$Assembler implements ManagerMsgAssembler {
   
   public int getMessageType() {
      return 32;     
   }
   
   public Class getMessageClass() {
      return StoreDomainMsg.class;     
   }
   
   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      StoreDomainMsg domainMsg = (StoreDomainMsg) msg;
      XmlObjectAssembler.store(domainMsg.getDescriptor(), out);     
   }
   
   public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
      DomainDescriptor descriptor = (DomainDescriptor) XmlObjectAssembler.restore(in);
      return new StoreDomainMsg(source, id, descriptor);     
   }   

}
