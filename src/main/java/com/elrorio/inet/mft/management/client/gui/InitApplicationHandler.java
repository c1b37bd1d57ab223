/*
 * Handles the application's init request. The handler binds itself to the event context on
 * construction. When the request arrives, it sets an Alloy look-and-feel property, turns on
 * decorated frames and dialogs, installs the look and feel, and creates the service, field and
 * workflow-action handlers and editors. It then sets the dialog button texts in UIManager and
 * opens the DomainsFrame with a default theme and four theme choices. Any Exception in that
 * sequence is stored on the request instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ThemeOptions;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogEventListener;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptorPlugin;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceRegistrar;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class InitApplicationHandler implements InitApplicationRequest.Handler {
    private static final String alloyPropertyName = new String((new char[] {
    }));
    private static final String alloyPropertyValue = new String((new char[] {
    }));
    private static final String okResourceId = xorToString(toXorChars(""));
    private static final String titleResourceId = xorToString(toXorChars(""));
    private static final String helpResourceId = xorToString(toXorChars(""));
    private static final String cancelResourceId = xorToString(toXorChars(""));
    private static final String defaultTheme = xorToString(toXorChars(""));
    /**
     * Five decoded texts. Entries 0 to 3 are UIManager keys paired with the OK, help, title and
     * cancel resources in registerUiStrings, and entry 4 is what toString returns.
     */
    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    /**
     * Only the class name is used, passed to UIManager.setLookAndFeel.
     */
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo =
            new UIManager.LookAndFeelInfo(xorToString(toXorChars("")), xorToString(toXorChars("")));
    /**
     * Each ThemeInfo takes two decoded strings; together with defaultTheme they form the
     * ThemeOptions given to the main frame.
     */
    private static final ThemeInfo[] themes = {
            new ThemeInfo(xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new ThemeInfo(xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new ThemeInfo(xorToString(toXorChars("")), xorToString(toXorChars(""))),
            new ThemeInfo(xorToString(toXorChars("")), xorToString(toXorChars("")))
    };

    private final EventContext context;

    public InitApplicationHandler(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        // This binding is what lets the init request reach handle later.
        this.context.bind(InitApplicationRequest.class, this);
    }

    public void handle(InitApplicationRequest request) {
        try {
            AlloyLookAndFeel.setProperty(alloyPropertyName, alloyPropertyValue);
            // Swing applies these decoration flags only to frames and dialogs created afterward,
            // so they are set before DomainsFrame is built.
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);

            // The look and feel is installed before any component is built, so the frame created
            // below uses it.
            setSystemLookAndFeel();
            // Binders and handlers are created before the frame, so they are in the context by the
            // time the frame is built.
            registerActions();
            registerUiStrings();
            new DomainsFrame(context,
                    new ThemeOptions(defaultTheme, themes));
        } catch (Exception e) {
            // Only Exception is caught, so Errors still propagate out of handle.
            request.setError(e);
        }
    }

    @Override
    public String toString() {
        return strings[4];
    }

    private void setSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        } catch (Exception e) {
            // Wraps failures such as a missing look-and-feel class in a RuntimeException that
            // carries only the message; handle's catch then stores it on the request. The original
            // cause is not attached.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void registerActions() {
        // Each constructor receives the context and no instance is kept, so whatever effect these
        // objects have must happen in their constructors.
        new ServiceEventBinder(context);
        new SftpServiceEventHandler(context);
        new HttpServiceBinder(context);
        new WebDavServiceHandler(context);
        new FileLogServiceBinder(context);
        new DbLogServiceBinder(context);
        new SyslogEventListener(context);
        new FileStoreServiceBinder(context);
        new DatastoreServiceEventHandler(context);
        new AccountAuthenticationServiceBinder(context);
        new DbAccessAuthenticationServiceBinder(context);
        new DbAuthenticationServiceBinder(context);
        new LdapAccessAuthenticationServiceBinder(context);
        new LdapAuthenticationServiceBinder(context);
        new NtlmServiceDescriptorPlugin(context);
        new CustomAuthenticationServiceBinder(context);
        new PamAuthenticationServiceRegistrar(context);
        new FtpResourceHandler(context);
        new SftpResourceHandler(context);
        new WebDavResourceHandler(context);
        new VirtualFileFieldHandler(context);
        new WorkspaceFieldHandler(context);
        new DirectoryFieldEventHandler(context);
        new FileFieldEventHandler(context);
        new PathFieldEditorFactory(context);
        new IntegerFieldHandler(context);
        new MemoFieldDecorator(context);
        new BrowseFieldHandler(context);
        new DateFieldHandler(context);
        new StringFieldEditHandler(context);
        new PasswordFieldBinder(context);
        new ChoiceFieldDecorator(context);

        // Maps each workflow action class to the class of its editor.
        HandlerRegistry registry = new HandlerRegistry(context);
        registry.register(PGPDecryptFileAction.class, PgpDecryptActionEditor.class);
        registry.register(PGPEncryptFileAction.class, PgpEncryptFileActionPanel.class);
        registry.register(CheckEmailAction.class, CheckEmailActionEditor.class);
        registry.register(SendEmailAction.class, SendEmailActionPanel.class);
    }

    private void registerUiStrings() {
        // The values come from string resources resolved through the context, keyed by the decoded
        // ids.
        UIManager.put(strings[2], new StringResource(context, titleResourceId).toString());
        UIManager.put(strings[0], new StringResource(context, okResourceId).toString());
        UIManager.put(strings[3], new StringResource(context, cancelResourceId).toString());
        UIManager.put(strings[1], new StringResource(context, helpResourceId).toString());
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // The extra XOR with 122 applies only to one-char input.
        if (chars.length == 1) {
            chars[0] ^= 122;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; ++i) {
            // The keys 40, 7, 69, 16 and 122 repeat by index mod 5; for example, index 9 uses 122.
            switch (i % 5) {
                case 0:  chars[i] ^= 40;
                    break;
                case 1:  chars[i] ^= 7;
                    break;
                case 2:  chars[i] ^= 69;
                    break;
                case 3:  chars[i] ^= 16;
                    break;
                default: chars[i] ^= 122;
            }
        }
        return new String(chars).intern();
    }

}
