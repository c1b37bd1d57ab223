package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg$Assembler implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 101;
    }

    public Class getMessageClass()
    {
        return ReportsMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        ReportsMsg reportsmsg = (ReportsMsg)managermsg;
        XmlObjectAssembler.store(reportsmsg.getReports(), outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException
    {
        Report reports[] = (Report[])XmlObjectAssembler.restore(inputstream);
        return new ReportsMsg(session, l, reports);
    }
}
