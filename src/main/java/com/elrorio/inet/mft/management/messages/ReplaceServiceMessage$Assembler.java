package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReplaceServiceMessage$Assembler implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 201;
    }

    public Class getMessageClass()
    {
        return ReplaceServiceMessage.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        ReplaceServiceMessage replaceservicemessage = (ReplaceServiceMessage)managermsg;
        BinaryData.writeStringEncoded(replaceservicemessage.getDomainName(), key, outputstream);
        XmlObjectAssembler.store(replaceservicemessage.getOldDescriptor(), outputstream);
        XmlObjectAssembler.store(replaceservicemessage.getNewDescriptor(), outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException
    {
        String s = BinaryData.readString(inputstream, key);
        ServiceDescriptor servicedescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputstream);
        ServiceDescriptor servicedescriptor1 = (ServiceDescriptor)XmlObjectAssembler.restore(inputstream);
        return new ReplaceServiceMessage(session, l, s, servicedescriptor, servicedescriptor1);
    }

    private static final String key = decode(toChars(""));

    // Unmasks the first character of very short constants.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 83;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
