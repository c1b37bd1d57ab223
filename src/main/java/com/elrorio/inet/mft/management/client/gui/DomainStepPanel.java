/*
 * A form step that wraps a DomainSettingsPanel under a titled note, and every accessor casts
 * contentPanel to that type and delegates to it. One constructor builds a settings panel for a new
 * domain, and the other fills it from an existing DomainDescriptor. Both constructors add the same
 * title and subtitle labels.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainStepPanel extends FormPanel {

    private static final String title;
    private static final String subtitle = decodeString(toCharBuffer(""));

    public DomainStepPanel(EventContext eventContext) {
        super(eventContext, new DomainSettingsPanel(eventContext, true));
        notePanel.addContentLabel(new StringResource(context, title).toString(), new StringResource(context, subtitle).toString());
    }

    public DomainStepPanel(EventContext eventContext, DomainDescriptor descriptor) {
        super(eventContext, new DomainSettingsPanel(eventContext, descriptor));
        notePanel.addContentLabel(new StringResource(context, title).toString(), new StringResource(context, subtitle).toString());
    }

    /**
     * This cast holds because both constructors pass a DomainSettingsPanel to the superclass.
     */
    public String getDomainName() {
        return ((DomainSettingsPanel)contentPanel).getDomainName();
    }

    public void setDomainName(String domainName) {
        ((DomainSettingsPanel)contentPanel).setDomainName(domainName);
    }

    public String getDescription() {
        return ((DomainSettingsPanel)contentPanel).getDescription();
    }

    public void setDescription(String description) {
        ((DomainSettingsPanel)contentPanel).setDescription(description);
    }

    public DomainDescriptor getDomainDescriptor() {
        return ((DomainSettingsPanel)contentPanel).getDomain();
    }

    public boolean isCorrect() {
        return ((DomainSettingsPanel)contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }

    static {
        // title is set here and subtitle by its field initializer; both run at class
        // initialization, before either constructor reads them.
        title = decodeString(toCharBuffer(""));
    }

    /**
     * Only a one-character input gets this extra XOR; toCharArray returns a fresh array, so the
     * argument is not changed.
     */
    private static char[] toCharBuffer(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char)(a[0] ^ 81);
        }
        return a;
    }

    /**
     * XORs each character with a key chosen by its index modulo five, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            a[i] = (char)(a[i] ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 32 : i % 5 == 2 ? 82 : i % 5 == 3 ? 35 : 81));
        }
        return new String(a).intern();
    }
}
