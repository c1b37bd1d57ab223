package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Internal class.
*/
class CertificateItem extends TabbedContainerPanel
    implements LabelProvider, TreeItem, Identifiable {

  private static final String algorithmKey = decodeString(encodeChars(""));
  private static final String typeKey = decodeString(encodeChars(""));
  private static final String versionKey = decodeString(encodeChars(""));
  private static final String serialKey = decodeString(encodeChars(""));
  private static final String issuerKey = decodeString(encodeChars(""));
  private static final String subjectKey = decodeString(encodeChars(""));
  private static final String validFromKey = decodeString(encodeChars(""));
  private static final String validToKey = decodeString(encodeChars(""));
  private static final String signatureKey = decodeString(encodeChars(""));
  private static final String datePattern = decodeString(encodeChars(""));

  private static final String nameHeaderKey = decodeString(encodeChars(""));
  private static final String valueHeaderKey = decodeString(encodeChars(""));

  private static Icon certificateIcon = new ImageIcon(CertificateItem.class
      .getResource(decodeString(encodeChars("")))
      , "");

  private final String alias;
  private final CertificateRecord record;
  private final JTable table;
  private final String uniqueId;

  public CertificateItem(EventContext context, String alias,
      CertificateRecord record) {
    super(context);
    Assert.notNull(alias);
    this.alias = alias;
    Assert.notNull(record);
    this.record = record;
    this.table = new JTable(buildRows(),
        new Object[] { 
          new StringResource(this.context, nameHeaderKey).toString(), 
          new StringResource(this.context, valueHeaderKey).toString() });
    this.uniqueId = new GetIdRequest(this.context).fire().getId().toString();
    configureTable();
    addTab();
  }

  public String getLabel() {
    return alias;
  }

  public PublicKey getPublicKey() {
    return record.getPublicKey();
  }

  public CertificateRecord getRecord() {
    return record;
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return certificateIcon;
  }

  public String getId() {
    return uniqueId;
  }
  
  @Override
  public String toString() {
    return alias;
  }

  private void configureTable() {
    table.getColumnModel().getColumn(1)
        .setCellRenderer(new TooltipTableCellRenderer());
    table.getSelectionModel()
        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setCellSelectionEnabled(false);
    table.setEnabled(false);
  }

  private void addTab() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(table), borderCenter);
    panel.setBorder(UITools.createRecommendedBorder());
    tabbedPane.addTab(toString(), panel);
  }

  private Object[][] buildRows() {
    final Object[][] rows = new Object[9][2];
    final Certificate certificate = record.getCertificate();
    final X509Certificate x509Certificate;
    rows[0][0] = new StringResource(context, algorithmKey).toString();
    rows[0][1] = record.getPublicKey().getAlgorithm();
    rows[1][0] = new StringResource(context, typeKey).toString();
    rows[1][1] = certificate.getType();
    if (!(certificate instanceof X509Certificate)) {
      return rows;
    }
    x509Certificate = (X509Certificate)certificate;
    rows[2][0] = new StringResource(context, versionKey).toString();
    rows[2][1] = Integer.toString(x509Certificate.getVersion());
    rows[3][0] = new StringResource(context, serialKey).toString();
    rows[3][1] = x509Certificate.getSerialNumber().toString();
    rows[4][0] = new StringResource(context, issuerKey).toString();
    rows[4][1] = x509Certificate.getIssuerX500Principal().getName();
    rows[5][0] = new StringResource(context, subjectKey).toString();
    rows[5][1] = x509Certificate.getSubjectX500Principal().getName();
    final DateFormat dateFormat = new SimpleDateFormat(datePattern, 
        new ConfigurationEvent(context).dispatch().getConfiguration().getLocale());
    rows[6][0] = new StringResource(context, validFromKey).toString();
    rows[6][1] = dateFormat.format(x509Certificate.getNotBefore());
    rows[7][0] = new StringResource(context, validToKey).toString();
    rows[7][1] = dateFormat.format(x509Certificate.getNotAfter());
    rows[8][0] = new StringResource(context, signatureKey).toString();
    rows[8][1] = HexFormat.formatData(x509Certificate.getSignature());
    return rows;
  }

  private static char[] encodeChars(String obj)
  {
    char ca[] = obj.toCharArray();
    if(ca.length == 1)
      ca[0] = (char)(ca[0] ^ '\t');
    return ca;
  } 

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeString(char ca[])
  {
    for(int len = ca.length; --len >= 0;)      
    switch(len % 5)      
      {        
      case 0:
        ca[len] = (char)(ca[len] ^ '9');        
        break;     
        
      case 1:
        ca[len] = (char)(ca[len] ^ '\u0009');      
      break; 
      
      case 2:
        ca[len] = (char)(ca[len] ^ 'k');       
        break;    
        
      case 3:
        ca[len] = (char)(ca[len] ^ 'P');       
        break;  
        
      case 4:
        ca[len] = (char)(ca[len] ^ '\u0009');   
        break; 
      }

    return (new String(ca)).intern();
  }
  private static final String borderCenter = decodeString(encodeChars(""));
}
