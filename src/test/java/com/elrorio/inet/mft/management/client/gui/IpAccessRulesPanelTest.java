package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import org.junit.jupiter.api.Test;

class IpAccessRulesPanelTest {

    /** The IP rules panel's buttons follow the selected rule: no move up from the first, no move down from the last. */
    @Test
    void selectedRuleEnablesTheButtonsThatCanApplyToIt() {
        CommonEventContext context = new CommonEventContext();
        // the actions' names and mnemonics are hidden strings: the test hands them its own
        context.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("x"));
        // There are three rules, so the first and last rows differ and a middle row exists.
        IpAccessRulesPanel panel = new IpAccessRulesPanel(context, new IPAccessRule[]{
                new IPAccessRule("10.0.0.*", "office", true),
                new IPAccessRule("10.0.1.*", "lab", true),
                new IPAccessRule("*", "others", false)});

        // With no row selected, edit and remove have nothing to act on.
        assertFalse(IpAccessRulesPanel.getEditButton(panel).isEnabled());
        assertFalse(IpAccessRulesPanel.getRemoveButton(panel).isEnabled());

        // Row 0 is the first rule: it can move down but not up.
        IpAccessRulesPanel.getTable(panel).setRowSelectionInterval(0, 0);
        assertFalse(IpAccessRulesPanel.getMoveUpButton(panel).isEnabled());
        assertTrue(IpAccessRulesPanel.getMoveDownButton(panel).isEnabled());
        assertTrue(IpAccessRulesPanel.getEditButton(panel).isEnabled());
        assertTrue(IpAccessRulesPanel.getRemoveButton(panel).isEnabled());

        // Row 2 is the last rule: it can move up but not down.
        IpAccessRulesPanel.getTable(panel).setRowSelectionInterval(2, 2);
        assertTrue(IpAccessRulesPanel.getMoveUpButton(panel).isEnabled());
        assertFalse(IpAccessRulesPanel.getMoveDownButton(panel).isEnabled());
    }
}
