/*
 * Edits the HTTP interface settings: connection timeout, logo image, redirection URL, per-language
 * property tables, display check boxes and an optional auto-logout timeout. The constructor loads
 * a default configuration through ConfigurationLoadTask. It takes the HttpConfiguration from the
 * passed array, or the default if there is none, and copies it into the controls with
 * populateControls. buildConfiguration goes the other way and assembles a new HttpConfiguration
 * from the controls; updateConfiguration stores that result as the current one. The spinners hold
 * minutes and seconds, while the configuration holds milliseconds, so both directions convert.
 * Static helpers give other package classes access to the private logo, language-table and
 * default-configuration handling.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class  HttpConfigurationPanel extends ContextPanel {
    
    /**
     * Loaded once in the constructor and required to be non-null. It serves as the fallback in
     * findConfiguration and is exposed through getDefaultConfiguration.
     */
    private final HttpConfiguration defaultConfiguration;
    /**
     * The configuration shown by populateControls. updateConfiguration replaces it.
     */
    private HttpConfiguration configuration;
    /**
     * The logo bytes last passed to setLogo, written into each built configuration.
     */
    private byte[] logoBytes;
    
    private final JLabel logoLabelTitle;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;
    private final JLabel languageLabel;
    private final JComboBox languageCombo;
    private final JButton languageButton;
    private final JButton manageButton;
    private final PropertiesTableModel tableModel;
    private final JTable table;
    private final JCheckBox autoLogoutCheckBox;
    private final IntegerSpinner autoLogoutMinutesSpinner;
    private final JLabel autoLogoutLabel;
    private final IntegerSpinner autoLogoutCancelSpinner;
    private final JLabel cancelLabel;
    private final JCheckBox showShortcutsCheckBox;
    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JCheckBox showTransferTypeCheckBox;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;
    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;
    
    /**
     * Resource keys and MigLayout constraint strings, read by index throughout the class.
     */
    private static final String[] resources = new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };


    public HttpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        int guard = ServiceEvent.count;
        // The loaded object must contain an HttpConfiguration. A result of another type fails the
        // cast, and a missing one fails the assertion below.
        defaultConfiguration = (HttpConfiguration) new ConfigurationLoadTask(this.context).load().findConfiguration(HttpConfiguration.class);
        Assert.notNull(defaultConfiguration);
        configuration = findConfiguration(configurations);

        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        languageCombo.addItemListener(new LanguageSelectionListener(this));
        languageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // Stays disabled until loadLanguages finds at least one language.
        languageButton.setEnabled(false);
        manageButton = new JButton(new RefreshAction(this.context, this));
        tableModel = new PropertiesTableModel(this.context);
        table = new JTable(tableModel);

        logoLabelTitle = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());
        autoLogoutCheckBox = new JCheckBox();
        // Minutes from 1 to 60 in steps of 1. Cancel seconds from 10 to 60 in steps of 10. The
        // connection timeout below is in seconds, from 1 to 1000.
        autoLogoutMinutesSpinner = new IntegerSpinner(1L, 60L, 1L);
        autoLogoutLabel = new JLabel();
        autoLogoutCancelSpinner = new IntegerSpinner(10L, 60L, 10L);
        cancelLabel = new JLabel();
        showShortcutsCheckBox = new JCheckBox();
        showLoginInfoCheckBox = new JCheckBox();
        showAccountLinkCheckBox = new JCheckBox();
        showTransferTypeCheckBox = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();
        connectionTimeoutLabel = new JLabel();
        connectionTimeoutSpinner = new IntegerSpinner(1L, 1000L);

        // configureTable needs the table. layoutComponents adds every control. populateControls
        // runs last, so values land on components that are already laid out.
        configureTable();
        setLabels();
        layoutComponents();
        populateControls();
        if (Event.counter != 0) {
            guard++;
            ServiceEvent.count = guard;
        }
    }

    public HttpConfiguration buildConfiguration() {
        // Builds a fresh object and leaves the configuration field untouched until
        // updateConfiguration assigns it.
        HttpConfiguration configuration = new HttpConfiguration();
        // Wraps the byte array the panel currently holds.
        configuration.setLogo(new ByteArrayShell(logoBytes));
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel().getSize()];
        int i = 0;
        while (i < languages.length) {
            // Copies the combo model elements in model order, which is the tag order set by
            // loadLanguages.
            languages[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
            i++;
            if (ServiceEvent.count != 0)
                break;
        }
        configuration.setLanguages(languages);
        // The timeout is set only when the check box is selected; otherwise it is left unset. For
        // example, 5 minutes and 30 seconds give 300000 ms and 30000 ms.
        if (autoLogoutCheckBox.isSelected()) {
            AutoLogoutTimeout timeout = new AutoLogoutTimeout(
                    autoLogoutMinutesSpinner.getLongValue() * 60 * 1000,
                    autoLogoutCancelSpinner.getLongValue() * 1000
            );
            configuration.setAutoLogoutTimeout(timeout);
        }
        configuration.setShowButtonsShortcuts(showShortcutsCheckBox.isSelected());
        configuration.setShowLoginInfo(showLoginInfoCheckBox.isSelected());
        configuration.setShowAccountLink(showAccountLinkCheckBox.isSelected());
        configuration.setRedirectionUrl(redirectionField.getText());
        // Converts seconds to milliseconds: 30 becomes 30000.
        configuration.setConnectionTimeout(connectionTimeoutSpinner.getLongValue() * 1000);
        configuration.setShowTransferType(showTransferTypeCheckBox.isSelected());
        return configuration;
    }

    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    public void populateControls() {
        setLogo(configuration.getLogoBytes());
        loadLanguages(configuration);
        final AutoLogoutTimeout autoLogoutTimeout = configuration.getAutoLogoutTimeout();
        // A null timeout means auto-logout is off, so the check box is cleared.
        if (autoLogoutTimeout != null) {
            autoLogoutCheckBox.setSelected(true);
            // Integer division truncates: 90000 ms shows as 1 minute, and building again stores
            // 60000.
            autoLogoutMinutesSpinner.setLongValue(autoLogoutTimeout.getValue() / 60000);
            autoLogoutCancelSpinner.setLongValue(autoLogoutTimeout.getCancelTimeout() / 1000);
            if (ServiceEvent.count != 0)
                autoLogoutCheckBox.setSelected(false);
        } else {
            autoLogoutCheckBox.setSelected(false);
        }
        showShortcutsCheckBox.setSelected(configuration.getShowButtonsShortcuts());
        showLoginInfoCheckBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheckBox.setSelected(configuration.getShowAccountLink());
        redirectionField.setText(configuration.getRedirectionUrl());
        // Converts milliseconds to seconds, dropping the remainder: 45500 ms shows as 45.
        connectionTimeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 1000);
        showTransferTypeCheckBox.setSelected(configuration.getShowTransferType());
    }

    @Override
    public  String toString() {
        // The tab title is localized through StringResource.
        return new StringResource(context, resources[8]).toString();
    }

    private HttpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Picks the element that is an HttpConfiguration instance. If none is found, the default
        // is used.
        HttpConfiguration configuration = (HttpConfiguration) Algorithms.find(configurations, new Instance(HttpConfiguration.class));
        if (configuration == null) {
            configuration = defaultConfiguration;
        }
        return configuration;
    }

    private void configureTable() {
        table.putClientProperty(resources[9], Boolean.TRUE);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Sets widths for columns 0 and 1, so the table model must supply at least two columns.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadLogoAction() {
        // The load action stores the chosen file's bytes through a ByteDataHolder for this panel,
        // picks files with an image chooser, and carries a notification built from resource
        // entries.
        return new LoadDataAction(context,
                resources[12],
                new ByteDataHolder(this),
                createLogoFileChooser(),
                new Notification(context, resources[11], resources[10], 0));
    }

    private JFileChooser createLogoFileChooser() {
        return new ImageFileChooser(new StringResource(context, resources[13]).toString());
    }

    private void setLabels() {
        languageLabel.setText(new StringResource(context , resources[23]).toString());
        logoLabelTitle.setText(new StringResource(context , resources[14]).toString());
        autoLogoutCheckBox.setText(new StringResource(context , resources[19]).toString());
        autoLogoutLabel.setText(new StringResource(context , resources[17]).toString());
        cancelLabel.setText(new StringResource(context , resources[15]).toString());
        showShortcutsCheckBox.setText(new StringResource(context , resources[16]).toString());
        showLoginInfoCheckBox.setText(new StringResource(context , resources[22]).toString());
        showAccountLinkCheckBox.setText(new StringResource(context , resources[20]).toString());
        showTransferTypeCheckBox.setText(new StringResource(context, resources[18]).toString());
        redirectionLabel.setText(new StringResource(context , resources[21]).toString());
        connectionTimeoutLabel.setText(new StringResource(context, resources[24]).toString());
    }

    private void layoutComponents() {
        new EnablingController(autoLogoutCheckBox, autoLogoutMinutesSpinner, autoLogoutCancelSpinner);
        // MigLayout layout and row constraints come from resources. Components are added in row
        // order, and the per-component constraint strings decide wrapping and spanning.
        setLayout(new MigLayout("", resources[7], resources[2]));

        add(connectionTimeoutLabel);
        add(connectionTimeoutSpinner, resources[5]);

        add(logoLabelTitle);
        final JScrollPane pane = new JScrollPane(logoPreview);
        pane.setPreferredSize(new Dimension(150, 70));
        add(pane);
        add(loadLogoButton, resources[5]);

        add(redirectionLabel);
        add(redirectionField, resources[6]);

        add(languageLabel);
        add(languageCombo, resources[1]);
        add(languageButton, resources[1]);
        add(manageButton, resources[5]);
        add(new JScrollPane(table), resources[4]);

        add(showShortcutsCheckBox, resources[0]);
        add(showLoginInfoCheckBox, resources[0]);
        add(showAccountLinkCheckBox, resources[0]);
        add(showTransferTypeCheckBox, resources[0]);

        add(autoLogoutCheckBox, resources[3]);
        add(autoLogoutMinutesSpinner);
        add(autoLogoutLabel);
        add(autoLogoutCancelSpinner);
        add(cancelLabel, resources[5]);
    }

    private void loadLanguages(HttpConfiguration configuration) {
        // Sorts a clone, so the configuration's own array keeps its order.
        TaggedProperties[] languages = configuration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element. An empty
        // array leaves the selection null.
        DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
        languageCombo.setModel(model);
        refreshLanguageTable();
        languageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void refreshLanguageTable() {
        // Null when there are no languages, and in that case the table keeps its previous
        // properties.
        TaggedProperties properties = (TaggedProperties) languageCombo.getSelectedItem();
        if (properties != null)
            tableModel.setProperties(properties);
    }

    private void setLogo(byte[] image) {
        logoPreview.setIcon(new ImageIcon(image));
        // Clears any text so only the image shows.
        logoPreview.setText("");
        logoBytes = image;
    }

    /**
     * Package-level entry point for replacing the logo, which updates both the preview and
     * logoBytes.
     */
    static void applyLogo(HttpConfigurationPanel panel, byte[] image) {
        panel.setLogo(image);
    }

    static void refreshLanguages(HttpConfigurationPanel panel) {
        panel.refreshLanguageTable();
    }

    static HttpConfiguration getDefaultConfiguration(HttpConfigurationPanel panel) {
        return panel.defaultConfiguration;
    }

    /**
     * Reloads only the language list and table from the given configuration; the other controls
     * are not changed.
     */
    static void applyConfiguration(HttpConfigurationPanel panel, HttpConfiguration configuration) {
        panel.loadLanguages(configuration);
    }

    /**
     * Only a one-character string is XORed with a constant; other lengths are returned unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // decodes an XOR-encoded string
    private static String unscramble(char[] store) {
        // XORs in place with five keys cycling by index modulo 5, then interns the string.
        for (int i = 0; i < store.length; i++) {
            store[i] ^= (((i % 5) == 0) ? 49 :
                         ((i % 5) == 1) ? 103 :
                         ((i % 5) == 2) ? 42 :
                         ((i % 5) == 3) ? 46 : 5);
        }
        return new String(store).intern();
    }
} // class
