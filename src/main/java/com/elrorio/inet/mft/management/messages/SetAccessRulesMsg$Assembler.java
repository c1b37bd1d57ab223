package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg$Assembler implements ManagerMsgAssembler
{

    private static final String key = decode(toChars(""));

    public int getMessageType()
    {
        return 92;
    }

    public Class getMessageClass()
    {
        return SetAccessRulesMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
    {
        SetAccessRulesMsg setaccessrulesmsg = (SetAccessRulesMsg)managermsg;
        BinaryData.writeStringEncoded(setaccessrulesmsg.getDomainName(), key, outputstream);
        XmlObjectAssembler.store(setaccessrulesmsg.getRules(), outputstream);
    }

    public ManagerMsg restore(Session session, long l, InputStream inputstream)
        throws IOException
    {
        String s = BinaryData.readString(inputstream, key);
        IPAccessRule rules[] = (IPAccessRule[])XmlObjectAssembler.restore(inputstream);
        return new SetAccessRulesMsg(session, l, s, rules);
    }

    // Unmasks the first character of very short constants.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x2d;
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
                    mask = 84;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
