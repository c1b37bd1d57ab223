package com.elrorio.inet;

/**
 * The message authentication code of one direction of a packet stream,
 * computed over the packet's sequence number and its plain bytes.
 */
public interface PacketMac {

    /**
     * Starts the code of a packet.
     * @param sequenceNumber the sequence number of the packet
     */
    void init(int sequenceNumber);

    /**
     * Adds bytes of the packet.
     * @param data the bytes
     * @param offset the first byte
     * @param length the number of bytes
     */
    void update(byte[] data, int offset, int length);

    /**
     * Returns the length of the code.
     * @return the length in bytes
     */
    int getMacLength();

    /**
     * Writes the code of the packet.
     * @param output the array to write to
     * @param offset the first byte written
     */
    void doFinal(byte[] output, int offset);
}
