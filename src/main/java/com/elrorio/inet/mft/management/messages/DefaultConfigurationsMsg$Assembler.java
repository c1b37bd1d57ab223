package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 22;
    }

    public Class getMessageClass()
    {
        return DefaultConfigurationsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream to)
        throws IOException
    {
        Configuration configurations[] = ((DefaultConfigurationsMsg)message).getConfigurations();
        XmlObjectAssembler.store(configurations, to);
    }

    public ManagerMsg restore(Session session, long id, InputStream from)
        throws IOException
    {
        Configuration configurations[] = (Configuration[])XmlObjectAssembler.restore(from);
        return new DefaultConfigurationsMsg(session, id, configurations);
    }
}
