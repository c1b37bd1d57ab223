/*
 * Domain-level panel that shows a domain's FTP, SFTP, HTTP and WebDAV services in a table, with
 * one configuration tab per protocol. It answers two context events. For a ResultEvent, it gives
 * this panel's name when a table row validates the event's key. For a ServicePermissionRequest, it
 * denies requests that clash with services already listed. refresh and save move data between the
 * table model, a cached descriptor array and the four protocol panels in opposite directions. Both
 * bindings are made in the constructor and released in destroy.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ServicesPanel
        extends IdentifiedItem
        implements ResultHandler, DomainListener {

    /**
     * Resource path of the item icon, resolved against this class during static initialization.
     */
    private static final String iconPath;
    
    /**
     * Built once for all instances; the static block creates it only after iconPath is assigned.
     */
    private static final Icon icon;
    
    /**
     * Cached descriptors that save writes back into the table; refresh replaces them with the
     * table's current rows.
     */
    private ServiceDescriptor[] serviceDescriptors;
    private final FtpConfigurationPanel ftpPanel;
    private final SftpConfigurationPanel sftpPanel;
    private final HttpConfigurationPanel httpPanel;
    private final WebDavConfigPanel webDavPanel;
    private final ServiceDescriptorTableModel serviceTableModel;
    private final JTable servicesTable;
    private final Action addMenuAction;
    private final Action removeMenuAction;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    /**
     * Index 0 is the denial message, indexes 1 and 2 are layout constraints for buttons and table,
     * and index 3 is the services tab and display text.
     */
    private static final String[] strings;
    
    static {
        String[] array = new String[4];
        iconPath = decodeString(encodeChars(""));
        array[0] = decodeString(encodeChars(""));
        array[1] = decodeString(encodeChars(""));
        array[2] = decodeString(encodeChars(""));
        array[3] = decodeString(encodeChars(""));
        strings = array;
        // The icon is created last because it depends on iconPath.
        icon = new ImageIcon(ServicesPanel.class.getResource(iconPath), "");
    }

    public ServicesPanel(EventContext context, DomainDescriptor descriptor) throws Throwable {

        super(context, descriptor.getName());

        // Only services of the four listed descriptor classes are collected, so other kinds in the
        // domain are neither shown nor edited here.
        this.serviceDescriptors = descriptor.findServiceDescriptors(new Class[]{FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class});
        final Configuration[] configurations = descriptor.getConfigurations();
        // The same configuration array is handed to all four protocol panels.
        this.ftpPanel = new FtpConfigurationPanel(this.context, configurations);
        this.sftpPanel = new SftpConfigurationPanel(this.context, configurations);
        this.httpPanel = new HttpConfigurationPanel(this.context, configurations);
        this.webDavPanel = new WebDavConfigPanel(this.context, configurations);
        this.serviceTableModel = new ServiceDescriptorTableModel(this.context, this.serviceDescriptors);
        this.servicesTable = new JTable(this.serviceTableModel);
        // The add, edit and delete actions all act on the shared table. Edit and delete start
        // disabled, and the static getters below expose them and the table to other package
        // classes.
        this.addAction = new RemoveServiceAction3(this.context, this.servicesTable);
        (this.editAction = new ServiceEditAction(this.context, this.servicesTable)).setEnabled(false);
        (this.deleteAction = new RemoveServiceAction2(this.context, this.servicesTable)).setEnabled(false);
        // Both menu actions receive this panel itself, and each is shared by the popup menu and
        // the bottom buttons.
        this.addMenuAction = new ApplyServicesAction(this.context, this);
        this.removeMenuAction = new PanelAction(this.context, this);
        // configureTable needs the finished table, and buildTabs then places that table into the
        // first tab.
        this.configureTable();
        this.buildTabs();
        // The bindings come last, so events do not reach a partly built panel.
        this.context.bind(ResultEvent.class, this);
        this.context.bind(ServicePermissionRequest.class, this);
    }

    /**
     * Scans the table rows in order and stops at the first whose validateHost accepts the event
     * key, setting this panel's name as the result. With no match, the event is left as it was.
     */
    public void handle(final ResultEvent resultEvent) {
        
        final ServiceDescriptorSource[] items = this.serviceTableModel.getItems();
        for (int i = 0; i < items.length; ++i) {
            if (items[i].validateHost(resultEvent.getKey())) {
                resultEvent.setResult(this.getName());
                return;
            }
            if (ServiceEvent.flowMode != 0) {
                break;
            }
        }
    }

    /**
     * Denies the request with message 0 when an FTP or SFTP descriptor's host and port already
     * appear in the table. An HTTP descriptor is denied when it is already contained in the table
     * and the request comes from this table. A descriptor of none of these three types reaches no
     * denial here.
     */
    public void onPermissionRequest(final ServicePermissionRequest servicePermissionRequest) {
        
        final ServiceDescriptor descriptor = servicePermissionRequest.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor && this.serviceTableModel.containsMatch(((FtpServiceDescriptor) descriptor).getHost(), ((FtpServiceDescriptor) descriptor).getPort())) {
            servicePermissionRequest.setDenied(new PermissionException(ServicesPanel.strings[0]));
            if (ServiceEvent.flowMode == 0) {
                return;
            }
        }
        if (descriptor instanceof SftpServiceDescriptor && this.serviceTableModel.containsMatch(((SftpServiceDescriptor) descriptor).getHost(), ((SftpServiceDescriptor) descriptor).getPort())) {
            servicePermissionRequest.setDenied(new PermissionException(ServicesPanel.strings[0]));
            if (ServiceEvent.flowMode == 0) {
                return;
            }
        }
        // For HTTP, the request's component must be this very table, so HTTP requests raised
        // elsewhere are not denied by this check.
        if (descriptor instanceof HttpServiceDescriptor && this.servicesTable == servicePermissionRequest.getComponent() && this.serviceTableModel.containsDescriptor(descriptor)) {
            servicePermissionRequest.setDenied(new PermissionException(ServicesPanel.strings[0]));
        }
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        // Reads live from the table model, not from the cached array.
        return this.serviceTableModel.getDescriptors();
    }

    public Configuration[] getConfigurations() {
        // The order is fixed as FTP, SFTP, HTTP, WebDAV, one configuration taken from each panel's
        // current state.
        return new Configuration[]{this.ftpPanel.toConfiguration(), this.sftpPanel.buildConfiguration(), this.httpPanel.buildConfiguration(), this.webDavPanel.toConfiguration()};
    }

    /**
     * Copies the table's rows into the cache and calls each protocol panel's update method. save
     * runs the other way, pushing the cache back into the table and repopulating the panels'
     * fields.
     */
    public void refresh() {
        this.serviceDescriptors = this.serviceTableModel.getDescriptors();
        this.ftpPanel.reloadConfiguration();
        this.sftpPanel.applyChanges();
        this.httpPanel.updateConfiguration();
        this.webDavPanel.reload();
    }

    public void save() {
        this.serviceTableModel.setDescriptors(this.serviceDescriptors);
        this.ftpPanel.populateFields();
        this.sftpPanel.populateFields();
        this.httpPanel.populateControls();
        this.webDavPanel.updateFields();
    }

    public boolean hasValidConfigurations() {
        // Only the FTP and SFTP panels are validated, so HTTP and WebDAV settings are not checked
        // here.
        return this.ftpPanel.validateFields() && this.sftpPanel.validateFields();
    }

    /**
     * A new popup holding the two menu actions is built on each call, and deriveFont(0) gives
     * plain-style item text.
     */
    public void showMenu(Component c, int x, int y) {
        final JPopupMenu popupMenu = new JPopupMenu();
        final JMenuItem menuItem = new JMenuItem(this.addMenuAction);
        menuItem.setFont(menuItem.getFont().deriveFont(0));
        popupMenu.add(menuItem);
        final JMenuItem menuItem2 = new JMenuItem(this.removeMenuAction);
        menuItem2.setFont(menuItem2.getFont().deriveFont(0));
        popupMenu.add(menuItem2);
        popupMenu.show(c, x, y);
    }

    public String getText() {
        // Shows the same fixed string that titles the services tab.
        return this.toString();
    }

    public Icon getIcon() {
        return ServicesPanel.icon;
    }

    @Override
    public void destroy() {
        // Unbinds both event types before the superclass cleanup, matching the two binds in the
        // constructor.
        this.context.unbind(ResultEvent.class, this);
        this.context.unbind(ServicePermissionRequest.class, this);
        super.destroy();
    }

    @Override
    public String toString() {
        return ServicesPanel.strings[3];
    }

    private void configureTable() {
        // Mode 0 is single selection, so edit and delete act on at most one row.
        this.servicesTable.getSelectionModel().setSelectionMode(0);
        this.servicesTable.setIntercellSpacing(new Dimension(0, 0));
        // Header reordering is off, so column indexes 0 and 1 below keep referring to the same
        // columns.
        this.servicesTable.getTableHeader().setReorderingAllowed(false);
        this.servicesTable.getColumnModel().getColumn(0).setMinWidth(10);
        this.servicesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        this.servicesTable.getColumnModel().getColumn(1).setMinWidth(50);
        this.servicesTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        this.servicesTable.getSelectionModel().addListSelectionListener(new ServiceSelectionListener(this));
    }

    private void buildTabs() {
        // The services table tab comes first, followed by one tab per protocol titled by that
        // panel's toString.
        this.tabbedPane.addTab(this.toString(), this.createServicesPanel());
        this.tabbedPane.addTab(this.ftpPanel.toString(), this.ftpPanel);
        this.tabbedPane.addTab(this.sftpPanel.toString(), this.sftpPanel);
        this.tabbedPane.addTab(this.httpPanel.toString(), this.httpPanel);
        this.tabbedPane.addTab(this.webDavPanel.toString(), this.webDavPanel);
        // The menu buttons go into this item's own container rather than into any tab.
        this.add(this.createMenuButtons(), ServicesPanel.strings[1]);
    }

    private JComponent createServicesPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(this.servicesTable), ServicesPanel.strings[2]);
        panel.add(this.createTableButtons(), ServicesPanel.strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTableButtons() {
        final JButton[] array = new JButton[3];
        array[0] = new JButton(this.addAction);
        array[1] = new JButton(this.editAction);
        array[2] = new JButton(this.deleteAction);
        final JPanel buttonsPanel = UITools.createButtonsPanel(array, 2);
        // A 12-pixel top gap separates the buttons from the scroll pane above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtons() {
        final JButton[] array = new JButton[2];
        array[0] = new JButton(this.addMenuAction);
        array[1] = new JButton(this.removeMenuAction);
        final JPanel buttonsPanel = UITools.createButtonsPanel(array, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * These static accessors expose the private table and actions to other classes in the package.
     */
    static JTable getTable(final ServicesPanel servicesPanel) {
        return servicesPanel.servicesTable;
    }

    static Action getEditAction(final ServicesPanel servicesPanel) {
        return servicesPanel.editAction;
    }

    static Action getDeleteAction(final ServicesPanel servicesPanel) {
        return servicesPanel.deleteAction;
    }
    
    /**
     * XORs each character with a key cycling through five values by index and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 62 : i % 5 == 1 ? 120 : i % 5 == 2 ? 98 : i % 5 == 3 ? 3 : 9;
        }
        return new String(chars).intern();
    }
    
    /**
     * A one-character input is additionally XORed with the fifth key value.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }
        return chars;
    }
}
