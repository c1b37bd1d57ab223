package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String key = decodeString(toMaskedChars(""));

    public int getMessageType()
    {
        return 43;
    }

    public Class getMessageClass()
    {
        return DeleteAccountMsg.class;
    }

    public void store(ManagerMsg message, OutputStream to)
        throws IOException
    {
        DeleteAccountMsg msg = (DeleteAccountMsg)message;
        BinaryData.writeStringEncoded(msg.getDomainName(), key, to);
        BinaryData.writeStringEncoded(msg.getAccountName(), key, to);
    }

    public ManagerMsg restore(Session session, long id, InputStream from)
        throws IOException
    {
        String domainName = BinaryData.readString(from, key);
        String accountName = BinaryData.readString(from, key);
        return new DeleteAccountMsg(session, id, domainName, accountName);
    }

    private static char[] toMaskedChars(String s)
    {
        
    	char ac[] = s.toCharArray();
       
        if (ac.length < 2) { ac[0] ^= 0x71; } return ac;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[])
    {
        int count = ac.length;
        for(int i = 0; count > i; i++)
            ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 15 : i % 5 == 1 ? 126 : i % 5 == 2 ? 121 : i % 5 == 3 ? 65 : 113));

        return (new String(ac)).intern();
    }
}
