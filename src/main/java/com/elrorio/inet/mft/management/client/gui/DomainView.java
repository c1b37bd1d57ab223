/*
 * Groups the Swing components that make up the management view of one domain and exposes them
 * through the ClientComponents accessors. Every component is built eagerly in the constructor from
 * the same event context and domain descriptor. The statistics summary serves as the client node,
 * and the other fourteen are handed out as numbered child nodes in a fixed order. destroy releases
 * all of them together.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;

public final class DomainView implements ClientComponents
{

    private final String domainName;

    private final StatisticsPanel summaryPanel;

    private final DomainPanel propertiesPanel;

    private final ServicesPanel servicesPanel;

    private final LogServicesPanel logServicesPanel;

    private final DomainReportsItem reportsPanel;

    private final DomainServicePanel datastorePanel;

    private final IPAccessPanel ipAccessPanel;

    private final PasswordServicePanel passwordServicePanel;

    private final ServiceLimitsPanel limitsPanel;

    private final DomainTriggersPanel triggersPanel;

    private final PhoneServiceNode phoneServicePanel;

    private final DomainTemplatesItem templatesPanel;

    private final DomainGroupsItem groupsPanel;

    private final DomainResourcesItem resourcesPanel;

    private final DirectoryMonitorsItem monitorsPanel;

    /**
     * The summary panel receives the domain name and the client, and the groups item receives only
     * the name; the other panels take the whole descriptor. Any exception from a panel constructor
     * propagates out as Throwable.
     */
    public DomainView(EventContext ctx, DomainDescriptor d, ManagementClient client) throws Throwable
    {
        // The name is copied once, so getName keeps returning it even if the descriptor changes
        // later.
        domainName = d.getName();
        summaryPanel = new StatisticsPanel(ctx, d.getName(), client);
        propertiesPanel = new DomainPanel(ctx, d);
        servicesPanel = new ServicesPanel(ctx, d);
        logServicesPanel = new LogServicesPanel(ctx, d);
        reportsPanel = new DomainReportsItem(ctx, d);
        datastorePanel = new DomainServicePanel(ctx, d);
        ipAccessPanel = new IPAccessPanel(ctx, d);
        passwordServicePanel = new PasswordServicePanel(ctx, d);
        limitsPanel = new ServiceLimitsPanel(ctx, d);
        triggersPanel = new DomainTriggersPanel(ctx, d);
        phoneServicePanel = new PhoneServiceNode(ctx, d);
        templatesPanel = new DomainTemplatesItem(ctx, d);
        groupsPanel = new DomainGroupsItem(ctx, d.getName());
        resourcesPanel = new DomainResourcesItem(ctx, d);
        monitorsPanel = new DirectoryMonitorsItem(ctx, d);
    }

    public String getName() {
        return domainName;
    }

    /**
     * The statistics summary is the node that represents the domain itself; the numbered getters
     * below return its children.
     */
    public JComponent getClientNode() {
        return summaryPanel;
    }

    /**
     * The child accessors map one-to-one onto fields: first is the properties panel, then
     * services, log services, reports, datastore, IP access, password service, limits, triggers,
     * phone service, templates, groups, resources and directory monitors.
     */
    public JComponent getFirstChildNode() {
        return propertiesPanel;
    }

    public JComponent getSecondChildNode() {
        return servicesPanel;
    }

    public JComponent getThirdChildNode() {
        return logServicesPanel;
    }

    public JComponent getFourthChildNode() {
        return reportsPanel;
    }

    public JComponent getFifthChildNode() {
        return datastorePanel;
    }

    public JComponent getSixthChildNode() {
        return ipAccessPanel;
    }

    public JComponent getSeventhChildNode() {
        return passwordServicePanel;
    }

    public JComponent getEighthChildNode() {
        return limitsPanel;
    }

    public JComponent getNinthChildNode() {
        return triggersPanel;
    }

    public JComponent getTenthChildNode() {
        return phoneServicePanel;
    }

    public JComponent getEleventhChildNode() {
        return templatesPanel;
    }

    public JComponent getTwelfthChildNode() {
        return groupsPanel;
    }

    public JComponent getThirteenthChildNode() {
        return resourcesPanel;
    }

    public JComponent getFourteenthChildNode() {
        return monitorsPanel;
    }

    /**
     * Calls destroy on all fifteen components built in the constructor, including the summary;
     * resources is destroyed before templates and groups, which differs from the construction
     * order.
     */
    public void destroy() {
        summaryPanel.destroy();
        propertiesPanel.destroy();
        servicesPanel.destroy();
        logServicesPanel.destroy();
        reportsPanel.destroy();
        datastorePanel.destroy();
        ipAccessPanel.destroy();
        passwordServicePanel.destroy();
        limitsPanel.destroy();
        triggersPanel.destroy();
        phoneServicePanel.destroy();
        resourcesPanel.destroy();
        templatesPanel.destroy();
        groupsPanel.destroy();
        monitorsPanel.destroy();
    }

}
