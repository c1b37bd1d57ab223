/*
 * Builds a Swing panel that lets the user pick one of several phone service providers from a combo
 * box and shows that provider's component as a card. Providers are kept in a map keyed by name. A
 * combo change goes through ServiceSelectionListener to the SelectionHandler, which calls back
 * into selectService, and the two buttons likewise hand off to the handler. The panel implements
 * SelectionView, so the handler reads and writes the current descriptor and selected key through
 * it. Layout is finished before the handler applies the initial descriptor, so the combo items and
 * cards already exist when it selects a service.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.managedtransfer.ServiceProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Event;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class PhoneServicePanel extends JPanel
  implements SelectionView
{
  /**
   * Receives every user action from the panel; it is set once and not replaced.
   */
  private final SelectionHandler selectionHandler;
  /**
   * Built from the provider names and the providers in the same order, so the n-th name keys the
   * n-th provider; getServices and the primary button both read it.
   */
  private final Map<String, ServiceProvider> servicesByName;
  private final Resources resources;
  private final JLabel nameLabel;
  private final JComboBox serviceCombo;
  private final CardPanel cardPanel;
  private final JButton primaryButton;
  private final JButton secondaryButton;
  /**
   * Written only through setDescriptor, which the handler calls. It is null until applyDescriptor
   * runs at the end of the constructor.
   */
  private ServiceDescriptor descriptor;
  /**
   * Name of the provider the handler last chose; it stays null until a provider supports the
   * descriptor or the primary button applies one.
   */
  private String selectedKey;
  public static int counter;
  /**
   * Resource bundle name, layout constraints and resource keys; each entry passes through xorChars
   * and then xorString once, when the class is initialised.
   */
  private static final String[] strings = {xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")), xorString(xorChars("")),
          xorString(xorChars("")), xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")),
          xorString(xorChars("")), xorString(xorChars(""))};

  public PhoneServicePanel(SelectionHandler selectionHandler, ServiceDescriptor descriptor, ServiceProvider... services)
  {
    int localCounter = counter;
    Assert.notNull(selectionHandler);
    this.selectionHandler = selectionHandler;

    this.servicesByName = CollectionTools.map(Algorithms.copy(TransformIterator.iterator(services, new NameFunction())), CollectionTools.list(services));

    // Created before initLayout, because applyLabels reads every label and mnemonic from it.
    resources = new Resources(strings[11]);
    nameLabel = new JLabel();
    serviceCombo = new JComboBox();
    cardPanel = new CardPanel();
    primaryButton = new JButton();
    secondaryButton = new JButton();

    // Must come before applyDescriptor, since the handler may call selectService, which needs the
    // combo items and cards already added.
    initLayout();
    selectionHandler.applyDescriptor(this, descriptor);
    // shared static flags: a set panel counter bumps the event flag
    if (localCounter != 0) {
      int eventCounter = Event.counter;
      eventCounter++;
      Event.counter = eventCounter;
    }
  }

  public ServiceProvider[] getServices() {
    Collection<ServiceProvider> providers = servicesByName.values();
    // Order follows the map's value iteration, which may differ from the alphabetical order shown
    // in the combo.
    return (ServiceProvider[])providers.toArray(new ServiceProvider[providers.size()]);
  }

  public void selectService(String name) {
    // Selecting the item fires ServiceSelectionListener, which routes back here through the
    // handler. On that second pass the item is already selected, so Swing fires no further event
    // and the loop stops. A name not in this non-editable combo is ignored.
    serviceCombo.setSelectedItem(name);
    cardPanel.show(name);
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(ServiceDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public String getSelectedKey() {
    return selectedKey;
  }

  public void setSelectedKey(String selectedKey) {
    this.selectedKey = selectedKey;
  }

  private void initLayout() {
    setLayout(new BorderLayout(0, 0));
    add(createSelectorPanel(), strings[13]);
    add(createCardPanel(), strings[3]);
    add(createButtonPanel(), strings[12]);
    setBorder(UITools.createRecommendedBorder());
    // Runs after the sub-panels are built, because it sets text on the label and buttons added
    // there.
    applyLabels();
    // The item listener is already attached, so adding the first name to the empty combo selects
    // it and fires a selection while the panel is being constructed.
    populateCards();
  }

  private JComponent createSelectorPanel() {
    // Non-editable, so only names added by populateCards can ever be selected.
    serviceCombo.setEditable(false);
    serviceCombo.addItemListener(new ServiceSelectionListener(this));

    JPanel selectorPanel = new JPanel(new MigLayout("", strings[4], strings[5]));
    selectorPanel.add(nameLabel);
    selectorPanel.add(serviceCombo);

    return selectorPanel;
  }

  private JComponent createCardPanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    // The card panel sits in a scroll pane so a large provider component can scroll, and the
    // 12-pixel empty bottom border keeps it apart from the buttons.
    panel.add(new JScrollPane(cardPanel), strings[3]);
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

    return panel;
  }

  private JComponent createButtonPanel() {
    primaryButton.addActionListener(new PrimaryButtonListener(this));
    secondaryButton.addActionListener(new SecondaryButtonListener(this));

    JPanel buttonPanel = new JPanel(new MigLayout(strings[0], strings[1], ""));
    buttonPanel.add(primaryButton, strings[2]);
    buttonPanel.add(secondaryButton);

    return buttonPanel;
  }

  private void fireSelection() {
    // The handler receives the combo's current name and calls selectService with it.
    selectionHandler.applyName(this, serviceCombo.getSelectedItem().toString());
  }

  private void firePrimary() {
    // The combo holds only names taken from these same providers, so the lookup returns the
    // provider whose card is showing.
    selectionHandler.applyService(this, servicesByName.get(serviceCombo.getSelectedItem().toString()));
  }

  private void fireSecondary() {
    // Asks the handler to match the stored descriptor again, which moves the combo and card back
    // to a provider that supports it.
    selectionHandler.applyCurrent(this);
  }

  private void populateCards() {
    int localCounter = counter;
    // Sorts a copy, so the map keeps its order while the combo and cards appear alphabetically;
    // for example, "Beta" and "Alpha" are added as Alpha, then Beta.
    List<ServiceProvider> sortedServices = new ArrayList(servicesByName.values());
    Collections.sort(sortedServices, new NameComparator());

    for (ServiceProvider provider : sortedServices) {
      // Providers without a component are skipped, so they still appear in getServices but have no
      // combo entry or card.
      if ((provider instanceof PhoneCardPanelProvider)) {
        PhoneCardPanelProvider panelProvider = (PhoneCardPanelProvider)provider;
        serviceCombo.addItem(provider.getName());
        // The card is registered under the same name string that goes into the combo, so
        // selectService can show it by name.
        cardPanel.add(panelProvider.getComponent(), provider.getName());
      }
      if (localCounter != 0) {
        break;
      }
    }
  }

  private void applyLabels()
  {
    nameLabel.setText(resources.getString(strings[6]));
    primaryButton.setText(resources.getString(strings[7]));
    primaryButton.setMnemonic(resources.getChar(strings[9]));
    secondaryButton.setText(resources.getString(strings[8]));
    secondaryButton.setMnemonic(resources.getChar(strings[10]));

    // Called after the text is set, because each button's width depends on its label.
    UITools.makeSameWidth(primaryButton, secondaryButton);
  }

  /**
   * Static entry points let the package-level listener classes reach the private fire methods.
   */
  static void handleSelectionChanged(PhoneServicePanel formOwner) {
    formOwner.fireSelection();
  }

  static void handlePrimaryClicked(PhoneServicePanel formOwner) {
    formOwner.firePrimary();
  }

  static void handleSecondaryClicked(PhoneServicePanel formOwner) {
    formOwner.fireSecondary();
  }

  // first stage of decoding the string table
  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    // A one-character input has that character XORed with 0x17; any other length, including zero,
    // is returned unchanged as its char array.
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x17);
    return chars;
  }

  // second stage: xor with a five-value repeating key
  private static String xorString(char[] chars) {
    int limit = chars.length;
    // Character i is XORed with a key chosen by i % 5: index 7 gives 7 % 5 = 2 and uses '{', and
    // index 4 uses 0x17. The array is changed in place.
    for (int i = 0; limit > i; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'x');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '{');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ '{');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0xF);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x17);
      }
    }
    // Interning lets equal strings share one instance.
    return new String(chars).intern();
  }
}
