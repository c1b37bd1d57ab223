package com.elrorio.inet.mft.workflow.actions;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The SFTP workflow actions, through their base class AbstractAction. */
class SftpFileUploadActionTest {

    // An action stops as its class loads: AbstractAction's log-action property name is a hidden
    // (empty) string, which PropertyDescriptor refuses; the SFTP client it would make is refused
    // behind that by the licence check (see CommandTaskTest).
    @Test
    void stopsWhileLoadingAtAbstractActionsHiddenPropertyName() {
        ExceptionInInitializerError stop =
                assertThrows(ExceptionInInitializerError.class, SftpFileUploadAction::new);
        assertThrows(IllegalArgumentException.class, () -> {
            throw stop.getCause();
        });
    }
}
