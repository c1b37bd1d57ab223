package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 91;
    }

    public Class getMessageClass()
    {
        return AccessRulesMsg.class;
    }

    public void store(ManagerMsg message, OutputStream to)
        throws IOException
    {
        IPAccessRule rules[] = ((AccessRulesMsg)message).getRules();
        XmlObjectAssembler.store(rules, to);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream from)
        throws IOException
    {
        IPAccessRule rules[] = (IPAccessRule[])XmlObjectAssembler.restore(from);
        return new AccessRulesMsg(session, msgId, rules);
    }
}
