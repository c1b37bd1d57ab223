package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 81;
    }

    public Class getMessageClass() {
        return StatisticsMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        XmlObjectAssembler.store(((StatisticsMsg)m).getStatistics(), out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        Statistics statistics = (Statistics)XmlObjectAssembler.restore(in);
        return new StatisticsMsg(session, msgId, statistics);
    }
}
