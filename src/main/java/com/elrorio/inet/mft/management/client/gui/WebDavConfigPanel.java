/*
 * A panel for editing the WebDAV part of the configuration: a logo image, a sorted list of
 * languages with a property table for the selected one, three checkboxes and a redirection URL.
 * The constructor loads the default WebDavConfiguration from the service. It then picks the
 * matching entry from the given configurations, or that default, builds and lays out the widgets,
 * and fills them through updateFields. configuration holds the state the widgets show.
 * toConfiguration builds a new configuration from the widgets, and reload stores that result back.
 * Listener and action classes reach the private helpers through the static ...Of methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.TaggedProperties.TagComparator;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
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
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class WebDavConfigPanel extends ContextPanel
{

    //region Members

    private final WebDavConfiguration defaultConfiguration;

    /**
     * The state most recently shown by updateFields. It changes only when reload copies the widget
     * state into it.
     */
    private WebDavConfiguration configuration;

    /**
     * The raw logo bytes kept beside the icon, so toConfiguration can write out the same image
     * that was loaded.
     */
    private byte[] logoBytes; 

    private final JLabel titleLabel;
    private final JLabel logoLabel; 
    private final JButton uploadButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton addLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JCheckBox appletCheckBox;
    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;

    //endregion

    //region Constants

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    //endregion

    //region Constructor

    public WebDavConfigPanel(EventContext context, Configuration[] configurations) throws Throwable
    {
        super(context);

        // The default comes from a ConfigurationLoadTask, so building the panel can throw. The
        // assertion rejects a service that returns no WebDAV configuration.
        defaultConfiguration = (WebDavConfiguration)new ConfigurationLoadTask(this.context).load().findConfiguration(WebDavConfiguration.class);
        Assert.notNull(defaultConfiguration);

        // Runs after defaultConfiguration is set, because findConfiguration falls back to it.
        configuration = findConfiguration(configurations);

        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        languageCombo.addItemListener(new CheckBoxItemListener(this));
        editLanguageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // Stays disabled until loadLanguages finds at least one language.
        editLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new SaveAction(this.context, this));
        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);
        titleLabel = new JLabel();
        logoLabel = new JLabel();
        uploadButton = new JButton(createLoadAction());
        appletCheckBox = new JCheckBox();
        showLoginInfoCheckBox = new JCheckBox();
        showAccountLinkCheckBox = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();

        // The order matters. configureTable needs the table model's columns, and updateFields
        // needs every widget to exist already.
        configureTable();
        setLabelTexts();
        layoutComponents();
        updateFields();
    }

    //endregion

    //region ContextPanel Implementation

    public WebDavConfiguration toConfiguration()
    {
        // Builds a new object rather than changing configuration, so the stored state changes only
        // through reload.
        WebDavConfiguration configuration = new WebDavConfiguration();
        configuration.setLogo(new ByteArrayShell(logoBytes));
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel().getSize()];

        // The languages are copied in combo order, which is the sorted order set by loadLanguages.
        for (int i = 0; i < languages.length; i++)
        {
            languages[i] = (TaggedProperties)languageCombo.getModel().getElementAt(i);
        }

        configuration.setLanguages(languages);
        configuration.setAppletAllowed(appletCheckBox.isSelected());
        configuration.setShowLoginInfo(showLoginInfoCheckBox.isSelected());
        configuration.setShowAccountLink(showAccountLinkCheckBox.isSelected());
        configuration.setRedirectionUrl(redirectionField.getText());

        return configuration;
    }

    public void reload()
    {
        // Takes a snapshot of the current widget state. A later updateFields would redisplay this
        // snapshot.
        configuration = toConfiguration();
    }

    public void updateFields()
    {
        setLogo(configuration.getLogoBytes());
        loadLanguages(configuration);
        appletCheckBox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        showLoginInfoCheckBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheckBox.setSelected(configuration.getShowAccountLink());
    }

    //endregion

    //region Object Implementation

    public String toString()
    {
        // Returns the panel's localized display text.
        return new StringResource(this.context, strings[9]).toString();
    }

    //endregion

    //region Private members

    private WebDavConfiguration findConfiguration(Configuration[] configurations) throws Throwable
    {
        // Picks from configurations through Algorithms.find with an Instance filter on
        // WebDavConfiguration. A null result means nothing matched, and the loaded default is used
        // in its place.
        WebDavConfiguration configuration = (WebDavConfiguration)Algorithms.find(configurations, new Instance(WebDavConfiguration.class));

        return configuration == null ? defaultConfiguration : configuration;
    }

    private void configureTable()
    {
        // Sets the client property named by strings[0] to TRUE on the table.
        languageTable.putClientProperty(strings[0], Boolean.TRUE);
        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);
        // Preferred widths of 5 and 15 make column 1 three times as wide as column 0 at the start,
        // and both columns may shrink to 5 pixels. The model needs at least two columns, or
        // getColumn(1) fails.
        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadAction()
    {
        // LoadDataAction is given the adapter bound to this panel, an image file chooser and a
        // notification, with texts taken from strings 10 to 12.
        DataHolderAdapter function = new DataHolderAdapter(this);
        Notification notification = new Notification(context, strings[10], strings[11], 0);
        return new LoadDataAction(context, strings[12], function, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser()
    {
        // The chooser's title is localized from strings[8].
        return new ImageFileChooser(new StringResource(context, strings[8]).toString());
    }

    private void setLabelTexts()
    {
        languagesLabel.setText(new StringResource(context, strings[18]).toString());
        titleLabel.setText(new StringResource(context, strings[15]).toString());
        appletCheckBox.setText(new StringResource(context, strings[17]).toString());
        showLoginInfoCheckBox.setText(new StringResource(context, strings[13]).toString());
        showAccountLinkCheckBox.setText(new StringResource(context, strings[14]).toString());
        redirectionLabel.setText(new StringResource(context, strings[16]).toString());
    }

    private void layoutComponents()
    {
        // The MigLayout gets no layout constraints. Its column and row constraints come from
        // strings[4] and strings[1].
        MigLayout layout = new MigLayout("", strings[4], strings[1]);
        setLayout(layout);

        // MigLayout places components in the order they are added, and the constraint strings on
        // some of them control spanning and wrapping. Reordering these calls changes the grid.
        add(titleLabel);
        JScrollPane pane = new JScrollPane(logoLabel);
        // The logo sits in a 150 by 70 scroll pane, so a large image scrolls instead of enlarging
        // the layout.
        pane.setPreferredSize(new Dimension(150, 70));
        add(pane);
        add(uploadButton, strings[5]);
        add(redirectionLabel);
        add(redirectionField, strings[7]);
        add(languagesLabel);
        add(languageCombo, strings[2]);
        add(editLanguageButton, strings[2]);
        add(addLanguageButton, strings[5]);
        add(new JScrollPane(languageTable), strings[6]);
        add(appletCheckBox, strings[3]);
        add(showLoginInfoCheckBox, strings[3]);
        add(showAccountLinkCheckBox, strings[3]);
    }

    private void loadLanguages(WebDavConfiguration config)
    {
        // The array is cloned, so sorting leaves the order of the configuration's own array
        // unchanged. The clone is shallow, and the TaggedProperties elements are shared.
        TaggedProperties[] languages = config.getLanguages().clone();
        Arrays.sort(languages, new TagComparator());
        // A DefaultComboBoxModel built from a non-empty array selects its first element.
        // updateLanguageSelection then shows the first language in sorted order.
        DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
        languageCombo.setModel(model);
        updateLanguageSelection();
        // With no languages, the edit button is disabled and the table keeps whatever properties
        // it had before.
        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void updateLanguageSelection()
    {
        TaggedProperties properties = (TaggedProperties)languageCombo.getSelectedItem();

        // No selection leaves the table model unchanged instead of clearing it.
        if (properties != null)
        {
            languageTableModel.setProperties(properties);
        }
    }

    private void setLogo(byte[] logoBytes)
    {
        // Any text on the logo label is cleared, and the bytes are stored so that toConfiguration
        // saves the image now shown.
        logoLabel.setIcon(new ImageIcon(logoBytes));
        logoLabel.setText("");
        this.logoBytes = logoBytes;
    }

    //endregion

    //region Helper access

    // Entry points for the listener and action classes working on this panel
    static void setLogoOf(WebDavConfigPanel panel, byte[] logoBytes)
    {
        panel.setLogo(logoBytes);
    }

    static void updateLanguageSelectionOf(WebDavConfigPanel panel)
    {
        panel.updateLanguageSelection();
    }

    static WebDavConfiguration defaultConfigurationOf(WebDavConfigPanel panel)
    {
        return panel.defaultConfiguration;
    }

    /**
     * Lets a caller load languages from another configuration, such as the default, without
     * replacing configuration.
     */
    static void loadLanguagesOf(WebDavConfigPanel panel, WebDavConfiguration configuration)
    {
        panel.loadLanguages(configuration);
    }

    //endregion

    //region String decoding

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        // A one-character string has its character XORed with 0x75. Other lengths pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x75;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // The keys by index modulo 5 are 16, 111, 22, 57, 117. Index 5 gives 5 % 5 = 0 and
            // wraps back to 16.
            switch (i % 5)
            {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 117;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        // The char array is changed in place, and intern makes equal results share one instance.
        return new String(chars).intern();
    }

    //endregion

}
