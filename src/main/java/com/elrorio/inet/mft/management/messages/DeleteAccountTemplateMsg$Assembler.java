package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountTemplateMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String key = decodeString(toMaskedChars(""));

    public int getMessageType()
    {
        return 45;
    }

    public Class getMessageClass()
    {
        return DeleteAccountTemplateMsg.class;
    }

    public void store(ManagerMsg message, OutputStream to)
        throws IOException
    {
        DeleteAccountTemplateMsg msg = (DeleteAccountTemplateMsg)message;
        BinaryData.writeStringEncoded(msg.getDomainName(), key, to);
        BinaryData.writeStringEncoded(msg.getTemplateName(), key, to);
    }

    public ManagerMsg restore(Session session, long id, InputStream from)
        throws IOException
    {
        String domainName = BinaryData.readString(from, key);
        String templateName = BinaryData.readString(from, key);
        return new DeleteAccountTemplateMsg(session, id, domainName, templateName);
    }

    private static char[] toMaskedChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 9;
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[])
    {
        int count = ac.length;
        for(int i = 0; count > i; i++)
            ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 49 : i % 5 == 1 ? 114 : i % 5 == 2 ? 60 : i % 5 == 3 ? 5 : 9));

        return (new String(ac)).intern();
    }
}
