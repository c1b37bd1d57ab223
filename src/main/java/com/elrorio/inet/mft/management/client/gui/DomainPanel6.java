package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;

public final class DomainPanel6 implements ClientComponents
{

    private final String domainName;

    private final StatisticsPanel summaryPanel;

    private final DomainPanel propertiesPanel;

    private final ServicesPanel usersPanel;

    private final LogServicesPanel groupsPanel;

    private final DomainPanel2 schedulePanel;

    private final DomainServicePanel notificationsPanel;

    private final IPAccessPanel eventsPanel;

    private final PasswordServicePanel logPanel;

    private final ServiceLimitsPanel filesPanel;

    private final DomainTriggersPanel permissionsPanel;

    private final PhoneServiceNode linksPanel;

    private final DomainTemplatesItem connectionsPanel;

    private final DirectoryMonitorListPanel scriptPanel;

    private final DomainPanel3 statusPanel;

    private final DirectoryMonitorsItem alertsPanel;

    public DomainPanel6(EventContext ctx, DomainDescriptor d, ManagementClient client) throws Throwable
    {
        domainName = d.getName();
        summaryPanel = new StatisticsPanel(ctx, d.getName(), client);
        propertiesPanel = new DomainPanel(ctx, d);
        usersPanel = new ServicesPanel(ctx, d);
        groupsPanel = new LogServicesPanel(ctx, d);
        schedulePanel = new DomainPanel2(ctx, d);
        notificationsPanel = new DomainServicePanel(ctx, d);
        eventsPanel = new IPAccessPanel(ctx, d);
        logPanel = new PasswordServicePanel(ctx, d);
        filesPanel = new ServiceLimitsPanel(ctx, d);
        permissionsPanel = new DomainTriggersPanel(ctx, d);
        linksPanel = new PhoneServiceNode(ctx, d);
        connectionsPanel = new DomainTemplatesItem(ctx, d);
        scriptPanel = new DirectoryMonitorListPanel(ctx, d.getName());
        statusPanel = new DomainPanel3(ctx, d);
        alertsPanel = new DirectoryMonitorsItem(ctx, d);
    }

    public String getName() {
        return domainName;
    }

    public JComponent getClientNode() {
        return summaryPanel;
    }

    public JComponent getFirstChildNode() {
        return propertiesPanel;
    }

    public JComponent getSecondChildNode() {
        return usersPanel;
    }

    public JComponent getThirdChildNode() {
        return groupsPanel;
    }

    public JComponent getFourthChildNode() {
        return schedulePanel;
    }

    public JComponent getFifthChildNode() {
        return notificationsPanel;
    }

    public JComponent getSixthChildNode() {
        return eventsPanel;
    }

    public JComponent getSeventhChildNode() {
        return logPanel;
    }

    public JComponent getEighthChildNode() {
        return filesPanel;
    }

    public JComponent getNinthChildNode() {
        return permissionsPanel;
    }

    public JComponent getTenthChildNode() {
        return linksPanel;
    }

    public JComponent getEleventhChildNode() {
        return connectionsPanel;
    }

    public JComponent getTwelfthChildNode() {
        return scriptPanel;
    }

    public JComponent getThirteenthChildNode() {
        return statusPanel;
    }

    public JComponent getFourteenthChildNode() {
        return alertsPanel;
    }

    public void destroy() {
        summaryPanel.destroy();
        propertiesPanel.destroy();
        usersPanel.destroy();
        groupsPanel.destroy();
        schedulePanel.destroy();
        notificationsPanel.destroy();
        eventsPanel.destroy();
        logPanel.destroy();
        filesPanel.destroy();
        permissionsPanel.destroy();
        linksPanel.destroy();
        statusPanel.destroy();
        connectionsPanel.destroy();
        scriptPanel.destroy();
        alertsPanel.destroy();
    }

}
