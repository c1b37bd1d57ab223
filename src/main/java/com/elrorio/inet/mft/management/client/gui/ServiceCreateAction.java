/*
 * An action that tests authentication against the service set up in a ServiceDescriptorEditor2. It
 * runs only when the editor reports its input as correct. It takes the descriptor, asks for a
 * username and password in a CredentialsDialog, and runs TestAuthenticationServiceTask with them.
 * Success shows a notification, and any Throwable from the task is fired as an ErrorEvent. The
 * title, description and notification texts come from constants built by the decode helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class ServiceCreateAction extends ContextAction
{

    //region Members

    private final ServiceDescriptorEditor2 selector;
    public static int usageCount = 0;

    //endregion

    //region Constants

    private static final String notificationTitle = decode(toChars(""));
    private static final String notificationMessage = decode(toChars(""));
    private static final String description = decode(toChars(""));
    private static final String title = decode(toChars(""));

    //endregion

    //region Constructor

    public ServiceCreateAction(EventContext context, ServiceDescriptorEditor2 serviceDescriptorEditor)
    {
        // title and description are given to ContextAction as they are, with no StringResource
        // lookup in this class.
        super(context, title, description);

        Assert.notNull(serviceDescriptorEditor);
        this.selector = serviceDescriptorEditor;
    }

    //endregion

    //region AbstractAction Implementation

    public void actionPerformed(ActionEvent evt)
    {
        // An incorrect descriptor makes the action return silently, and no dialog appears.
        if (!selector.isCorrect())
        {
            return;
        }

        ServiceDescriptor serviceDescriptor = selector.getDescriptor();

        CredentialsDialog dialog = new CredentialsDialog(context);

        // runDialog returns true when the user cancelled, so the action stops without testing
        // anything.
        if (runDialog(dialog))
        {
            return;
        }

        String login = dialog.getUsername();
        String password = dialog.getPassword();
        try
        {
            // runAndWait returns only once the test has finished, so the notification shows only
            // after a test that did not throw.
            new TestAuthenticationServiceTask(context, serviceDescriptor, login, password).runAndWait();
            new Notification(context, notificationTitle, notificationMessage, 1).show();
        }
        catch (Throwable error)
        {
            // Every failure, including an authentication failure, is reported through an
            // ErrorEvent fired on the context instead of being thrown out of actionPerformed.
            new ErrorEvent(context, error, true).fire();
        }
    }

    //endregion

    //region Private Implementation

    private boolean runDialog(CredentialsDialog dialog)
    {
        // The dialog is disposed right after setVisible returns. The cancel flag, the username and
        // the password are all read afterward, so they must stay readable once the dialog is
        // disposed.
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        // A one-character string has its character XORed with 0x4e. Any other length passes
        // through unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x4e;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // The keys by index modulo 5 are 100, 109, 76, 84, 78. Index 9 gives 9 % 5 = 4, so it
            // falls to the default of 78.
            switch (i % 5)
            {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 78;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    //endregion

}
