/*
 * Context action that takes the key pair selected in a KeyPairListPanel, asks the user for a file
 * path, and fires a KeyPairGenerationEvent carrying the certificate subject name, the key pair and
 * that path. The file-chooser dialog is shown in a loop. Cancelling ends the action, and a
 * successful event ends it too. Any error from the event is reported through an ErrorEvent, and
 * then the dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateNode;
import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairListPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.Principal;
import java.security.cert.X509Certificate;

class ButtonAction extends ContextAction {
    private static final String actionName = decodeString(toXorChars(""));
    private static final String actionDescription = decodeString(toXorChars(""));
    private static final String dialogTitle = decodeString(toXorChars(""));
    
    /**
     * Context the KeyPairGenerationEvent is fired on, kept apart from the inherited context used
     * for strings, the dialog and error reports.
     */
    private final EventContext eventContext;
    private final KeyPairListPanel keyPairPanel;

    public ButtonAction(EventContext context, EventContext eventContext, KeyPairListPanel keyPairPanel) {
        super(context, actionName, actionDescription);
        
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        
        Assert.notNull(keyPairPanel);
        this.keyPairPanel = keyPairPanel;
    }

    public void actionPerformed(ActionEvent e) {
        CertificateNode node = keyPairPanel.getSelectedEntry();
        // With nothing selected, no dialog is shown.
        if (node == null) {
            return;
        }
        FileChooserPanel fcp = new FileChooserPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), fcp, context);
        
        // Runs until the user cancels; after a failure each pass shows the same dialog again.
        while (!showDialog(dialog)) {
            KeyPairRecord record = node.getKeyPairRecord();
            Principal principal = ((X509Certificate)record.getCertificates()[0]).getSubjectX500Principal();
            // getName on an X500Principal returns the whole subject distinguished name in RFC 2253
            // form, not only the common name.
            String cn = principal.getName();
            try {
                KeyPairGenerationEvent createEvent = new KeyPairGenerationEvent(eventContext, cn, record.getKeyPair(), fcp.getPath());
                // Turns an error recorded by the event into an exception, so it reaches the catch
                // below and the dialog reopens.
                createEvent.rethrowIfError();
                return;
            } catch (Throwable t) {
                new ErrorEvent(context, t, true).fire();
            }
        }
    }
    
    /**
     * Shows the dialog, disposes it, and reports whether it was cancelled; true stops the loop in
     * actionPerformed.
     */
    private boolean showDialog(StandardDialog dialog) {
    	dialog.setVisible(true);
    	dialog.dispose();
    	return dialog.isCanceled();
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'C');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^=';';break;}
    			case 1:{chars[i]^=29;break;}
    			case 2:{chars[i]^=1;break;}
    			case 3:{chars[i]^=69;break;}
    			default:{chars[i]^='C';}
    		}
    	}
    	return new String(chars).intern();
    }
}
