/*
 * Groups three keystore editors in tabs: key pairs, certificates with public keys, and a PGP
 * keystore. Each editor is built from the map or keystore passed in. The getters ask the matching
 * editor to produce its map or keystore.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairListPanel;
import com.elrorio.inet.mft.management.client.gui.pgp.KeystorePanel;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreTabsPanel extends TabbedContainerPanel {
   private final KeyPairListPanel keyPairPanel;
   private final KeyStorePanel certificatePanel;
   private final KeystorePanel pgpPanel;
   
   public KeystoreTabsPanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore, String[] passwords) {
      super(context);
      
      keyPairPanel = new KeyPairListPanel(this.context, keyPairMap);
      // Only the certificate panel receives the passwords array.
      certificatePanel = new KeyStorePanel(this.context, certificateMap, publicKeyMap, passwords);
      pgpPanel = new KeystorePanel(this.context, pgpKeystore);
      // Tabs are added only after all three panels exist, because addTabs reads the fields. The
      // tab order is key pairs, certificates, then PGP, and each tab title comes from the panel's
      // toString.
      addTabs();
   }

   public CertificateMap getCertificateMap() {
      return certificatePanel.buildCertificateMap();
   }
   
   public PublicKeyMap getPublicKeyMap() {
      return certificatePanel.buildPublicKeyMap();
   }
   
   public KeyPairMap getKeyPairMap() {
      return keyPairPanel.getKeyPairMap();
   }
   
   public PgpKeystore getPgpKeystore() {
   	  return pgpPanel.toKeystore();
   }
   
   private void addTabs() {
      tabbedPane.addTab(keyPairPanel.toString(), keyPairPanel);
      tabbedPane.addTab(certificatePanel.toString(), certificatePanel);
      tabbedPane.addTab(pgpPanel.toString(), pgpPanel);
   }
}
