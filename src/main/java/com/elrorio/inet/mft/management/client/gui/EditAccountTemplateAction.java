/*
 * Lets the user edit the account template in the selected row and stores the change.
 * actionPerformed maps the view row through the TableSorter to the model row, then gathers
 * administrators, groups, keystore aliases and resource names for the account. It opens
 * AccountTemplateDialog on the current template. Each confirmed pass builds a new template, runs
 * StoreAccountTemplateOperation through TaskPerformer, then writes the template back to
 * AccountTemplateModel and fires AccountTemplatesEvent with the full template list. Failures are
 * reported through ErrorEvent rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateOperation;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountTemplateAction extends ContextAction {

    private final JTable table;
    private final AccountTemplateModel templateModel;
    private final String accountName;
    private static final String[] strings;
    static {
        String[] values = new String[4];
        strings = values;
        char[] chars;
        chars = toCharBuffer("");
        strings[0] = decodeChars(chars);
        chars = toCharBuffer("");
        strings[1] = decodeChars(chars);
        chars = toCharBuffer("");
        strings[2] = decodeChars(chars);
        chars = toCharBuffer("");
        strings[3] = decodeChars(chars);
    }

    public EditAccountTemplateAction(EventContext context,
            String accountName, JTable table, AccountTemplateModel templateModel) {

        // The name and description come from the static table, so the static block must have run
        // first. Null table, model or account name fail the assertions in that order.
        super(context, strings[2], strings[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templateModel);
        this.templateModel = templateModel;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public void actionPerformed(ActionEvent e) {
        int rowNum = table.getSelectedRow();
        if (rowNum == -1) {
            return;
        }

        // The table shows sorted rows, so the view index must be converted before indexing
        // templateModel. Using rowNum directly could read or overwrite a different template.
        int modelRowNum = ((TableSorter) table.getModel()).modelIndex(rowNum);
        try {
            AccountTemplate template = templateModel.getTemplate(modelRowNum);
            String[] admins = DirectoryLookup.getAdministratorLogins(accountName, context);
            Group[] groups = DirectoryLookup.getGroups(accountName, context);
            KeystoreSettings ks = KeystoreSettings.load(context);
            String[] resources = new ResourceEvent(context, accountName).dispatch().getResourceNames();
            String[] aliases = collectAliases(ks);

            AccountTemplateDialog dialog =
                    new AccountTemplateDialog(context, admins, groups, aliases, resources, template);
            dialog.setTitle(new StringResource(context, strings[3]).toString());

            // show the dialog again until the update succeeds or the user cancels
            while (!showDialog(dialog)) {
                template = dialog.buildTemplate();
                try {
                    // The store runs first, and the model and listeners are updated only after it
                    // returns without an exception. A failed store therefore leaves the old
                    // template in the model, and the loop shows the dialog again.
                    runUpdateTask(template);
                    templateModel.setTemplate(modelRowNum, template);
                    new AccountTemplatesEvent(context, 
                            accountName, templateModel.getTemplates()).fire();
                    break;
                } catch (Throwable th) {
                    // A failure here is reported and the loop continues, unlike the outer catch,
                    // which ends the action.
                    new ErrorEvent(context, th, true).fire();
                }
            }
        } catch (Throwable th) {
            // Errors while loading administrators, groups, keystore settings or resources end the
            // action after being reported, before any dialog appears.
            new ErrorEvent(context, th, true).fire();
        }
    }

    private void runUpdateTask(AccountTemplate template)
            throws TaskPerformer.ExecutionException {
        
        StoreAccountTemplateOperation createTask = new StoreAccountTemplateOperation(context, accountName, template);

        new TaskPerformer(new StringResource(context, strings[0]).toString(),
                true, new AbstractTask[] { createTask }).start();
    }

    /**
     * Shows the dialog, disposes it, and returns true only when the user cancelled, so the caller
     * keeps looping while this returns false.
     */
    static boolean showDialog(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCancelled();
    }

    /**
     * Certificate aliases come first, then public-key aliases. Names present in both maps appear
     * twice. The raw List is copied into a String array sized to match.
     */
    static String[] collectAliases(KeystoreSettings ks) {
        List allAliases = new ArrayList(Arrays.asList(ks.getCertificateMap().getAliases()));
        allAliases.addAll(Arrays.asList(ks.getPublicKeyMap().getAliases()));

        return (String[]) allAliases.toArray(new String[allAliases.size()]);
    }

    
    /**
     * A one-character template is XORed with 99, the key's last value, before decodeChars applies
     * the whole key.
     */
    private static char[] toCharBuffer(String templateName) {
        char[] charBuffer = templateName.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] = (char) (charBuffer[0] ^ 99);
        }
        return charBuffer;
    }

    // XOR-decodes the buffer with a repeating five-value key
    private static String decodeChars(char[] charBuffer) {
        for (int x = 0, y = 0, z = charBuffer.length; y < z; y++, x = x < 4 ? x + 1 : 0) {
            charBuffer[y] = (char) (charBuffer[y] ^ (x == 0 ? 44 : x == 1 ? 82 : x == 2 ? 41 : x == 3 ? 120 : 99));
        }
        return new String(charBuffer).intern();
    }
}
