/*
 * Opens an edit dialog for the account in the selected table row and saves the result. It maps the
 * view row to the model row, then gathers the data the editor panel needs: account, quota,
 * administrator logins, groups, keystore aliases and resource names. It shows a fixed-size
 * StandardDialog and, on OK, saves the built Account with AccountSaver before writing it back into
 * the AccountRegistry. Failures are reported as ErrorEvents instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountQuotaAction
    extends ContextAction {

    //------------------------------------------------------------------------- statics

    private static final String nameKey =
        decodeChars(toCharBuffer(""));
    private static final String descriptionKey =
        decodeChars(toCharBuffer(""));
    private static final String dialogTitleKey =
        decodeChars(toCharBuffer(""));

    //------------------------------------------------------------------------- attributes

    private final JTable table;
    /**
     * Indexed by model row, not by the table's sorted view row.
     */
    private final AccountRegistry accountModel;
    /**
     * Passed to every lookup, to the resource event, to the editor panel and to the saver; the
     * constructor rejects null.
     */
    private final String accountName;

    //------------------------------------------------------------------------- operations

    public EditAccountQuotaAction(EventContext eventContext, String accountName, JTable table, AccountRegistry accountModel) {
        super(eventContext, nameKey, descriptionKey);

        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The table's model is a TableSorter whose rows may be reordered, so the view row is
        // converted before querying the registry. For example, if view row 0 shows model row 3,
        // then registry row 3 is edited.
        int selectedModelRow = ((TableSorter) table.getModel()).modelIndex(selectedRow);
        try {
            Account selectedAccount = accountModel.getAccount(selectedModelRow);
            AccountTransferQuota selectedQuota = accountModel.getQuota(selectedModelRow);

            // Any failure in these lookups reaches the outer catch, which reports it and ends the
            // action without showing the dialog.
            String[] administrators = DirectoryLookup.getAdministratorLogins(accountName, context);
            Group[] groups = DirectoryLookup.getGroups(accountName, context);

            // Loads from the session's cached options when possible and otherwise from the server.
            KeystoreSettings keystoreSettings = KeystoreSettings.load(context);
            String[] keyStoreNames = getKeystoreAliases(keystoreSettings);

            ResourceEvent event = new ResourceEvent(context, accountName);
            // Resource names are obtained by dispatching a ResourceEvent for this account name.
            String[] resourceNames = event.dispatch().getResourceNames();

            AccountEditPanel accountEditPanel =
                new AccountEditPanel(context,
                    accountName,
                    selectedAccount,
                    administrators,
                    groups,
                    keyStoreNames,
                    resourceNames,
                    selectedQuota);

            StandardDialog standardDialog =
                new StandardDialog(
                    null,
                    new StringResource(context, dialogTitleKey).toString(),
                    accountEditPanel,
                    context);
            // Packing is turned off, and an explicit size of 560 by 550 pixels is set instead.
            standardDialog.setPacked(false);
            standardDialog.setSize(new Dimension(560, 550));

            boolean canceled;
            // Each pass shows the dialog. Cancel ends the action without saving. A failed save is
            // reported, and the same panel is shown again unless DirectoryLookup.stopAfterFirst is
            // true.
            do {
                canceled = waitForDialog(standardDialog);
                if (canceled) {
                    return;
                }

                Account edited = accountEditPanel.buildAccount();
                try {
                    AccountSaver accountSaver =
                        new AccountSaver(context, accountName, edited);
                    accountSaver.runTask();

                    // The registry row is replaced only after the save task returns without
                    // throwing, so a failed save leaves the table row as it was.
                    accountModel.setAccount(selectedModelRow, edited);
                    return;
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            } while (!DirectoryLookup.stopAfterFirst);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and then reports whether the user
     * canceled; the same dialog object is shown again on a later loop pass.
     */
    private boolean waitForDialog(StandardDialog standardDialog) {
        standardDialog.setVisible(true);
        standardDialog.dispose();

        return standardDialog.isCanceled();
    }

    /**
     * Joins certificate aliases and then public-key aliases, in that order, keeping duplicates.
     * For example, [a,b] and [b,c] give [a,b,b,c].
     */
    private String[] getKeystoreAliases(KeystoreSettings keystoreSettings) {
        List temp = new ArrayList(
            Arrays.asList(keystoreSettings.getCertificateMap().getAliases()));
        temp.addAll(Arrays.asList(keystoreSettings.getPublicKeyMap().getAliases()));

        return (String[]) temp.toArray(new String[temp.size()]);
    }

    /**
     * Only a single-char input receives an XOR before decoding.
     */
    private static char[] toCharBuffer(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x16;
        }

        return c;
    }

    /**
     * XORs each position with a key entry picked by index modulo 5, then interns the string.
     */
    private static String decodeChars(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 49;
                    break;
                case 1:
                    c[i] ^= 29;
                    break;
                case 2:
                    c[i] ^= 64;
                    break;
                case 3:
                    c[i] ^= 27;
                    break;
                default:
                    c[i] ^= 22;
            }
        }
        return new String(c).intern();
    }
}
