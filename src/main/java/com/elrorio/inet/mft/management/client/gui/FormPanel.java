/*
 * Abstract base for wizard form pages. It lays out a note area and a content panel supplied by the
 * subclass, using a BorderLayout inside a compound border. Forward navigation is allowed only when
 * the subclass's isCorrect passes. A subclass such as ChainDetailsPanel fills contentPanel and
 * notePanel after this constructor returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class FormPanel extends ContextPanel implements Verifiable, WizardPanel {
    private static final String[] labels = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};
    protected InfoPanel notePanel;
    protected JPanel contentPanel;
    public static int count;

    public FormPanel(EventContext context, JPanel contentPanel) {
        super(context);
        // The 12-pixel vertical gap separates the note area from the content.
        setLayout(new BorderLayout(0, 12));
        
        notePanel = new InfoPanel();
        add(notePanel, labels[1]);
        
        // A null content panel is rejected before anything is added for it.
        Assert.notNull(contentPanel);
        this.contentPanel = contentPanel;
        add(this.contentPanel, labels[0]);
        setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        UITools.createRecommendedBorder()));
    }

    /**
     * Next is allowed only when the subclass's isCorrect check passes; going back is never
     * blocked.
     */
    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'d');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^='C';break;}
    			case 1:{chars[i]^=16;break;}
    			case 2:{chars[i]^='3';break;}
    			case 3:{chars[i]^='%';break;}
    			default:{chars[i]^='d';}
    		}
    	}
    	return new String(chars).intern();
    }
}
