/*
 * Describes an event service as an array of Trigger objects, exposed through the TriggerProvider
 * and TriggerHolder interfaces, with a fixed toString label computed at class initialisation. The
 * copy constructor gives the new descriptor its own Trigger instances through Trigger's copy
 * constructor, while setTriggers keeps the caller's array as is.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerHolder;
import com.elrorio.inet.mft.workflow.TriggerProvider;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor, TriggerProvider, TriggerHolder {

    private Trigger[] triggers;

    private static final String label = decodeString(decodeChars(""));
    
    public EventServiceDescriptor(Trigger[] triggers) {
        setTriggers(triggers);
    }

    public EventServiceDescriptor() {
    	//Default constructor 
    }
    
    /**
     * Sizes the array from that.getTriggers() but copies from that.triggers; when that.triggers is
     * null the length is zero and the loop never reads it, leaving an empty array.
     */
    public EventServiceDescriptor(EventServiceDescriptor that) {
        this.triggers = new Trigger[that.getTriggers().length];
        for (int i = 0;i < triggers.length; i++) {
            this.triggers[i] = new Trigger(that.triggers[i]);    
        }
    }
    
    public Trigger[] getTriggers() {
        // An unset field yields a new empty array so callers can iterate without a null check; a
        // set field is returned directly, so changes to its elements affect this descriptor.
        return triggers != null ? triggers : new Trigger[0];
    }
    
    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);
        this.triggers = triggers;
    }

    public String toString() {
        return label;
        }

    // XOR-decodes an obfuscated string constant with a five character key
    private static String decodeString(char[] localChars) {
        int i = localChars.length;
        for (int j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 'M';
                    break;
                case 1:
                    key = '2';
                    break;
                case 2:
                    key = 'Q';
                    break;
                case 3:
                    key = 'F';
                    break;
                default:
                    key = 'P';
                    break;
            }
            localChars[j] = (char) (localChars[j] ^ key);
        }
        return new String(localChars).intern();
    }

    private static char[] decodeChars(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        if (arrayOfChar.length == 1)
            arrayOfChar[0] = ((char) (arrayOfChar[0] ^ 'P'));
        return arrayOfChar;
    }

}
