/*
 * Kicks the account in the selected table row from the named service. The selected view row is
 * mapped to a model row through the TableSorter model, and that row's Account is fetched from the
 * AccountRegistry. The user is then asked to confirm, and a KickUserTask runs to completion for
 * that login. AccountStatsAction then reloads the account data, and any failure is fired as an
 * ErrorEvent. All texts are decoded once, when the class is initialized.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private static final String confirmTitle = DeleteAccountAction.decodeChars(DeleteAccountAction.toCharBuffer(""));
    private static final String confirmMessage = DeleteAccountAction.decodeChars(DeleteAccountAction.toCharBuffer(""));
    /**
     * The table whose model must be a TableSorter and whose model rows line up with
     * AccountRegistry positions.
     */
    private final JTable table;
    private final AccountRegistry accounts;
    private final String serviceName;

    static {
        actionDescription = DeleteAccountAction.decodeChars(DeleteAccountAction.toCharBuffer(""));
        actionName = DeleteAccountAction.decodeChars(DeleteAccountAction.toCharBuffer(""));
    }

    public DeleteAccountAction(EventContext context, String serviceName, JTable table, AccountRegistry accounts) {
        super(
            context,
            DeleteAccountAction.actionName,
            DeleteAccountAction.actionDescription
        );

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(accounts);
        this.accounts = accounts;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        int viewRow = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (viewRow == -1)
            return;

        // Sorting changes the on-screen order, so view row 2 may be model row 5. The registry is
        // indexed by model position, which is why the index must be converted first.
        int modelRow = ((TableSorter) table.getModel()).modelIndex(viewRow);

        Account account = accounts.getAccount(modelRow);
        // The answer does not decide whether the kick runs. KickUserTask runs either way, and the
        // answer is passed as its disableAccount flag.
        boolean yes = confirm(account.getLogin());

        try {
            new KickUserTask(
                context,
                serviceName,
                account.getLogin(),
                yes
            ).runToCompletion();

            // This runs only if runToCompletion returned without throwing. It is called directly
            // with a null event.
            new AccountStatsAction(context, serviceName, accounts).actionPerformed(null);
        } catch (Throwable error) {
            // Throwable is caught because runToCompletion declares it. Failures from the kick or
            // the reload are reported through the event context instead of escaping to the Swing
            // caller.
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean confirm(String accountName) {
        return new Confirmation(
            context,
            DeleteAccountAction.confirmTitle,
            DeleteAccountAction.confirmMessage
        ).show(accountName);

    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input is XORed here, with 4.
            chars[0] ^= 4;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Five-position repeating key: index 0 uses 110 and index 6 uses 60.
            chars[i] ^= (i % 5 == 0) ? 110 : (i % 5 == 1) ? 60 : (i % 5 == 2) ? 26 : (i % 5 == 3) ? 113 : 4;
        }

        return new String(chars).intern();
    }
}
