/*
 * Context action that asks its ServicesPanel to save when fired. The two labels, decoded once when
 * the class loads, become its title and description. The class is not final, so subclasses can
 * reuse this wiring.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class PanelAction extends ContextAction{

	private final ServicesPanel panel;

	private static final String[] labels = {
                decodeChars(toCharBuffer("")),
                decodeChars(toCharBuffer(""))};


	public PanelAction(EventContext context, ServicesPanel panel) {
        // labels[1] is passed as the title and labels[0] as the description.
        super(context, labels[1], labels[0]);
        Assert.notNull(panel);
        this.panel= panel;
    }

	public void actionPerformed(ActionEvent e) {
       panel.save();
    }

	/**
	 * A one-character input gets an extra XOR with 0x5b, the key's fifth value.
	 */
	private static char[] toCharBuffer(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x5b;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeChars(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x2e : i % 5 == 1 ? 0x13 : i % 5 == 2 ? 0x6c : i % 5 == 3 ? 0x01 : 0x5b ));
            }
return new String(buff).intern();
}
}
