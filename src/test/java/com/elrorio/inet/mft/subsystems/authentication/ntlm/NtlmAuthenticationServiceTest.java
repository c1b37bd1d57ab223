package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.mft.common.Domain;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Sign-in by NTLM against the private Samba server that .ci/run starts (MFTTEST\mftsmb / smbpass). */
class NtlmAuthenticationServiceTest {

    /** The private server runs (its pid file names a live process) and listens. */
    private static boolean serverRuns() {
        // Listening on 445 alone is not enough: the pid file must also name a live process under
        // /proc, which exists only on Linux.
        try (Socket s = new Socket("127.0.0.1", 445)) {
            String pid = new String(Files.readAllBytes(Paths.get("/tmp/mft-smb/pid/smbd.pid"))).trim();
            return Files.exists(Paths.get("/proc", pid));
        } catch (Exception e) {
            // Any failure, including no pid file or no /proc, counts as not running and skips the
            // test.
            return false;
        }
    }

    @Test
    void aWrongPasswordIsNotLetIn() {
        assumeTrue(serverRuns(), "the private smbd (/tmp/mft-smb) on 127.0.0.1:445 not running");
        Domain domain = new Domain("d", "ntlm");
        new NtlmAuthenticationService(domain, "127.0.0.1", "MFTTEST", null);

        CommandException wrong = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "mftsmb", "not-smbpass", "127.0.0.1", false).complete());
        // A refused password shows as InvalidCredentialsResponse.
        assertInstanceOf(InvalidCredentialsResponse.class, wrong);

        // the right password passes the server and goes on to the account lookup, which finds no
        // account here: an error, but not a refused password
        CommandException right = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "mftsmb", "smbpass", "127.0.0.1", false).complete());
        // The right password gets past the server: the error comes later and is of another kind.
        assertFalse(right instanceof InvalidCredentialsResponse);
    }
}
