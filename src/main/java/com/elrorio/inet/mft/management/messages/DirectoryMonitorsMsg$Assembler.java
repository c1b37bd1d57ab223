package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 152;
    }

    public Class getMessageClass() {
        return DirectoryMonitorsMsg.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        XmlObjectAssembler.store(((DirectoryMonitorsMsg) response).getMonitors(), out);
    }

    public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
        DirectoryMonitor[] monitors = (DirectoryMonitor[]) (DirectoryMonitor[]) XmlObjectAssembler.restore(in);
        return new DirectoryMonitorsMsg(session, rid, monitors);
    }
}
