/*
 * Turns commands into binary packets and back, with a cipher, compressor and MAC for each
 * direction that start as shared null implementations. sendMessage builds the packet in outBuffer:
 * a 5-byte header slot, the compressed message id and body, then random padding. The header is
 * then filled in, a MAC over the plaintext is appended, and everything before the MAC is encrypted
 * in place. receiveMessage reads and decrypts the first block to learn the length, reads the rest
 * plus the MAC, decompresses and decodes the payload by message id, and then verifies the MAC. The
 * send path locks outBuffer and the receive path locks inBuffer, so one send and one receive can
 * proceed together.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

// Referenced classes of package com.elrorio.inet:
//            PacketCipher, NullCipher, StreamCompressor, NullCompressor, 
//            CommandBase, MessageCodecSpec, Session, SessionEvent, 
//            PacketMac, UnknownMessage, UnsignedByte, UInt32

public class PacketCodec2
{

    public PacketCodec2()
    {
        boolean flag = OptionRegistry.loopGuard;
        inBuffer = new Buffer(256);
        outBuffer = new Buffer(256);
        inStream = new BufferInputStream(inBuffer);
        outStream = new BufferOutputStream(outBuffer);
        plainBuffer = new Buffer(256);
        payloadBuffer = new Buffer(256);
        // plainStream and plainOutStream both wrap plainBuffer: decodeMessage decompresses through
        // plainOutStream and then parses the same bytes through plainStream.
        plainStream = new BufferInputStream(plainBuffer);
        plainOutStream = new BufferOutputStream(plainBuffer);
        payloadOutStream = new BufferOutputStream(payloadBuffer);
        random = new Random();
        // Until a setter replaces them, packets pass through unencrypted, uncompressed and with
        // the null MAC.
        outCipher = nullCipher;
        inCipher = nullCipher;
        outCompressor = nullCompressor;
        inCompressor = nullCompressor;
        inMac = nullMac;
        outMac = nullMac;
        if(flag)
            Event.guardCount++;
    }

    public PacketCipher getOutCipher()
    {
        return outCipher;
    }

    /**
     * Takes effect from the next packet built. Null is rejected here and in every other setter, so
     * the send and receive paths never check for null.
     */
    public void setOutCipher(PacketCipher packetcipher)
    {
        Assert.notNull(packetcipher);
        outCipher = packetcipher;
    }

    public PacketCipher getInCipher()
    {
        return inCipher;
    }

    public void setInCipher(PacketCipher packetcipher)
    {
        Assert.notNull(packetcipher);
        inCipher = packetcipher;
    }

    public StreamCompressor getOutCompressor()
    {
        return outCompressor;
    }

    public void setOutCompressor(StreamCompressor streamcompressor)
    {
        Assert.notNull(streamcompressor);
        outCompressor = streamcompressor;
    }

    public StreamCompressor getInCompressor()
    {
        return inCompressor;
    }

    public void setInCompressor(StreamCompressor streamcompressor)
    {
        Assert.notNull(streamcompressor);
        inCompressor = streamcompressor;
    }

    public PacketMac getInMac()
    {
        return inMac;
    }

    public void setInMac(PacketMac packetmac)
    {
        Assert.notNull(packetmac);
        inMac = packetmac;
    }

    public PacketMac getOutMac()
    {
        return outMac;
    }

    public void setOutMac(PacketMac packetmac)
    {
        Assert.notNull(packetmac);
        outMac = packetmac;
    }

    public void sendMessage(CommandBase commandbase)
        throws IOException
    {
        synchronized(outBuffer)
        {
            // The sequence number is assigned before any bytes are built, because
            // appendOutgoingMac keys the MAC with it.
            commandbase.setSequenceNumber(SessionOptions.nextSecondSequence(commandbase.getSession()));
            reserveHeader();
            writePayload(commandbase);
            int i = writeRandomPadding();
            // The header can only be written after padding, because its length field covers the
            // payload and the padding.
            writeHeader(i);
            // The MAC is computed over the plaintext header, payload and padding, before
            // encryption changes those bytes.
            appendOutgoingMac(commandbase);
            encryptPacket();
            OutputStream outputstream = commandbase.getSession().getConnection().getOutputStream();
            // The whole packet, including the unencrypted MAC, goes out in one write followed by a
            // flush.
            outputstream.write(outBuffer.getBuffer(), 0, outBuffer.getLength());
            outputstream.flush();
        }
    }

    public CommandBase receiveMessage(Session session)
        throws IOException
    {
        synchronized(inBuffer)
        {
            readPacket(session.getConnection().getInputStream());
            // The command object exists only after decoding, so its sequence number is set here,
            // before verifyInboundMac needs it to key the MAC.
            CommandBase commandbase = decodeMessage(session);
            commandbase.setSequenceNumber(SessionOptions.nextFirstSequence(commandbase.getSession()));
            verifyInboundMac(commandbase);
            return commandbase;
        }
    }

    private void reserveHeader()
    {
        // Keeps 5 bytes for the header: 4 for the length and 1 for the padding length. The stream
        // is then moved to index 5 so that the payload follows the header slot.
        outBuffer.setLength(5);
        outStream.setIndex(outBuffer.getLength());
    }

    private void writePayload(CommandBase commandbase)
        throws IOException
    {
        encodeMessage(commandbase);
        // The message is encoded into payloadBuffer first and compressed from there into outBuffer
        // after the header slot.
        outCompressor.process(payloadBuffer.getBuffer(), 0, payloadBuffer.getLength(), outStream);
    }

    private void encodeMessage(CommandBase commandbase)
        throws IOException
    {
        // The spec is looked up by the command's exact runtime class, as registered by
        // OptionRegistry. An unregistered class throws IOException before any payload is written.
        MessageCodecSpec messagecodecspec = (MessageCodecSpec)commandbase.getSession().getOption(commandbase.getClass());
        if(messagecodecspec == null)
            throw new IOException(strings[1]);
        payloadBuffer.reset();
        payloadOutStream.reset();
        // The message id byte always leads the payload, and decodeMessage reads it first to find
        // the spec.
        UnsignedByte.writeByte(messagecodecspec.getMessageId(), payloadOutStream);
        messagecodecspec.write(commandbase, payloadOutStream);
    }

    private int writeRandomPadding()
    {
        boolean flag = OptionRegistry.loopGuard;
        int i = computePaddingLength();
        try
        {
            for(int j = 0; j < i; j++)
            {
                // OutputStream.write(int) keeps only the low 8 bits, so each iteration adds one
                // random byte.
                outStream.write(random.nextInt());
                if(flag)
                    break;
            }

        }
        catch(Exception exception)
        {
            // writeRandomPadding declares no IOException, so any failure is rethrown unchecked.
            throw new RuntimeException(exception);
        }
        return i;
    }

    private int computePaddingLength()
    {
        // Block size is at least 8. Padding brings the packet to a multiple of it and is never
        // under 4 bytes. For example, with block 8 and length 25, 25 % 8 = 1 and j = 7, giving 32
        // bytes. With length 30, j = 2, which is below 4, so the padding becomes 10 and the total
        // 40.
        int i = outCipher.getBlockSize() <= 8 ? 8 : outCipher.getBlockSize();
        int j = i - outBuffer.getLength() % i;
        return j >= 4 ? j : j + i;
    }

    private void writeHeader(int i)
        throws IOException
    {
        // Rewinds to the start of outBuffer so the header overwrites the reserved 5 bytes.
        outStream.reset();
        // The length excludes the 4-byte length field itself, and no MAC has been appended yet. A
        // 32-byte packet therefore records 28.
        UInt32.writeUInt32((long)(outBuffer.getLength() - 4), (OutputStream)outStream);
        UnsignedByte.writeByte(i, outStream);
    }

    private void appendOutgoingMac(CommandBase commandbase)
    {
        // The sequence number is truncated to int for MAC keying.
        outMac.init((int)commandbase.getSequenceNumber());
        outMac.update(outBuffer.getBuffer(), 0, outBuffer.getLength());
        int i = outBuffer.getLength();
        // Room for the MAC is allocated after the current length, the MAC is written there, and
        // only then is the length extended to include it.
        outBuffer.allocate(outMac.getMacLength());
        outMac.doFinal(outBuffer.getBuffer(), i);
        outBuffer.setLength(outBuffer.getLength() + outMac.getMacLength());
    }

    private void encryptPacket()
    {
        // The range 0 to length minus MAC length is encrypted, so the MAC stays in plain form
        // after the ciphertext.
        outCipher.transform(outBuffer.getBuffer(), 0, outBuffer.getLength() - outMac.getMacLength(), outBuffer.getBuffer(), 0);
    }

    private void readPacket(InputStream inputstream)
        throws IOException
    {
        inBuffer.reset();
        int i = getInBlockSize();
        // Reads exactly one block, at least 8 bytes, which is enough to decrypt and read the
        // length field.
        IOTools.read(inBuffer, i, inputstream);
        inCipher.transform(inBuffer.getBuffer(), 0, inBuffer.getLength(), inBuffer.getBuffer(), 0);
        inStream.reset();
        int j = (int)UInt32.readUInt32(inStream);
        // Lengths above 2^31 turn negative after the int cast and are rejected here, along with
        // anything over 65536.
        if(j < 0 || j > 65536)
            throw new IOException(strings[0] + j);
        // k is the number of packet bytes still unread. With block 8 and length 28, k = 28 + 4 - 8
        // = 24, so 24 bytes plus the MAC are read next. Only those 24 bytes are decrypted,
        // starting at offset 8.
        int k = (j + 4) - inBuffer.getLength();
        IOTools.read(inBuffer, k + inMac.getMacLength(), inputstream);
        inCipher.transform(inBuffer.getBuffer(), i, k, inBuffer.getBuffer(), i);
    }

    private int getInBlockSize()
    {
        return inCipher.getBlockSize() <= 8 ? 8 : inCipher.getBlockSize();
    }

    private CommandBase decodeMessage(Session session)
        throws IOException
    {
        inStream.reset();
        // Payload size is the length field minus the padding-length byte minus the padding. For
        // example, 28 - 1 - 7 = 20 bytes, read from offset 5.
        int i = (int)UInt32.readUInt32(inStream) - 1 - UnsignedByte.readByte(inStream);
        plainBuffer.reset();
        plainOutStream.reset();
        inCompressor.process(inBuffer.getBuffer(), 5, i, plainOutStream);
        plainStream.reset();
        int j = UnsignedByte.readByte(plainStream);
        // Ids are looked up as boxed Integer keys, which is how OptionRegistry registered them.
        MessageCodecSpec messagecodecspec = (MessageCodecSpec)session.getOption(new Integer(j));
        if(messagecodecspec == null)
            return new UnknownMessage(session, plainBuffer.getBuffer());
        else
            return messagecodecspec.read(session, plainStream);
    }

    private void verifyInboundMac(CommandBase commandbase)
        throws IOException
    {
        // After this call the buffer ends with the received MAC followed by the locally computed
        // one, and isMacValid compares those two regions.
        appendExpectedMac(commandbase);
        if(!isMacValid())
        {
            (new SessionEvent(commandbase.getSession())).fire();
            throw new IOException("Invalid MAC");
        }
    }

    private void appendExpectedMac(CommandBase commandbase)
    {
        inMac.init((int)commandbase.getSequenceNumber());
        // The received MAC at the end of the buffer is left out, so the MAC is computed over the
        // same bytes the sender covered.
        inMac.update(inBuffer.getBuffer(), 0, inBuffer.getLength() - inMac.getMacLength());
        // The buffer grows only when the free space cannot hold another MAC.
        if(inBuffer.available() < inMac.getMacLength())
            inBuffer.allocate(inMac.getMacLength());
        inMac.doFinal(inBuffer.getBuffer(), inBuffer.getLength());
        inBuffer.setLength(inBuffer.getLength() + inMac.getMacLength());
    }

    // Compares the received MAC with the MAC computed and appended after it.
    private boolean isMacValid()
    {
        boolean flag = OptionRegistry.loopGuard;
        byte buffer[] = inBuffer.getBuffer();
        // i starts at the received MAC and j at the computed one, and each pair of bytes is
        // compared. With a MAC length of zero the loop never runs, so the result is true.
        int i = inBuffer.getLength() - 2 * inMac.getMacLength();
        for(int j = inBuffer.getLength() - inMac.getMacLength(); i < inBuffer.getLength() - inMac.getMacLength(); j++)
        {
            if(buffer[i] != buffer[j])
                return false;
            i++;
            if(flag)
                break;
        }

        return true;
    }

    /**
     * A one-char string has that char XORed with 0x5e; other strings are returned as char arrays
     * unchanged.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index mod 5 (53, 55, 69, 110, then 94) and
     * returns the interned result.
     */
    private static String decodeString(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        int j = 0;
        char target[];
        for(int k = i; k > j; k = i)
        {
            target = chars;
            int l = j;
            char c = chars[j];
            int key;
            switch(j % 5)
            {
            case 0: // '\0'
                key = 53;
                break;

            case 1: // '\001'
                key = 55;
                break;

            case 2: // '\002'
                key = 69;
                break;

            case 3: // '\003'
                key = 110;
                break;

            default:
                key = 94;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    private static final int bufferSize = 256;
    private static final int maxPacketSize = 65536;
    private static final int lengthFieldSize = 4;
    private static final int minPaddingSize = 8;
    /**
     * These null implementations are static, so every PacketCodec2 instance shares the same
     * cipher, compressor and MAC objects until its setters replace them.
     */
    private static final NullCipher nullCipher = new NullCipher();
    private static final NullCompressor nullCompressor = new NullCompressor();
    private static final NullMac2 nullMac = new NullMac2();
    private final Buffer inBuffer;
    private final Buffer outBuffer;
    private final BufferInputStream inStream;
    private final BufferOutputStream outStream;
    private final Buffer plainBuffer;
    private final Buffer payloadBuffer;
    private final BufferInputStream plainStream;
    private final BufferOutputStream plainOutStream;
    private final BufferOutputStream payloadOutStream;
    private final Random random;
    private PacketCipher outCipher;
    private PacketCipher inCipher;
    private StreamCompressor outCompressor;
    private StreamCompressor inCompressor;
    private PacketMac inMac;
    private PacketMac outMac;
    /**
     * strings[0] prefixes the bad-length message in readPacket, and strings[1] is the message for
     * a missing codec spec in encodeMessage.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
