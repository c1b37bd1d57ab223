/*
 * Asks the user for a new password for one account and accepts it only after a LoginEvent built
 * from it dispatches without error. actionPerformed loops on a StandardDialog that holds a
 * PasswordPanel, checking each confirmed entry by dispatching the event. A rejected entry produces
 * a notification or error event, and then the dialog is shown again. The accepted password is kept
 * in a field that getPassword exposes, and notifyError with buildErrorMessage turns a
 * PasswordRulesException into notices naming the minimum length and the broken rules.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class AccountPasswordAction extends ContextAction
{
    private final String accountName;
    private final Account account;
    /**
     * Set only after a successful check and reset to null at the start of each action, so a cancel
     * leaves null rather than an earlier value.
     */
    private char[] password;

    public AccountPasswordAction(EventContext context, String accountName, Account account)
    {
        super(context, strings[11], strings[10]);

        Assert.notNull(accountName);

        this.accountName = accountName;

        Assert.notNull(account);

        this.account = account;
    }

    public void actionPerformed(ActionEvent e)
    {
        password = null;

        PasswordPanel panel = new PasswordPanel(context, new StringResource(context, strings[1]).toString(), new StringResource(context, strings[4]).toString());
        StandardDialog dialog =
            new StandardDialog(null, new StringResource(context, strings[0]).toString(), panel, context);

        // showDialog returns true on cancel, so the loop runs once per confirmed entry and ends on
        // cancel or on the return after a successful dispatch.
        while (!showDialog(dialog))
        {
            try
            {
                // A dispatch that throws skips the assignment below, so a rejected password is
                // never stored; panel.getPassword returns a fresh array on each call, so the
                // stored array is a separate copy from the one dispatched.
                new LoginEvent(context, accountName, account, panel.getPassword(), true).dispatch();
                password = panel.getPassword();
                return;
            }
            catch (PasswordRulesException ae)
            {
                notifyError(ae);
            }
            catch (RowIndex ri)
            {
                // The index carried by the exception is the only argument to the message.
                new Notification(context, strings[3], strings[2]).show(new Object[] {new Integer(ri.getIndex())});
            }
            catch (Exception ex)
            {
                // Any other failure is reported through an ErrorEvent, and the dialog is shown
                // again.
                new ErrorEvent(context, ex, true).fire();
            }
        }
    }

    public char[] getPassword()
    {
        return password;
    }

    private boolean showDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private void notifyError(PasswordRulesException ae)
    {
        // When the flag is false only the first matching notice appears, and when true every
        // matching one does; with both a minimum length and violations, false shows only the
        // combined message, while true shows the combined, length-only and violations-only
        // messages.
        boolean flag = DirectoryLookup.stopAfterFirst;

        if (ae.getMinLength() != null && ae.hasViolations())
        {
            new Notification(context, strings[3], strings[14]).show(new Object[] {ae.getMinLength(), buildErrorMessage(ae)});

            if (!flag)
            {
                return;
            }
        }

        if (ae.getMinLength() != null)
        {
            new Notification(context, strings[3], strings[13]).show(new Object[] {ae.getMinLength()});

            if (!flag)
            {
                return;
            }
        }

        if (ae.hasViolations())
        {
            new Notification(context, strings[3], strings[12]).show(new Object[] {buildErrorMessage(ae)});
        }
    }

    private String buildErrorMessage(PasswordRulesException ae)
    {
        // Joins the text of each violated rule in rule order, with the strings[6] separator only
        // between entries: with the second and fourth rules violated the result is text7,
        // separator, text8, and with none it is empty.
        StringBuffer buf = new StringBuffer();

        if (ae.isFirstRuleViolated())
        {
            buf.append(new StringResource(context, strings[9]));
        }

        if (ae.isSecondRuleViolated())
        {
            buf.append(buf.length() > 0 ? strings[6] : "").append(new StringResource(context, strings[7]));
        }

        if (ae.isThirdRuleViolated())
        {
            buf.append(buf.length() > 0 ? strings[6] : "").append(new StringResource(context, strings[5]));
        }

        if (ae.isFourthRuleViolated())
        {
            buf.append(buf.length() > 0 ? strings[6] : "").append(new StringResource(context, strings[8]));
        }

        return buf.toString();
    }

    private static char[] toCharBuffer(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 1;
        }
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            char k;
            switch (i % 5)
            {
            case 0:
                k = 0x4e;
                break;
            case 1:
                k = 0x72;
                break;
            case 2:
                k = 0x46;
                break;
            case 3:
                k = 0x7;
                break;
            default:
                k = 0x1;
                break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private static final String strings[] = {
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
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
        decodeChars(toCharBuffer("")),
    };
}
