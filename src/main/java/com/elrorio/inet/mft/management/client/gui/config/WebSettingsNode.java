/*
 * Puts a web configuration panel and a login-resources panel into two tabs and acts as a tree item
 * with a shared icon, a title and a text. The getters pass each panel's data through, and
 * isCorrect checks only the web panel. The tabs are added before the given web configuration is
 * applied.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebSettingsNode extends TabbedContainerPanel implements Verifiable, TreeItem {

    private final static Icon icon;

    private static final String[] strings;

    private final WebConfigPanel webPanel;
    private final TaggedPropertiesPanel loginResourcesPanel;

    static {
        // The icon is loaded once from a path relative to this class and is shared by every
        // instance.
        icon = new ImageIcon(WebSettingsNode.class.getResource(decodeString(encodeChars(""))), "");
        strings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars(""))};
    }

    public WebSettingsNode(EventContext context, String[] enabledPrivateKeyAliases, String[] defaultCiphers, WebConfiguration webConfiguration, TaggedProperties[] loginResources, byte[] logo) {
        super(context);
        this.webPanel = new WebConfigPanel(context, enabledPrivateKeyAliases, defaultCiphers);
        this.loginResourcesPanel = new TaggedPropertiesPanel(this.context, loginResources, logo);
        addTabs();
        this.webPanel.setConfiguration(webConfiguration);
    }

    public WebConfiguration getConfiguration() {
        return webPanel.getConfiguration();
    }

    public TaggedProperties[] getLoginResources() {
        return loginResourcesPanel.getProfiles();
    }

    public byte[] getLogo() {
        return loginResourcesPanel.getImageData();
    }

    //== TreeItem
    public String getText() {
        // The tree text is the same resource text that toString returns.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    public boolean isCorrect() {
        // Only the web settings are verified; the login resources and the logo are not checked
        // here.
        return webPanel.isCorrect();
    }

    private void addTabs() {
        tabbedPane.addTab(webPanel.toString(), webPanel);
        tabbedPane.addTab(loginResourcesPanel.toString(), loginResourcesPanel);
    }

    private static char[] encodeChars(final String string) {
        final char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 23;
        }
        return result;
    }

    /**
     * XORs each character with a key chosen by x modulo 5; for example, x = 4 selects 23, the same
     * value encodeChars applies on its own to one-character inputs. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int x = 0, l = chars.length; x < l; x++) {
            chars[x] ^= x % 5 == 0 ? 6 : x % 5 == 1 ? 72 : x % 5 == 2 ? 38 : x % 5 == 3 ? 37 : 23;
        }
        return new String(chars).intern();
    }
}
