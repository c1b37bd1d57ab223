/*
 * Tree entry that wraps a ManagerConfigurationPanel in a single tab. Unlike the other entries, its
 * icon, text and tab name are supplied by the caller rather than read from resources. The
 * constructor builds the panel, adds the tab, then loads the configuration and the option state.
 * isServiceEnabled and isCorrect pass straight through to the panel.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

class ManagerTreeItem
        extends TabbedContainerPanel
        implements Verifiable, TreeItem {

    private final Icon icon;
    private final String text;
    private final String tabName;

    private final ManagerConfigurationPanel managerPanel;

    public ManagerTreeItem(EventContext context, Icon icon, String text, String title, boolean optResourcesVisible, ManagerConfiguration managerConfiguration, boolean selected) {
        super(context);
        // icon, text and title must not be null; managerConfiguration is not checked here.
        Assert.notNull(icon);

        this.icon = icon;

        Assert.notNull(text);

        this.text = text;

        Assert.notNull(title);

        tabName = title;

        // optResourcesVisible is passed to the panel at construction.
        managerPanel = new ManagerConfigurationPanel(this.context, optResourcesVisible);
        // The tab is added before the configuration and the option state are loaded, and its title
        // is text.
        addTab();
        managerPanel.setConfiguration(managerConfiguration);
        managerPanel.setOptionSelected(selected);
    }

    public ManagerConfiguration getConfiguration() {
        return managerPanel.getConfiguration();
    }

    public boolean isServiceEnabled() {
        // Enabled means the panel's option is currently selected.
        return managerPanel.isOptionSelected();
    }

    public boolean isCorrect() {
        return managerPanel.isCorrect();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTabName() {
        return tabName;
    }

    @Override
    public String toString() {
        return text;
    }

    private void addTab() {
        tabbedPane.addTab(toString(), managerPanel);
    }

}
