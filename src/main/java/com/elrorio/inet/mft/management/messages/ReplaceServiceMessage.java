package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReplaceServiceMessage extends ManagerMsg
{
    public static ReplaceServiceMessage createOutgoing(Session session, String s, ServiceDescriptor servicedescriptor, ServiceDescriptor servicedescriptor1)
    {
        long l = (new GetIdRequest(session)).fire().getId();
        return new ReplaceServiceMessage(session, l, s, servicedescriptor, servicedescriptor1);
    }

    public ReplaceServiceMessage(Session session, long l, String s, ServiceDescriptor servicedescriptor, ServiceDescriptor servicedescriptor1)
    {
        super(session, l);
        setDomainName(s);
        setOldDescriptor(servicedescriptor);
        setNewDescriptor(servicedescriptor1);
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String s)
    {
        Assert.notNull(s);
        domainName = s;
    }

    public ServiceDescriptor getOldDescriptor()
    {
        return oldDescriptor;
    }

    public void setOldDescriptor(ServiceDescriptor servicedescriptor)
    {
        oldDescriptor = servicedescriptor;
    }

    public ServiceDescriptor getNewDescriptor()
    {
        return newDescriptor;
    }

    public void setNewDescriptor(ServiceDescriptor servicedescriptor)
    {
        Assert.notNull(servicedescriptor);
        newDescriptor = servicedescriptor;
    }

    @Override
    public String getName()
    {
        return strings[4];
    }

    @Override
    public String getParametersString()
    {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventhandler)
    {
        ((ReplaceServiceMessage$Handler)eventhandler).handle(this);
    }

    @Override
    public String toString()
    {
        return strings[1] + oldDescriptor + strings[3] + newDescriptor + strings[2] + super.toString();
    }

    // Unmasks the first character of very short constants.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x35;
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
                    mask = 45;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private String domainName;
    private ServiceDescriptor oldDescriptor;
    private ServiceDescriptor newDescriptor;
    private static final String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
}
