package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 154;
    }

    public Class getMessageClass()
    {
        return SecurityServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        SecurityServiceConfigurationMsg securityserviceconfigurationmsg = (SecurityServiceConfigurationMsg)managermsg;
        XmlObjectAssembler.store(securityserviceconfigurationmsg.getConfiguration(), outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException
    {
        SecurityServiceConfiguration securityserviceconfiguration = (SecurityServiceConfiguration)XmlObjectAssembler.restore(inputstream);
        return new SecurityServiceConfigurationMsg(session, l, securityserviceconfiguration);
    }
}
