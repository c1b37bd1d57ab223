/*
 * Opens an account editor for the named account, filled with administrator logins, groups,
 * keystore aliases, resource names and templates that are all gathered before the dialog is built.
 * The dialog is shown in a loop. Each time it closes without being cancelled, the entered account
 * is checked against the registry. Then a login event is dispatched, the password is set, the
 * account is saved and, last of all, it is added to the registry. Password rule failures become
 * notifications and other errors become error events, and after either one the dialog appears
 * again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AccountSelectionAction extends ContextAction {
    /**
     * Receives each account that is stored, and is also consulted to detect an account that
     * already exists.
     */
    private final AccountRegistry registry;
    private final String accountName;
    private final AccountTemplateModel source;

    /**
     * Every argument is checked for null here, so a missing one fails at construction rather than
     * when the action runs.
     */
    public AccountSelectionAction(EventContext eventContext, String accountName, AccountRegistry registry, AccountTemplateModel source) {
        super(eventContext, strings[4], strings[3]);
        Assert.notNull(registry);
        this.registry = registry;
        Assert.notNull(accountName);
        this.accountName = accountName;
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        boolean stopAfterFirst = DirectoryLookup.stopAfterFirst;
        try {
            // If gathering any of this data fails, the dialog is never shown, and the outer catch
            // reports the failure.
            String[] administratorLogins = DirectoryLookup.getAdministratorLogins(accountName, context);
            Group[] groups = DirectoryLookup.getGroups(accountName, context);
            KeystoreSettings settings = KeystoreSettings.load(context);
            String[] resourceNames = new ResourceEvent(context, accountName).dispatch().getResourceNames();
            // The same panel instance is reused on every pass of the loop below, so each pass
            // reads the account and password currently held by it.
            AccountEditorPanel editorPanel = new AccountEditorPanel(context, administratorLogins, groups, combineAliases(settings), resourceNames, source.getTemplates());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), editorPanel, context);
            dialog.setPacked(false);
            dialog.setSize(new Dimension(550, 550));
            // show the dialog again until it is cancelled or the account is stored
            while (!runDialog(dialog)) {
                Account account = editorPanel.createAccount();
                // For an existing account, its login is shown to the user. With the flag cleared
                // the dialog reopens; with it set, saving goes ahead anyway.
                if (registry.contains(account)) {
                    notifyLogin(account);
                    if (!stopAfterFirst) {
                        continue;
                    }
                }
                try {
                    // The registry is updated last, so an exception in any earlier step leaves it
                    // unchanged and the loop shows the dialog again.
                    new LoginEvent(context, accountName, account, editorPanel.getPassword(), false).dispatch();
                    account.setPassword(editorPanel.getPassword());
                    new AccountSaver(context, accountName, account).runTask();
                    registry.add(account);
                    return;

                } catch (PasswordRulesException e2) {
                    // Password rule failures get specific notices; any other failure below is
                    // fired as an error event, and the loop continues either way.
                    reportFailure(e2);
                } catch (Throwable e2) {
                    new ErrorEvent(context, e2, true).fire();
                }
            }
        } catch (Throwable e3) {
            new ErrorEvent(context, e3, true).fire();
        }
    }

    /**
     * When both a minimum length and rule violations are present, a combined notice is shown. With
     * the flag cleared only the first matching notice appears; with it set, the single-cause
     * notices for length and for rules follow as well.
     */
    private void reportFailure(PasswordRulesException e2) {
        boolean stopAfterFirst = DirectoryLookup.stopAfterFirst;
        if ((e2.getMinLength() != null) && (e2.hasViolations())) {
            new Notification(context, strings[1], strings[5]).show(new Object[] { e2.getMinLength(), buildFailureMessage(e2) });
            if (!stopAfterFirst) {
                return;
            }
        }
        if (e2.getMinLength() != null) {
            new Notification(context, strings[1], strings[7]).show(new Object[] { e2.getMinLength() });
            if (!stopAfterFirst) {
                return;
            }
        }
        if (e2.hasViolations()) {
            new Notification(context, strings[1], strings[6]).show(new Object[] { buildFailureMessage(e2) });
        }
    }

    /**
     * Joins the localized text of each violated rule in rule order, putting the separator only
     * between entries. For example, rules one and three give rule one's text, the separator, then
     * rule three's text.
     */
    private String buildFailureMessage(PasswordRulesException e2) {
        StringBuffer buffer = new StringBuffer();
        if (e2.isFirstRuleViolated()) {
            buffer.append(new StringResource(context, strings[12]));
        }
        if (e2.isSecondRuleViolated()) {
            buffer.append((buffer.length() > 0) ? strings[10] : "").append(new StringResource(context, strings[9]));
        }
        if (e2.isThirdRuleViolated()) {
            buffer.append((buffer.length() > 0) ? strings[10] : "").append(new StringResource(context, strings[11]));
        }
        if (e2.isFourthRuleViolated()) {
            buffer.append((buffer.length() > 0) ? strings[10] : "").append(new StringResource(context, strings[8]));
        }
        return buffer.toString();
    }

    /**
     * Returns true only when the dialog was cancelled, and that value is what ends the loop in
     * actionPerformed.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyLogin(Account account) {
        new Notification(context, strings[1], strings[0]).show(account.getLogin());
    }

    /**
     * Certificate aliases come first, then public key aliases; duplicates are kept.
     */
    private String[] combineAliases(KeystoreSettings settings) {
        List list = new ArrayList<String>(Arrays.asList(settings.getCertificateMap().getAliases()));
        list.addAll(Arrays.asList(settings.getPublicKeyMap().getAliases()));
        return (String[])list.toArray(new String[list.size()]);
    }


    private final static String[] strings = new String[] {
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))
    };

    /**
     * toCharArray returns a fresh array, so changing it in place leaves the argument untouched;
     * only a one-character input gets this extra XOR.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 114);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo five, then interns the
     * result.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 73 : i % 5 == 1 ? 16 : i % 5 == 2 ? 100 : i % 5 == 3 ? 2 : 114));
        }
        return new String(chars).intern();
    }
}
