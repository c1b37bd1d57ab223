/*
 * Swing panel that holds the certificates and public keys of a key store. Entries from a
 * CertificateMap and a PublicKeyMap are added as nodes under the root of a TreeNavigationPane and
 * mirrored in two lists. Four actions edit the set. buildCertificateMap and buildPublicKeyMap turn
 * the lists back into maps. The tree and the lists must change together, which addCertificate,
 * addPublicKey and removeEntry ensure. Every list loop reads the static batchFlag once on entry
 * and stops after the first element when it is non-zero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyStorePanel extends JPanel {

  private static final String panelTitle = decodeString(encodeChars(""));

  private final EventContext context;
  private final String[] names;
  private final TreeNavigationPane tree;
  /**
   * Holds items in insertion order, cast back to CertificateItem on each read.
   */
  private final List certificates;
  private final List publicKeys;
  private final Action addAction;
  private final Action removeAction;
  private final Action generateAction;
  private final Action exportAction;
  // While zero, loops run to the end; any other value stops them after one pass.
  public static int batchFlag;
  /**
   * Layout constraints: layoutComponents places the tree with index 1 and the button panel with
   * index 0.
   */
  private static final String strings[] = new String[] {
    decodeString(encodeChars("")), decodeString(encodeChars(""))
  };


  public KeyStorePanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, String[] names) {
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(names);
    this.names = names;
    // All fields are set before loadEntries fills the tree and lists, and before layoutComponents
    // builds buttons from the actions.
    tree = new TreeNavigationPane(new ServiceTreeItem(this.context));
    certificates = new ArrayList();
    publicKeys = new ArrayList();
    addAction = new AddEntryAction(this.context, this);
    removeAction = new RemoveSelectedAction(this.context, this);
    generateAction = new GenerateKeyPairAction(this.context, this);
    exportAction = new KeyExportAction(this.context, this);
    loadEntries(certificateMap, publicKeyMap);
    layoutComponents();
  }

  public String[] getNames() {
    return names;
  }

  /**
   * Compares the alias with each item's toString using case-sensitive equals, certificates first
   * and then public keys. With certificates labelled a and b, looking up b returns true when flag
   * is zero. When flag is non-zero only a is compared, so the result is false.
   */
  public boolean containsAlias(String alias) {
    int flag = batchFlag;
    int i = 0;
    int count = certificates.size();
    while (i < count) {
      CertificateItem item = (CertificateItem)certificates.get(i);
      if (item.toString().equals(alias))
        return true;
      i++;
      if (flag != 0)
        break;
    }
    i = 0;
    count = publicKeys.size();
    while (i < count) {
      PublicKeyNode item = (PublicKeyNode)publicKeys.get(i);
      if (item.toString().equals(alias))
        return true;
      i++;
      if (flag != 0)
        break;
    }
    return false;
  }

  public CertificateMap buildCertificateMap() {
    int flag = batchFlag;
    CertificateMap map = new CertificateMap();
    int i = 0;
    int count = certificates.size();
    while (i < count) {
      CertificateItem item = (CertificateItem)certificates.get(i);
      // Keys the map by getLabel, while containsAlias compares toString.
      map.set(item.getLabel(), item.getRecord());
      i++;
      if (flag != 0)
        break;
    }
    return map;
  }

  public PublicKeyMap buildPublicKeyMap() {
    int flag = batchFlag;
    PublicKeyMap map = new PublicKeyMap();
    int i = 0;
    int count = publicKeys.size();
    while (i < count) {
      PublicKeyNode item = (PublicKeyNode)publicKeys.get(i);
      map.set(item.getLabel(), item.getPublicKey());
      i++;
      if (flag != 0)
        break;
    }
    return map;
  }

  public LabelProvider getSelectedEntry() {
    JComponent component = tree.getSelectedNode();
    // Returns null when no node is selected or the selected node is not a LabelProvider.
    return component instanceof LabelProvider ? (LabelProvider)component : null;
  }

  public void addCertificate(CertificateItem item) {
    tree.addNode(tree.getRoot(), item);
    certificates.add(item);
  }

  public void addPublicKey(PublicKeyNode item) {
    tree.addNode(tree.getRoot(), item);
    publicKeys.add(item);
  }

  /**
   * Tries both lists, since the entry may be in either. The cast requires the entry to be a
   * JComponent.
   */
  public void removeEntry(LabelProvider entry) {
    certificates.remove(entry);
    publicKeys.remove(entry);
    tree.removeNode((JComponent)entry);
  }

  public String toString() {
    return new StringResource(context, panelTitle).toString();
  }

  /**
   * Goes through addCertificate and addPublicKey, so each loaded entry lands in both the tree and
   * its list, in the order getAliases returns.
   */
  private void loadEntries(CertificateMap certificateMap, PublicKeyMap publicKeyMap) {
    int flag = batchFlag;
    String[] aliases = certificateMap.getAliases();
    int i = 0;
    while (i < aliases.length) {
      String name = aliases[i];
      CertificateRecord certificate = certificateMap.get(name);
      addCertificate(new CertificateItem(context, name, certificate));
      i++;
      if (flag != 0)
        break;
    }
    aliases = publicKeyMap.getAliases();
    i = 0;
    while (i < aliases.length) {
      String name = aliases[i];
      PublicKeyRecord publicKey = publicKeyMap.get(name);
      addPublicKey(new PublicKeyNode(context, name, publicKey));
      i++;
      if (flag != 0)
        break;
    }
  }

  private void layoutComponents() {
    // Leaves a 12-pixel vertical gap between regions.
    setLayout(new BorderLayout(0, 12));
    add(tree, strings[1]);
    add(createButtonPanel(), strings[0]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JPanel createButtonPanel() {
    JButton[] buttons = new JButton[]{
        new JButton(addAction), new JButton(removeAction), new JButton(generateAction), new JButton(exportAction)
    };
    return UITools.createButtonsPanel(buttons, 0);
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] encodeChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0]^=0x43;
    return chars;
  }

  /**
   * XORs each character in place with one of five values picked by index modulo 5, then interns
   * the result.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?101:i%5==1?23:i%5==2?76:i%5==3?15:67);
    return new String(chars).intern();
  }
}
