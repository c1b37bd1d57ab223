package com.elrorio.inet.mft.management.client.gui;

/**
 * A static value that IPAccessRuleEditAction reads on entry.
 */
final class RuleLoopGuard {

    static int value;

    private RuleLoopGuard() {
    }
}
