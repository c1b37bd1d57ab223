package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.BorderLayout;

/**
 * A node of the navigation tree whose view is a note: the node's name (a resource code) and the
 * lines of information set on it, shown once the node is laid out by {@link #refresh()}.
 */
public abstract class TreeItemBase extends ContextPanel implements TreeItem {

    private final String name;

    private final InfoPanel infoPanel = new InfoPanel();

    protected TreeItemBase(EventContext context, String name) {
        super(context);
        // The name must not be null, because toString() resolves it as a resource code every time
        // it is called.
        Assert.notNull(name);
        this.name = name;
        setLayout(new BorderLayout());
    }

    public void setInfo(String title, String text) {
        // The lines add up in the info panel. Nothing of them shows until refresh() is called.
        infoPanel.addContentLabel(title, text);
    }

    public void refresh() {
        // Everything is removed first, so calling refresh() again never adds the info panel twice.
        removeAll();
        add(infoPanel, BorderLayout.NORTH);
        revalidate();
        repaint();
    }

    @Override
    public String toString() {
        return new StringResource(context, name).toString();
    }
}
