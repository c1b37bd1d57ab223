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
    private static final Icon icon;
    private final ClientOptions config;
    private final ClientConfiguration serverConfig;
    private final ManagerTreeItem generalNode;
    private final SecurityTreeItem portNode;
    private final ServerSettingsNode aliasesNode;
    private final StringListTreeItem keysNode;
    private final EmailTreeItem logNode;
    private final FailoverTreeItem limitsNode;
    private final AppearanceTreeItem proxyNode;
    public static boolean loopGuard;
    private static final String[] strings = new String[]{
            decode(xorEncode("")),
            decode(xorEncode("")),
    };

    public SettingsNavigationPane(EventContext eventContext, ClientOptions config, ClientConfiguration serverConfig) throws Throwable {
        super(new TextTreeItem(eventContext));
        this.config = config;
        this.serverConfig = serverConfig;
        this.generalNode = new ManagerTreeItem(eventContext, icon, (new StringResource(eventContext, strings[1])).toString(), (new StringResource(eventContext, strings[0])).toString(), true, serverConfig.getManagerConfiguration(), serverConfig.isEnabled());
        this.portNode = new SecurityTreeItem(eventContext, config.getManagerConfiguration(), config.getSecurityConfiguration());
        this.aliasesNode = new ServerSettingsNode(eventContext, KeystoreSettings.load(eventContext).getKeyPairMap().getAliases(), config.getDefaultCiphers(), config.getWebConfiguration(), config.getLoginResources(), config.getLogo());
        this.keysNode = new StringListTreeItem(eventContext, config.getDbDrivers());
        this.logNode = new EmailTreeItem(eventContext, config.getEmailConfiguration(), config.getProperties());
        this.limitsNode = new FailoverTreeItem(eventContext, config.getFailoverConfiguration());
        this.proxyNode = new AppearanceTreeItem(eventContext, serverConfig.getAppearance());
        this.populateTree();
        this.addTreeNodes();
    }

    public boolean isCorrect() {
    	return (generalNode.isCorrect() && portNode.isCorrect() && 
    			aliasesNode.isCorrect() && logNode.isServiceEnabled()
    			&&limitsNode.isServiceEnabled() );
    }

    public ClientOptions getConfig() {
        this.config.setManagerConfiguration(this.portNode.getManagerConfiguration());
        this.config.setSecurityConfiguration(this.portNode.getSecurityConfiguration());
        this.config.setWebConfiguration(this.aliasesNode.getConfiguration());
        this.config.setLoginResources(this.aliasesNode.getProperties());
        this.config.setLogo(this.aliasesNode.getLogo());
        this.config.setDbDrivers(this.keysNode.getValues());
        this.config.setEmailConfiguration(this.logNode.getConfiguration());
        this.config.setProperties(this.logNode.getProperties());
        this.config.setFailoverConfiguration(this.limitsNode.getConfiguration());
        return this.config;
    }

    public ClientConfiguration getServerConfig() {
        this.serverConfig.setManagerConfiguration(this.generalNode.getConfiguration());
        this.serverConfig.setEnabled(this.generalNode.isServiceEnabled());
        this.serverConfig.setAppearance(this.proxyNode.getAppearance());
        return this.serverConfig;
    }

    private void populateTree() {
        TextTreeItem root = (TextTreeItem)this.getRoot();
        root.setInfo(this.generalNode.toString(), this.generalNode.getTabName());
        root.setInfo(this.portNode.toString(), this.portNode.getTabName());
        root.setInfo(this.aliasesNode.toString(), this.aliasesNode.getTitle());
        root.setInfo(this.logNode.toString(), this.logNode.getTabName());
        root.setInfo(this.limitsNode.toString(), this.limitsNode.getTabName());
        root.setInfo(this.keysNode.toString(), this.keysNode.getTabName());
        root.setInfo(this.proxyNode.toString(), this.proxyNode.getTabName());
        root.refresh();
    }

    protected void addTreeNodes() {
        TextTreeItem root = (TextTreeItem)this.getRoot();
        this.addNode(root, this.generalNode);
        this.addNode(root, this.portNode);
        this.addNode(root, this.aliasesNode);
        this.addNode(root, this.logNode);
        this.addNode(root, this.limitsNode);
        this.addNode(root, this.keysNode);
        this.addNode(root, this.proxyNode);
    }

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
        icon = new ImageIcon(SettingsNavigationPane.class.getResource(decode(xorEncode(""))), "");
    }
}
