/*
 * Builds the client section of a navigation tree whose root is a MonitorTreeItem for the
 * management client. addClientNodes hangs one client node under that root and its fourteen child
 * nodes under the client node. removeClientNodes takes the same fifteen nodes out again, all
 * children before the client node itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientComponents;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class ClientNavigationPane extends TreeNavigationPane {

    /**
     * The root item is created from the event context and client before the border is set, so
     * every client added later sits under this single monitor item.
     */
    public ClientNavigationPane(EventContext eventContext, ManagementClient managementClient) {
        super(new MonitorTreeItem(eventContext, managementClient));
        setBorder(UITools.createRecommendedBorder());
    }

    public void addClientNodes(ClientComponents components) {
        // The client node goes under the root first, and every child is then added with that
        // client node as its parent.
        JComponent node = components.getClientNode();
        addNode(getRoot(), node);
        addNode(node, components.getFirstChildNode());
        addNode(node, components.getSecondChildNode());
        addNode(node, components.getThirdChildNode());
        addNode(node, components.getFourthChildNode());
        addNode(node, components.getFifthChildNode());
        addNode(node, components.getSixthChildNode());
        addNode(node, components.getSeventhChildNode());
        addNode(node, components.getEighthChildNode());
        addNode(node, components.getNinthChildNode());
        addNode(node, components.getTenthChildNode());
        addNode(node, components.getEleventhChildNode());
        addNode(node, components.getTwelfthChildNode());
        addNode(node, components.getThirteenthChildNode());
        addNode(node, components.getFourteenthChildNode());
    }

    public void removeClientNodes(ClientComponents components) {
        // Removal works on the node objects the components return, so the same ClientComponents
        // instance passed to addClientNodes has to be given here; the client node is removed last,
        // after all of its children.
        removeNode(components.getFourteenthChildNode());
        removeNode(components.getThirteenthChildNode());
        removeNode(components.getTwelfthChildNode());
        removeNode(components.getEleventhChildNode());
        removeNode(components.getTenthChildNode());
        removeNode(components.getNinthChildNode());
        removeNode(components.getSeventhChildNode());
        removeNode(components.getEighthChildNode());
        removeNode(components.getSixthChildNode());
        removeNode(components.getFifthChildNode());
        removeNode(components.getFourthChildNode());
        removeNode(components.getThirdChildNode());
        removeNode(components.getSecondChildNode());
        removeNode(components.getFirstChildNode());
        removeNode(components.getClientNode());
    }
}
