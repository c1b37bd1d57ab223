/*
 * A domain tree item for logging, whose tab pane holds the log service card list, the syslog
 * settings, the log configurations and a SpinnerTextPanel for the domain. The committed log and
 * syslog descriptors are kept in fields: applyChanges copies the panels' current choices into
 * them, and discardChanges puts them back into the panels. While it exists, the panel is bound in
 * the context as a handler for ServicePermissionRequest and refuses other components the committed
 * log descriptor. destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServicePanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class LogServicesPanel extends IdentifiedItem implements DomainListener {

    private static final String titleKey;
    private static final String descriptionKey;
    private static final String iconPath;
    private static final Icon icon;

    /**
     * The committed log service; it is null when the domain has neither a database nor a file log
     * descriptor.
     */
    private ServiceDescriptor logDescriptor;
    private ServiceDescriptor syslogDescriptor;

    private final ServiceCardPanel serviceList;
    private final SyslogServicePanel syslogPanel;
    private final LogConfigPanel configurationPanel;
    private final SpinnerTextPanel filePanel;
    private final Action addAction;
    private final Action removeAction;
    /**
     * Any nonzero value makes each constructed panel add one to the shared Event.counter.
     */
    public static int eventCountMode;




    public LogServicesPanel(EventContext context, DomainDescriptor descriptor) throws Throwable {
        // The parameter shadows the inherited context field, so everything built after super uses
        // this.context rather than the parameter.
        super(context, descriptor.getName());
        int eventCountMode = LogServicesPanel.eventCountMode;
        logDescriptor = findLogDescriptor(descriptor);
        syslogDescriptor = descriptor.findServiceDescriptor(SyslogServiceDescriptor.class);
        serviceList =
            new ServiceCardPanel(
                strings[1], 
                new StringResource(this.context, titleKey).toString(), 
                new StringResource(this.context, descriptionKey).toString(),
                new DescriptorQuery(this.context, descriptor.getName(), LogServiceDescriptor.class).dispatch().getResult(),
                true);
        serviceList.applyRecommendedBorder();
        syslogPanel = new SyslogServicePanel(this.context);
        configurationPanel = new LogConfigPanel(this.context, descriptor.getConfigurations());
        filePanel = new SpinnerTextPanel(this.context, descriptor.getName());
        addAction = new ApplyServiceConfigAction(this.context, this);
        removeAction = new RunAction(this.context, this);
        tabbedPane.addTab(serviceList.toString(), serviceList);
        tabbedPane.addTab(syslogPanel.toString(), syslogPanel);
        tabbedPane.addTab(configurationPanel.toString(), configurationPanel);
        tabbedPane.addTab(filePanel.toString(), filePanel);
        add(createButtonPanel(), strings[2]);
        // Preselects the committed descriptors, either of which may be null.
        serviceList.setDescriptor(logDescriptor);
        syslogPanel.setDescriptor(syslogDescriptor);
        // Registers this panel for permission requests; destroy must be called to remove the
        // binding.
        this.context.bind(ServicePermissionRequest.class, this);
        if (eventCountMode != 0) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
    }

    /**
     * Only the log list and the syslog panel are checked here; the configuration and file tabs are
     * not.
     */
    public boolean isConfigurationCorrect() {
        return serviceList.isCorrect() && syslogPanel.isCorrect();
    }

    public ServiceDescriptor getLogDescriptor() {
        return serviceList.isCorrect() ? serviceList.getDescriptor() : null;
    }

    public LogConfiguration getLogConfiguration() {
        return configurationPanel.buildConfiguration();
    }

    public SyslogServiceDescriptor getSyslogDescriptor() {
        return syslogPanel.isCorrect() ? (SyslogServiceDescriptor)syslogPanel.getDescriptor() : null;
    }

    /**
     * The configuration panel also saves its state here, so apply and discard cover the log
     * descriptor, the syslog descriptor and the configurations.
     */
    public void applyChanges() {
        logDescriptor = serviceList.getDescriptor();
        syslogDescriptor = syslogPanel.getDescriptor();
        configurationPanel.saveConfiguration();
    }

    public void discardChanges() {
        serviceList.setDescriptor(logDescriptor);
        syslogPanel.setDescriptor(syslogDescriptor);
        configurationPanel.loadConfiguration();
    }

    /**
     * A request is denied only when this panel has a committed log descriptor, the request comes
     * from another component, and it asks for an equal descriptor. Requests from this panel
     * itself, or made while nothing is committed, pass. The check uses the committed value, not
     * the card panel's current choice.
     */
    public void onPermissionRequest(ServicePermissionRequest request) {
        if ((logDescriptor != null)  &&  (this != request.getComponent())) {
            if (logDescriptor.equals(request.getDescriptor())) {
                request.setDenied(new PermissionException(strings[0]));
            }
        }
    }

    /**
     * Offers the same two actions as the buttons, with each item's font derived from its default
     * font in plain style.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(addAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(removeAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return serviceList.toString();
    }

    /**
     * Unbinds before super.destroy, so no permission request reaches a panel that is being torn
     * down.
     */
    public void destroy() {
        context.unbind(ServicePermissionRequest.class, this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { new JButton(addAction), new JButton(removeAction)}, 2);
        // Leaves 12 pixels of space above the buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Takes the first database or file log descriptor the domain returns, or null when it has
     * none.
     */
    private ServiceDescriptor findLogDescriptor(DomainDescriptor descriptor) {
        ServiceDescriptor[] descriptors = descriptor.findServiceDescriptors(new Class[]{
                DBLogServiceDescriptor.class,
                FileLogServiceDescriptor.class
        });
        return descriptors.length > 0 ? descriptors[0] : null;
    }




    /**
     * Only a one-character input gets this extra XOR; the array from toCharArray is a fresh copy.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char)(a[0] ^ 2);
        }
        return a;
    }

    /**
     * XORs each character with a key picked by its index modulo five, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            a[i] = (char)(a[i] ^ (i % 5 == 0 ? 32 : i % 5 == 1 ? 65 : i % 5 == 2 ? 48 : i % 5 == 3 ? 104 : 2));
        }
        return new String(a).intern();
    }

    private static final String[] strings = new String[] {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    static {
        iconPath = decodeString(encodeChars(""));
        descriptionKey = decodeString(encodeChars(""));
        titleKey = decodeString(encodeChars(""));
    }

    static {
        // This block must follow the one that sets iconPath, because static initializers run in
        // textual order.
        icon = new ImageIcon(LogServicesPanel.class.getClassLoader().getResource(iconPath), "");
    }
}
