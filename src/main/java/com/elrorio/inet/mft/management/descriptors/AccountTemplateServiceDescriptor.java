/*
 * Stores an array of account templates, which can be read and replaced through getTemplates and
 * setTemplates. At class load the literal table is built first and DEFAULT_TEMPLATE second,
 * because createDefaultTemplate reads literals. The no-argument constructor builds its own fresh
 * default template instead of sharing DEFAULT_TEMPLATE. Changing that instance's template
 * therefore leaves the public constant untouched.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.managedtransfer.TemplateReceiver;
import com.elrorio.inet.managedtransfer.TemplateSource;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor, TemplateSource, TemplateReceiver {
    
    /**
     * Assigned at the end of the static block, after literals is set.
     */
    public final static AccountTemplate DEFAULT_TEMPLATE;
    private AccountTemplate[] templates;
    private static final String[] literals;
    static {
        String[] values = {"",
                           "",
                           ""};

                        
        // Converts each literal in place before the array is published.
        for (int i = 0; i < values.length; ++i) {
            char[] keys = toKeyChars(values[i]);

            values[i] = decrypt(keys);
        }

        literals = values;
        // Must follow the assignment to literals. Before it, literals is still null, and
        // createDefaultTemplate would throw NullPointerException on literals[0].
        DEFAULT_TEMPLATE = createDefaultTemplate();
    }

    /**
     * Passes entry 0 to the single VirtualLocalFileDescriptor, along with default
     * AccessPermissions, and passes entry 1 as the template's first argument. The template is then
     * enabled, with email file transfer and password changing allowed.
     */
    private static AccountTemplate createDefaultTemplate() {
        String string = literals[0];
        AccountTemplate defaultTemplate = new AccountTemplate(literals[1], new VirtualFileDescriptor[] {
                new VirtualLocalFileDescriptor("", new AccessPermissions(), string, true) });
        defaultTemplate.setEnabled(true);
        defaultTemplate.setEmailFileTransferAllowed(true);
        defaultTemplate.setPasswordChangingAllowed(true);
        return defaultTemplate;
    }

    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        // Every call makes a new template object, so no two instances built this way share one.
        this(new AccountTemplate[] { createDefaultTemplate() });
    }

    public AccountTemplate[] getTemplates() {
        // Returns the stored array itself, so changing its elements changes this descriptor.
        return templates;
    }

    public void setTemplates(AccountTemplate[] templateList) {
        // Stores the reference as given; null is accepted and later returned by getTemplates.
        this.templates = templateList;
    }

    public String toString() {
        // Entry 2 of the literal table.
        return literals[2];
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        
        if (keys.length == 1) {
            keys[0] ^= 0x3b;
        }

        return keys;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 59;
            }

            // For index 4, 4 % 5 falls to the default branch, so key 59 is used.
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
