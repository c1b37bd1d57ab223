/*
 * Lets the user pick an authentication service for one domain from a card list of the descriptors
 * returned by a DescriptorQuery, sorted with NodeOrderComparator. The domain's existing
 * authentication descriptor, if it has one, is preselected and held as the committed selection.
 * saveSelection records what the list currently shows, and restoreSelection puts the recorded
 * choice back. Below the list, two buttons are bound to a ServiceRunAction and a
 * LabelledDelegateAction, and both actions are given this panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AuthenticationServicePanel extends JPanel {

    private static final String titleKey;
    private static final String descriptionKey;

    /**
     * The committed choice; it is null when the domain has none of the searched descriptor types.
     */
    private ServiceDescriptor selectedDescriptor;

    private final String domainName;
    private final ServiceCardPanel serviceList;
    private final Action primaryAction;
    private final Action secondaryAction;
    /**
     * When this flag is set at construction time, each new panel adds one to the shared
     * Event.counter.
     */
    public static boolean countEvents;



    public AuthenticationServicePanel(EventContext context, DomainDescriptor descriptor) {
        boolean countEvents = AuthenticationServicePanel.countEvents;
        domainName = descriptor.getName();
        selectedDescriptor = findDefaultDescriptor(descriptor);
        ServiceDescriptorEditor2[] options = new DescriptorQuery(context, descriptor.getName(), AuthenticationServiceDescriptor.class).dispatch().getResult();
        // The array returned by the query is sorted in place before it is handed to the card
        // panel.
        Arrays.sort(options, new NodeOrderComparator(this, null));
        serviceList = new ServiceCardPanel(
            strings[2], 
            new StringResource(context, titleKey).toString(), 
            new StringResource(context, descriptionKey).toString(), 
            options,
            true);
        serviceList.applyRecommendedBorder();
        // Both actions must be assigned before layoutComponents, because createButtonPanel builds
        // its buttons from these fields.
        primaryAction = new ServiceRunAction(context, this);
        secondaryAction = new LabelledDelegateAction(context, this);
        layoutComponents();
        // Preselection runs only after layout has placed the card panel; a null descriptor is
        // passed on unchanged.
        serviceList.setDescriptor(selectedDescriptor);
        if (countEvents) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns null while the card panel reports its input as not correct, so callers can treat
     * null as an invalid choice.
     */
    public ServiceDescriptor getSelectedDescriptor() {
        return serviceList.isCorrect() ? serviceList.getDescriptor() : null;
    }
    
    /**
     * saveSelection records the list's current choice as committed, and restoreSelection puts that
     * choice back, dropping any later edits in the list.
     */
    public void saveSelection() {
        selectedDescriptor = serviceList.getDescriptor();
    }

    public void restoreSelection() {
        serviceList.setDescriptor(selectedDescriptor);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 0));
        add(serviceList, strings[1]);
        add(createButtonPanel(), strings[0]);
    }

    private JComponent createButtonPanel() {
        JButton primary = new JButton(primaryAction);
        JButton secondary = new JButton(secondaryAction);
        // Gives both buttons the same width before they are placed in the MigLayout bar.
        UITools.makeSameWidth(primary, secondary);
        JPanel buttonBar = new JPanel(new MigLayout(strings[4], strings[3], ""));
        buttonBar.add(primary, strings[5]);
        buttonBar.add(secondary);
        buttonBar.setBorder(UITools.createButtonsBorder());
        return buttonBar;
    }
    
    /**
     * Searches the domain for any of the seven authentication descriptor types and takes the first
     * one returned, or null when none is found.
     */
    private ServiceDescriptor findDefaultDescriptor(DomainDescriptor descriptor) {
        ServiceDescriptor[] descriptors = descriptor.findServiceDescriptors(new Class[]{
                AccountAuthenticationServiceDescriptor.class,
                DBAuthenticationServiceDescriptor.class,
                DBAccessAuthenticationServiceDescriptor.class,
                LDAPAuthenticationServiceDescriptor.class,
                LDAPAccessAuthenticationServiceDescriptor.class,
                CustomAuthenticationServiceDescriptor.class,
                PamAuthenticationServiceDescriptor.class
        });
        return descriptors.length > 0 ? descriptors[0] : null;
    }
    


    /**
     * Only a one-character input gets this extra XOR; toCharArray returns a fresh array, so the
     * argument itself is not changed.
     */
    private static char[] toCharBuffer(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char)(a[0] ^ 26);
        }
        return a;
    }

    /**
     * XORs each character with a key chosen by its index modulo five, then interns the text.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            a[i] = (char)(a[i] ^ (i % 5 == 0 ? 38 : i % 5 == 1 ? 95 : i % 5 == 2 ? 103 : i % 5 == 3 ? 103 : 26));
        }
        return new String(a).intern();
    }

    private static final String[] strings = new String[] {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    static {
        // Static initializers run in textual order, so these keys are set after the strings array
        // and before any constructor reads them.
        descriptionKey = decodeString(toCharBuffer(""));
        titleKey = decodeString(toCharBuffer(""));
    }

}
