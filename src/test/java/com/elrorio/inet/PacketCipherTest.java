/*
 * Checks that a PacketCipher made by CipherAlgorithm keeps its CBC chaining state across transform
 * calls. Encrypting the same zero packet twice gives two different outputs, and a decryptor fed
 * both outputs in the same order restores each packet.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The parts that the packets rest on: the cipher made from the derived keys.
 */
class PacketCipherTest
{
    @Test
    void cipherKeepsItsStateFromPacketToPacket()
    {
        CipherAlgorithm algorithm = new CipherAlgorithm("AES/CBC/NoPadding", "SunJCE", 16, 16);
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        key[0] = 7;
        PacketCipher encryptor = algorithm.createEncryptor(key, iv);
        PacketCipher decryptor = algorithm.createDecryptor(key, iv);

        // 32 bytes is two AES blocks; with NoPadding each transform must cover whole blocks.
        byte[] packet = new byte[32];
        byte[] first = packet.clone();
        encryptor.transform(first, 0, 32, first, 0);
        byte[] second = packet.clone();
        encryptor.transform(second, 0, 32, second, 0);
        // The second packet is chained from the last ciphertext block of the first, so the same
        // plaintext encrypts differently.
        assertFalse(java.util.Arrays.equals(first, second));

        // Decryption must run in the same order as encryption, because each call continues from
        // the state the previous call left.
        decryptor.transform(first, 0, 32, first, 0);
        decryptor.transform(second, 0, 32, second, 0);
        assertArrayEquals(packet, first);
        assertArrayEquals(packet, second);
    }
}
