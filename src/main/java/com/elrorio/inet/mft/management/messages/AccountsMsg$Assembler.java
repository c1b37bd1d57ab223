package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AccountsMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 41;
    }

    public Class getMessageClass()
    {
        return AccountsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream to)
        throws IOException
    {
        AccountsMsg msg = (AccountsMsg)message;
        XmlObjectAssembler.store(msg.getAccounts(), to);
        XmlObjectAssembler.store(msg.getQuotas(), to);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream from)
        throws IOException
    {
        Account accounts[] = (Account[])XmlObjectAssembler.restore(from);
        Map quotas = (Map)XmlObjectAssembler.restore(from);
        return new AccountsMsg(session, msgId, accounts, quotas);
    }
}
