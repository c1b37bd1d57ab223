/*
 * ReplaceServiceMessage asks for one service descriptor to be replaced by another within a named
 * domain. createOutgoing takes a fresh id from the session via GetIdRequest and calls the full
 * constructor. That constructor routes each field through its setter, so the domain name and new
 * descriptor must be non-null while the old descriptor is not checked. The nested Assembler (type
 * 201) writes the domain name encoded with its key, then the old and the new descriptor through
 * XmlObjectAssembler. restore reads them back in that same order and rebuilds the message through
 * the constructor, so the same null checks apply to incoming data.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        // Going through the setters applies the same assertions at construction and on any later
        // change.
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
        // Unlike the other two setters there is no null assertion here, so the old descriptor may
        // be null.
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
        // Only the id appears in the parameters string; the domain and descriptors appear only in
        // toString.
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventhandler)
    {
        ((ReplaceServiceMessage.Handler)eventhandler).handle(this);
    }

    @Override
    public String toString()
    {
        // The order is strings[1], old descriptor, strings[3], new descriptor, strings[2], then
        // the superclass text; a null old descriptor prints as "null" through string
        // concatenation.
        return strings[1] + oldDescriptor + strings[3] + newDescriptor + strings[2] + super.toString();
    }

    // Unmasks the first character of very short constants.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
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
            // The mask depends on position modulo 5: index 7 uses the mask for case 2, just as
            // index 2 does.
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
    /**
     * Index 0 prefixes the parameters string, indexes 1 to 3 separate the parts of toString, and
     * index 4 is the name.
     */
    private static final String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    public interface Handler extends EventHandler
    {

        public abstract void handle(ReplaceServiceMessage replaceservicemessage);
    }

    public static class Assembler implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            // Type code 201 marks a stream as belonging to this assembler.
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
            // Write order is domain name, old descriptor, new descriptor; restore must read in
            // exactly this order or the fields shift.
            BinaryData.writeStringEncoded(replaceservicemessage.getDomainName(), key, outputstream);
            XmlObjectAssembler.store(replaceservicemessage.getOldDescriptor(), outputstream);
            XmlObjectAssembler.store(replaceservicemessage.getNewDescriptor(), outputstream);
        }

        public ManagerMsg restore(Session session, long l, InputStream inputstream)
            throws IOException
        {
            // Uses the same key that store passed to writeStringEncoded.
            String s = BinaryData.readString(inputstream, key);
            ServiceDescriptor servicedescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputstream);
            ServiceDescriptor servicedescriptor1 = (ServiceDescriptor)XmlObjectAssembler.restore(inputstream);
            // Restored values pass through the constructor, so a null domain name or new
            // descriptor read from the stream fails its Assert.
            return new ReplaceServiceMessage(session, l, s, servicedescriptor, servicedescriptor1);
        }

        /**
         * Set once when Assembler initializes and shared by store and restore.
         */
        private static final String key = decode(toChars(""));

        // Unmasks the first character of very short constants.
        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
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
}
