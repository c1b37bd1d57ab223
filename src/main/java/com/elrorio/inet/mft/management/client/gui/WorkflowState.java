package com.elrorio.inet.mft.management.client.gui;

/**
 * A static value that AddTriggerAction reads on entry.
 */
final class WorkflowState {

    /**
     * There is one value for the whole class. The private constructor means no instance of
     * WorkflowState exists.
     */
    static int instanceCount;

    private WorkflowState() {
    }
}
