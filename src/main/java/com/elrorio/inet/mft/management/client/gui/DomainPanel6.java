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

    private final DomainPanel5 connectionsPanel;

    private final DirectoryMonitorListPanel scriptPanel;

    private final DomainPanel3 statusPanel;

    private final Flags alertsPanel;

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
        connectionsPanel = new DomainPanel5(ctx, d);
        scriptPanel = new DirectoryMonitorListPanel(ctx, d.getName());
        statusPanel = new DomainPanel3(ctx, d);
        alertsPanel = new Flags(ctx, d);
    }

    public String getName() {
        return domainName;
    }

    public JComponent getSummaryPanel() {
        return summaryPanel;
    }

    public JComponent getPropertiesPanel() {
        return propertiesPanel;
    }

    public JComponent getUsersPanel() {
        return usersPanel;
    }

    public JComponent getGroupsPanel() {
        return groupsPanel;
    }

    public JComponent getSchedulePanel() {
        return schedulePanel;
    }

    public JComponent getNotificationsPanel() {
        return notificationsPanel;
    }

    public JComponent getEventsPanel() {
        return eventsPanel;
    }

    public JComponent getLogPanel() {
        return logPanel;
    }

    public JComponent getFilesPanel() {
        return filesPanel;
    }

    public JComponent getPermissionsPanel() {
        return permissionsPanel;
    }

    public JComponent getLinksPanel() {
        return linksPanel;
    }

    public JComponent getConnectionsPanel() {
        return connectionsPanel;
    }

    public JComponent getScriptPanel() {
        return scriptPanel;
    }

    public JComponent getStatusPanel() {
        return statusPanel;
    }

    public JComponent getAlertsPanel() {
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
