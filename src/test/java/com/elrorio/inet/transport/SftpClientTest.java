package com.elrorio.inet.transport;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import org.junit.jupiter.api.Test;

/**
 * The SSH shell client is a licensed component: without a licence it is not made, and nothing
 * connects.
 */
class SftpClientTest
{
    @Test
    void refusedWithoutLicence()
    {
        // Only the constructor runs, so the refusal has to come from it and not from connecting.
        SftpConnectionSettings settings = new SftpConnectionSettings("localhost", 22, "user", "secret");
        assertThrows(RuntimeException.class, () -> new SftpClient(settings));
    }
}
