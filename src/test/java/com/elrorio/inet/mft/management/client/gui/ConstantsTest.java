package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import org.junit.jupiter.api.Test;

class ConstantsTest {

    /** The IP rules panel's buttons follow the selected rule: no move up from the first, no move down from the last. */
    @Test
    void selectedRuleEnablesTheButtonsThatCanApplyToIt() {
        CommonEventContext context = new CommonEventContext();
        // the actions' names and mnemonics are hidden strings: the test hands them its own
        context.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("x"));
        Constants panel = new Constants(context, new IPAccessRule[]{
                new IPAccessRule("10.0.0.*", "office", true),
                new IPAccessRule("10.0.1.*", "lab", true),
                new IPAccessRule("*", "others", false)});

        assertFalse(Constants.getEditButton(panel).isEnabled());
        assertFalse(Constants.getRemoveButton(panel).isEnabled());

        Constants.getTable(panel).setRowSelectionInterval(0, 0);
        assertFalse(Constants.getMoveUpButton(panel).isEnabled());
        assertTrue(Constants.getMoveDownButton(panel).isEnabled());
        assertTrue(Constants.getEditButton(panel).isEnabled());
        assertTrue(Constants.getRemoveButton(panel).isEnabled());

        Constants.getTable(panel).setRowSelectionInterval(2, 2);
        assertTrue(Constants.getMoveUpButton(panel).isEnabled());
        assertFalse(Constants.getMoveDownButton(panel).isEnabled());
    }
}
