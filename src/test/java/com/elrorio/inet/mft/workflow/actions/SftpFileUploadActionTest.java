package com.elrorio.inet.mft.workflow.actions;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The SFTP workflow actions, through their base class AbstractAction. */
class SftpFileUploadActionTest {

    // An action stops as its class loads: AbstractAction's log-action property name is a hidden
    // (empty) string, which PropertyDescriptor refuses; the SFTP client it would make is refused
    // behind that by the licence check (see CommandTaskTest).
    @Test
    void stopsWhileLoadingAtAbstractActionsHiddenPropertyName() {
        Error stop = assertThrows(Error.class, SftpFileUploadAction::new);
        // the first load in this JVM throws the initializer's error; a later one (another test
        // loaded AbstractAction first) a NoClassDefFoundError that carries it
        Throwable load = stop instanceof NoClassDefFoundError ? stop.getCause() : stop;
        assertInstanceOf(ExceptionInInitializerError.class, load);
    }
}
