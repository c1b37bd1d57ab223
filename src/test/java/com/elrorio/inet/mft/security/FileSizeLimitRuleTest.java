/*
 * Puts a 100-byte read limit on a domain and dispatches file read requests for a local virtual
 * file. A refused read shows up as a PermissionException thrown from dispatch.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.PermissionException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** A domain's download size limit refuses to read a file past the limit. */
class FileSizeLimitRuleTest {

    @Test
    void readingPastTheLimitIsRefused() {
        Domain domain = new Domain("d", "limits");
        new FileSizeLimitRule(domain, 100L);
        Account ann = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[0], null);
        // The local path /tmp/report.txt is never created here, and the outcome below changes only
        // with the size argument.
        VirtualFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/report.txt", new AccessPermissions(), "/tmp/report.txt", false));

        // The limit is exclusive: a size of 99 passes but a size of exactly 100 is refused, so a
        // size equal to the limit already counts as past it.
        assertDoesNotThrow(() -> new FileReadRequest(domain, ann, file, 99L).dispatch());
        assertThrows(PermissionException.class, () -> new FileReadRequest(domain, ann, file, 100L).dispatch());
    }
}
