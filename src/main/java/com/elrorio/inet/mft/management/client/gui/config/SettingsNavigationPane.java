/*
 * Builds one settings node per configuration area, registers the nodes under a text root, and
 * writes their edited values back on request. The general and appearance nodes read from the
 * server-side ClientConfiguration; every other node reads from ClientOptions. The constructor
 * creates all nodes first. populateTree then gives the root each node's text and tab name, and
 * addTreeNodes attaches the nodes in the same order. getConfig and getServerConfig copy node
 * values into the objects given to the constructor, and isCorrect combines the nodes' checks for
 * the Verifiable interface.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ClientConfiguration;
import com.elrorio.inet.mft.management.client.gui.ClientOptions;
import com.elrorio.inet.mft.management.client.gui.KeystoreSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class SettingsNavigationPane extends TreeNavigationPane implements Verifiable {
    /**
     * Assigned in the static block at the end of the class, which runs after the strings array is
     * initialized. Every instance passes it to its general node.
     */
    private static final Icon icon;
    private final ClientOptions config;
    private final ClientConfiguration serverConfig;
    private final ManagerTreeItem generalNode;
    private final SecurityTreeItem securityNode;
    private final WebSettingsNode webNode;
    private final StringListTreeItem dbDriversNode;
    private final EmailTreeItem emailNode;
    private final FailoverTreeItem failoverNode;
    private final AppearanceTreeItem appearanceNode;
    public static boolean loopGuard;
    private static final String[] strings = new String[]{
            decode(xorEncode("")),
            decode(xorEncode("")),
    };

    /**
     * Throwable is declared, so callers must handle any failure while keystore aliases are loaded
     * or a node is built.
     */
    public SettingsNavigationPane(EventContext eventContext, ClientOptions config, ClientConfiguration serverConfig) throws Throwable {
        super(new TextTreeItem(eventContext));
        this.config = config;
        this.serverConfig = serverConfig;
        this.generalNode = new ManagerTreeItem(eventContext, icon, (new StringResource(eventContext, strings[1])).toString(), (new StringResource(eventContext, strings[0])).toString(), true, serverConfig.getManagerConfiguration(), serverConfig.isPasswordKept());
        this.securityNode = new SecurityTreeItem(eventContext, config.getManagerConfiguration(), config.getSecurityConfiguration());
        // The web node gets the key pair aliases from the keystore settings loaded for this
        // context, along with the cipher, web, login resource and logo values.
        this.webNode = new WebSettingsNode(eventContext, KeystoreSettings.load(eventContext).getKeyPairMap().getAliases(), config.getDefaultCiphers(), config.getWebConfiguration(), config.getLoginResources(), config.getLogo());
        this.dbDriversNode = new StringListTreeItem(eventContext, config.getDbDrivers());
        this.emailNode = new EmailTreeItem(eventContext, config.getEmailConfiguration(), config.getProperties());
        this.failoverNode = new FailoverTreeItem(eventContext, config.getFailoverConfiguration());
        this.appearanceNode = new AppearanceTreeItem(eventContext, serverConfig.getAppearance());
        // Both steps read every node field, so they run only after all seven nodes exist.
        this.populateTree();
        this.addTreeNodes();
    }

    /**
     * The general, security and web nodes must pass their own checks, and the email and failover
     * nodes must report their service enabled. && stops at the first false.
     */
    public boolean isCorrect() {
    	return (generalNode.isCorrect() && securityNode.isCorrect() && 
    			webNode.isCorrect() && emailNode.isServiceEnabled()
    			&&failoverNode.isServiceEnabled() );
    }

    /**
     * Mutates and returns the ClientOptions instance given to the constructor. The security node
     * supplies both the manager and security configuration, and the email node supplies both the
     * email configuration and the properties.
     */
    public ClientOptions getConfig() {
        this.config.setManagerConfiguration(this.securityNode.getManagerConfiguration());
        this.config.setSecurityConfiguration(this.securityNode.getSecurityConfiguration());
        this.config.setWebConfiguration(this.webNode.getConfiguration());
        this.config.setLoginResources(this.webNode.getLoginResources());
        this.config.setLogo(this.webNode.getLogo());
        this.config.setDbDrivers(this.dbDriversNode.getValues());
        this.config.setEmailConfiguration(this.emailNode.getConfiguration());
        this.config.setProperties(this.emailNode.getProperties());
        this.config.setFailoverConfiguration(this.failoverNode.getConfiguration());
        return this.config;
    }

    public ClientConfiguration getServerConfig() {
        this.serverConfig.setManagerConfiguration(this.generalNode.getConfiguration());
        // The general node's service flag becomes the password-kept setting, matching the
        // isPasswordKept value passed in at construction.
        this.serverConfig.setPasswordKept(this.generalNode.isServiceEnabled());
        this.serverConfig.setAppearance(this.appearanceNode.getAppearance());
        return this.serverConfig;
    }

    /**
     * Each root entry is keyed by a node's toString. The web node supplies getTitle where the
     * others supply getTabName, and refresh runs once after all seven entries are set.
     */
    private void populateTree() {
        TextTreeItem root = (TextTreeItem)this.getRoot();
        root.setInfo(this.generalNode.toString(), this.generalNode.getTabName());
        root.setInfo(this.securityNode.toString(), this.securityNode.getTabName());
        root.setInfo(this.webNode.toString(), this.webNode.getTitle());
        root.setInfo(this.emailNode.toString(), this.emailNode.getTabName());
        root.setInfo(this.failoverNode.toString(), this.failoverNode.getTabName());
        root.setInfo(this.dbDriversNode.toString(), this.dbDriversNode.getTabName());
        root.setInfo(this.appearanceNode.toString(), this.appearanceNode.getTabName());
        root.refresh();
    }

    /**
     * This order sets the order of the nodes in the tree and matches populateTree.
     */
    protected void addTreeNodes() {
        TextTreeItem root = (TextTreeItem)this.getRoot();
        this.addNode(root, this.generalNode);
        this.addNode(root, this.securityNode);
        this.addNode(root, this.webNode);
        this.addNode(root, this.emailNode);
        this.addNode(root, this.failoverNode);
        this.addNode(root, this.dbDriversNode);
        this.addNode(root, this.appearanceNode);
    }

    /**
     * A one-character input is XORed with 20 before decode runs; other lengths pass through.
     */
    private static char[] xorEncode(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 20;
        }

        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(char[] buffer) {
        int n = buffer.length;

        for(int i = 0; n > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 20;
            }

            buffer[i] = (char)(buffer[i] ^ (char)key);
        }

        return (new String(buffer)).intern();
    }

    static {
        // getResource resolves the path relative to this class's package unless the path starts
        // with a slash.
        icon = new ImageIcon(SettingsNavigationPane.class.getResource(decode(xorEncode(""))), "");
    }
}
