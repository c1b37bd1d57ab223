/*
 * Dialog for creating a transport service or editing an existing service descriptor. The
 * constructor without a descriptor asks the event context, through a DescriptorQuery, for an
 * editor for TransportServiceDescriptor and wraps it in a ServiceDescriptorEditor. The other
 * constructor resolves an editor for the given descriptor with a ServiceLookupEvent and shows it
 * in a ServiceDescriptorPanel. getServiceDescriptor reads the result back from that content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceEditDialog extends StandardDialog {
    private static final String title = decodeString(toXorChars(""));
    private static final String editorLabel = decodeString(toXorChars(""));
    private static final String editorHint = decodeString(toXorChars(""));
    private static final String detailsTitle = decodeString(toXorChars(""));
    private static final String editorTitle = decodeString(toXorChars(""));

    public ServiceEditDialog(EventContext context) {
        // The query is dispatched while the super arguments are built, so whichever handler
        // answers it supplies the editor before the dialog exists.
        super(null, new StringResource(context, title).toString(),
                new ServiceDescriptorEditor(context, new StringResource(context, editorTitle).toString(),
                        new StringResource(context, editorLabel).toString(), new StringResource(context, editorHint).toString(),
                        new DescriptorQuery(context, "", TransportServiceDescriptor.class).dispatch().getResult(), true), context);
        // Clears the inherited packed flag and fixes the size at 450 by 450 pixels.
        packed = false;
        setSize(450, 450);
    }

    public ServiceEditDialog(EventContext context, ServiceDescriptor serviceDescriptor) {
        super(null, "",
                new ServiceDescriptorPanel(context, new StringResource(context, editorTitle).toString(),
                        new StringResource(context, editorLabel).toString(), new ServiceLookupEvent(context, "", serviceDescriptor).dispatch().getResult()),
                context);
        // The title is set after super because it is built from the content's toString, and the
        // content is only available once the dialog has been constructed.
        setTitle(new StringResource(context, detailsTitle).toString(content.toString()));
        packed = false;
        setSize(450, 400);
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Requires the content to be a ServiceDescriptorEditor2; otherwise the cast throws
        // ClassCastException.
        return ((ServiceDescriptorEditor2) content).getDescriptor();
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'\u0015');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^=':';break;}
    			case 1:{chars[i]^='r';break;}
    			case 2:{chars[i]^=4;break;}
    			case 3:{chars[i]^=7;break;}
    			default:{chars[i]^='\u0015';}
    		}
    	}
    	return new String(chars).intern();
    }
}
