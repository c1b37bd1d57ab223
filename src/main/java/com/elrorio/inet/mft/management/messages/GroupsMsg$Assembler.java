package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 51;
    }

    public Class getMessageClass() {
        return GroupsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        Group[] groups = ((GroupsMsg) message).getGroups();
        XmlObjectAssembler.store(groups, out);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
        Group[] groups = (Group[]) XmlObjectAssembler.restore(in);
        return new GroupsMsg(session, messageId, groups);
    }
}
