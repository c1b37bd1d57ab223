package com.elrorio.inet;

/**
 * The message authentication code of a packet stream before keys are
 * exchanged: an empty code.
 */
public class NullMac2 implements PacketMac {

    public void init(int sequenceNumber) {
    }

    public void update(byte[] data, int offset, int length) {
    }

    public int getMacLength() {
        // Zero length: no code bytes are appended or expected.
        return 0;
    }

    public void doFinal(byte[] output, int offset) {
    }
}
