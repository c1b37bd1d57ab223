package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileChooserPanel extends FormPanel {
   private static final String buttonKey;
   private static final String[] extensions;
   private static final String emptyMessageKey;
   private static final String errorTitle;
   private static final String logMessageKey;
   private static final String labelKey;
   private static final String logTitleKey;
   private static final String filterDescriptionKey;
   private static final String dialogTitleKey;
   private final JLabel label;
   private final JTextField pathField;
   private final JButton browseButton;

   public FileChooserPanel(EventContext context) {
      super(context, new StandardPanel());
      this.label = new MarkedLabel();
      this.pathField = new JTextField(20);
      this.browseButton = new JButton(new FileChooserAction(new StringResource(this.context, buttonKey).toString(), '\u0000', this.createFileChooser(), this.pathField));
      this.initComponents();
      this.layoutComponents();
   }

   public String getPath() {
      return this.pathField.getText();
   }

   public boolean isCorrect() {
      try {
         ComponentVerifier.notEmpty(this.pathField, emptyMessageKey);
         return true;
      } catch (VerificationException exception) {
         (new Notification(this.context, errorTitle, exception.getMessage())).show();
         exception.getComponent().requestFocus();
         return false;
      }
   }

   private JFileChooser createFileChooser() {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle((new StringResource(this.context, dialogTitleKey)).toString());
      chooser.setFileFilter(new SimpleFileFilter((new StringResource(this.context, filterDescriptionKey)).toString(), extensions));
      return chooser;
   }

   private void initComponents() {
      this.label.setText(new StringResource(this.context, labelKey).toString());
      notePanel.addContentLabel((new StringResource(this.context, logTitleKey)).toString(), (new StringResource(this.context, logMessageKey)).toString());
   }

   private void layoutComponents() {
      StandardPanel panel = (StandardPanel)this.contentPanel;
      panel.addTextField(this.label, this.pathField, this.browseButton);
      panel.finish();
   }

   // Strings are stored XOR-masked; these two helpers unmask them.
   private static char[] toCharBuffer(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 97);
      }

      return chars;
   }

   private static String decodeChars(char[] chars) {
      char[] buffer = chars;
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char[] target = buffer;
         int position = index;
         char current = buffer[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 91;
            break;
         case 2:
            key = 82;
            break;
         case 3:
            key = 42;
            break;
         default:
            key = 97;
         }

         current = (char)(current ^ key);
         target[position] = current;
      }

      return (new String(buffer)).intern();
   }

   static {
      logTitleKey = decodeChars(toCharBuffer(""));
      errorTitle = decodeChars(toCharBuffer(""));
      buttonKey = decodeChars(toCharBuffer(""));
      filterDescriptionKey = decodeChars(toCharBuffer(""));
      dialogTitleKey = decodeChars(toCharBuffer(""));
      logMessageKey = decodeChars(toCharBuffer(""));
      emptyMessageKey = decodeChars(toCharBuffer(""));
      labelKey = decodeChars(toCharBuffer(""));
      extensions = new String[]{decodeChars(toCharBuffer(""))};
   }
}
