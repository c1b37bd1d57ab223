package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class AuthenticationServiceEditorTest {

    /**
     * A domain's LDAP-access sign-in service, in the editor that the client's binder gives for it:
     * each value comes back in its own field (the account template once the domain's templates
     * arrive), and the verifier refuses a service without user DN pattern.
     */
    @Test
    void editorGivesBackEachValueInItsOwnFieldAndRefusesAMissingUserDn() throws InterruptedException {
        CommonEventContext context = new CommonEventContext();
        // Each value is distinct from the second descriptor below: port 1636 with SSL on and empty
        // passwords off. A field read from the wrong place therefore shows up as a failure.
        ServiceDescriptorEditor2 editor = editorOf(context,
                new LDAPAccessAuthenticationServiceDescriptor("ldap.example", 1636, "uid=%u,ou=people", "staff", true, false));
        // The event names the same domain, sales, as the lookup. Only after it arrives can staff
        // be chosen in the template list.
        new AccountTemplatesEvent(context, "sales", new AccountTemplate[]{
                new AccountTemplate("guests", new VirtualFileDescriptor[0]),
                new AccountTemplate("staff", new VirtualFileDescriptor[0])}).fire();

        LDAPAccessAuthenticationServiceDescriptor shown = (LDAPAccessAuthenticationServiceDescriptor) editor.getDescriptor();
        assertEquals("ldap.example", shown.getHost());
        assertEquals(1636, shown.getPort());
        assertEquals("uid=%u,ou=people", shown.getUserDNPattern());
        assertEquals("staff", shown.getAccountTemplate());
        assertTrue(shown.getUseSsl());
        assertFalse(shown.getEmptyPasswordAllowed());
        // accepted() closes any refusal dialog, so the test does not block on it.
        assertTrue(DomainSettingsPanelTest.accepted(editor));

        // The second descriptor flips both booleans and has no user DN. The editor must then show
        // the new values, not keep the old ones.
        editor.setDescriptor(new LDAPAccessAuthenticationServiceDescriptor("ldap.example", 389, "", null, false, true));
        LDAPAccessAuthenticationServiceDescriptor changed = (LDAPAccessAuthenticationServiceDescriptor) editor.getDescriptor();
        assertFalse(changed.getUseSsl());
        assertTrue(changed.getEmptyPasswordAllowed());
        // The empty user DN pattern is what makes the verifier refuse.
        assertFalse(DomainSettingsPanelTest.accepted(editor));
    }

    /** The account template ticked while the domain has no template: the service takes none. */
    @Test
    void templateTickedWithoutTemplatesGivesNone() {
        ServiceDescriptorEditor2 editor = editorOf(new CommonEventContext(),
                new LDAPAccessAuthenticationServiceDescriptor("ldap.example", 389, "uid=%u", null, false, false));
        // This is the first combo box found depth-first, which is the template list.
        JComboBox templates = find((Container) editor, JComboBox.class);
        // The tick box is expected to sit just before the combo box in the same row. If the layout
        // moves it, this index or the cast fails.
        Container row = templates.getParent();
        ((JCheckBox) row.getComponent(Arrays.asList(row.getComponents()).indexOf(templates) - 1)).setSelected(true);

        assertNull(((LDAPAccessAuthenticationServiceDescriptor) editor.getDescriptor()).getAccountTemplate());
    }

    /** The editor that the client's binder gives for the service. */
    private static ServiceDescriptorEditor2 editorOf(CommonEventContext context, LDAPAccessAuthenticationServiceDescriptor service) {
        // the save button's name and mnemonic are hidden strings: the test hands them its own
        context.bind(GetStringRequest.class, (GetStringRequest.Handler) request -> request.setValue("x"));
        new LdapAccessAuthenticationServiceBinder(context);
        // The lookup's result is the editor that the binder registered for this service type.
        return new ServiceLookupEvent(context, "sales", service).dispatch().getResult();
    }

    /**
     * Depth-first search in component order. It returns the first component of the type, or null
     * if there is none.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
