package com.elrorio.inet.mft.audit.logging;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLogHandlerTest {

    // The domain's file log as the server's manager starts it while the domain loads (its service
    // name is a hidden string: the test names it), with no log configuration stored. The log's file
    // name (RotationPolicy's date pattern and suffix) is a hidden (empty) string, so the log takes
    // its folder's path as its file; it stops writing the file's header, whose charset is a hidden
    // (empty) name too, before any record.
    @Test
    void theServersFileLogStartsUpToItsHiddenNames(@TempDir File dir) {
        CommonEventContext server = new CommonEventContext();
        new com.elrorio.inet.mft.management.server.FileLogHandler(server, "file-log", resource -> {
            throw new DataFileFactory.CreationException(resource);
        });
        Domain domain = new Domain(server, "d", "");
        File logs = new File(dir, "logs");
        FileLogServiceDescriptor descriptor = new FileLogServiceDescriptor(logs.getAbsolutePath(),
                FileLogServiceDescriptor.DEFAULT_STRATEGY, FileLogServiceDescriptor.DEFAULT_FILE_SIZE);

        ManagementException stop = assertThrows(ManagementException.class,
                () -> new ServiceRequestEvent3(server, domain, descriptor, new Configuration[0], true).execute());

        assertInstanceOf(UnsupportedEncodingException.class, stop.getCause());
        assertTrue(logs.isFile());
    }
}
