/*
 * Navigation node for a domain's phone authentication settings, shown as two tabs in the inherited
 * tabbed pane. The constructor builds a descriptor panel for the domain and a service panel fed
 * with the domain's first PhoneFactor service descriptor and the providers returned by a
 * ServiceProvidersRequest, then adds both panels as tabs. The first tab title doubles as the
 * node's text, and one icon loaded at class initialisation is shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.managedtransfer.ServiceProvider;
import com.elrorio.inet.managedtransfer.ServiceProvidersRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.SelectionController;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneServicePanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class PhoneServiceNode extends IdentifiedItem
{
    /**
     * Loaded once in the static block from a resource resolved relative to this class, then shared
     * by every node.
     */
    private static final Icon icon;

    private final AuthenticationServicePanel descriptorPanel;
    private final PhoneServicePanel serviceConfigPanel;

    private static final String[] tabNames = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static
    {
        icon = new ImageIcon(PhoneServiceNode.class.getResource(xorDecode(toXorChars(""))), "");
    }

    public PhoneServiceNode(EventContext eventContext, DomainDescriptor domain)
    {
        super(eventContext, domain.getName());
        descriptorPanel = new AuthenticationServicePanel(eventContext, domain);
        // Both panels must exist before addTabs runs, because it adds them by reference.
        serviceConfigPanel = createServiceConfigPanel(eventContext, domain);
        addTabs();
    }

    private PhoneServicePanel createServiceConfigPanel(EventContext eventContext, DomainDescriptor domain)
    {
        // This is null when the domain has no PhoneFactor service, and it is passed on to
        // PhoneServicePanel as-is.
        ServiceDescriptor descriptor = findPhoneService(domain);
        ServiceProvider[] providers = new ServiceProvidersRequest(eventContext).dispatch().getProviders();
        return new PhoneServicePanel(new SelectionController(eventContext, domain.getName()), descriptor, providers);
    }

    public void showMenu(Component component, int x, int y)
    {
        JPopupMenu menu = new JPopupMenu();
        menu.show(component, x, y);
    }

    /**
     * Delegates to toString, so the node text always equals the first tab title.
     */
    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String toString()
    {
        return tabNames[0];
    }

    private void addTabs()
    {
        // Tab order follows tabNames, so the first tab title is also the node's label.
        tabbedPane.addTab(tabNames[0], descriptorPanel);
        tabbedPane.addTab(tabNames[1], serviceConfigPanel);
    }

    // Returns the domain's first PhoneFactor service descriptor, or null if it has none.
    private ServiceDescriptor findPhoneService(DomainDescriptor domainDescriptor)
    {
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(CollectionTools.array(new Class[]{PFServiceDescriptor.class}));
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    private static char[] toXorChars(String value)
    {
        char[] result = value.toCharArray();
        if(result.length == 1)
        {
            // A one-character input is XORed with 32 before xorDecode; other inputs pass through
            // unchanged.
            result[0] ^= 32;
        }
        return result;
    }

    // Decodes the XOR-encoded characters in place with a repeating five-value key.
    private static String xorDecode(char[] actualChars)
    {
        char[] result = actualChars;
        int length = result.length;
        int mask = 32;
        // The mask cycles with i % 5; for example, index 6 gives 6 % 5 = 1 and mask 60.
        for(int i = 0; length > i; i++)
        {
            switch (i % 5)
            {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 32;
                    break;
            }
            result[i] ^= mask;
        }
        return new String(result).intern();
    }
}
