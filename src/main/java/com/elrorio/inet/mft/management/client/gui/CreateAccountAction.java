/*
 * Adds an account template to one domain. On action it gathers the domain's administrators,
 * groups, keystore aliases and resource names, then opens a template dialog over them. What the
 * user enters is stored on the server. A stored template is added to the table's model and
 * announced with an AccountTemplatesEvent for the domain, which panels listening for that domain's
 * templates receive.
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
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

/**
 * Adds an account template to a domain ({@link ObjectTablePanel}'s add button): the new template's
 * dialog, as {@link EditAccountTemplateAction} edits one, is shown until the server stores the
 * template or the user cancels; the template then joins the table.
 */
final class CreateAccountAction extends ContextAction {

    /** The action's name, description, task and title keys are unknown (empty). */
    private static final String nameKey = "";
    private static final String descriptionKey = "";
    private static final String taskKey = "";
    private static final String titleKey = "";

    private final String domainName;
    private final AccountTemplateModel templateModel;

    CreateAccountAction(EventContext context, String domainName, AccountTemplateModel templateModel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateModel);
        this.templateModel = templateModel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Any failure while gathering these is reported by the outer catch, and no dialog
            // opens.
            String[] admins = DirectoryLookup.getAdministratorLogins(domainName, context);
            Group[] groups = DirectoryLookup.getGroups(domainName, context);
            KeystoreSettings keystore = KeystoreSettings.load(context);
            String[] resources = new ResourceEvent(context, domainName).dispatch().getResourceNames();
            AccountTemplateDialog dialog = new AccountTemplateDialog(context, admins, groups,
                    EditAccountTemplateAction.collectAliases(keystore), resources);
            dialog.setTitle(new StringResource(context, titleKey).toString());
            // Loops while showDialog returns false. Each round builds the template and tries to
            // store it, and a failed store shows the error before showing the same dialog again.
            // Once showDialog returns true the loop ends and nothing is stored.
            while (!EditAccountTemplateAction.showDialog(dialog)) {
                AccountTemplate template = dialog.buildTemplate();
                try {
                    new TaskPerformer(new StringResource(context, taskKey).toString(), true,
                            new AbstractTask[]{new StoreAccountTemplateOperation(context, domainName, template)}).start();
                    // The model changes only after the store task has finished without throwing,
                    // so a rejected template never joins the table. The event is fired afterwards,
                    // so its list includes the new template.
                    templateModel.addTemplate(template);
                    new AccountTemplatesEvent(context, domainName, templateModel.getTemplates()).fire();
                    return;
                } catch (Throwable t) {
                    // Caught inside the loop so that a failed store leads back to the dialog
                    // instead of ending the action.
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
