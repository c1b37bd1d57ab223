/*
 * Base panel for editing a workflow action's context. Subclasses move data in and out through the
 * get/set, load and save methods. The editable flag given at construction lets
 * restrictDisabledProperty lock one property when the panel is read-only. The strings it compares
 * against are built once in the static block by xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class ActionPanel extends ContextPanel implements Verifiable
{

    /**
     * Fixed at construction; when false, restrictDisabledProperty forces a value into the matching
     * property panel and disables it.
     */
    protected final boolean editable;

    private final static String[] encodedStrings;

    static {
        encodedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }



    protected ActionPanel(EventContext context, boolean editable)
    {
        super(context);
        this.editable = editable;
    }


    public abstract ActionContext getActionContext();


    public abstract void setActionContext(ActionContext actionContext);


    public abstract void loadContent();


    public abstract void saveContent();


    protected void restrictDisabledProperty(PropertyDescriptor propertyDescriptor,
                                            AbstractPropertyPanel propertyPanel)
    {
        // Applies only to the one property whose name equals the second decoded string, and only
        // on a non-editable panel; every other property is left as it is.
        if(encodedStrings[1].equals(propertyDescriptor.getPropertyName()) && !editable)
        {
            propertyPanel.setValue(encodedStrings[0]);
            propertyPanel.setEnabled(false);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // Only one-character input gets this extra XOR; longer input passes to xorDecode
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'k');
        }

        return chars;
    }

    private static String xorDecode(char[] str) {
        // XORs each char in place with a key picked by its position modulo 5, so positions 0, 5
        // and 10 share a key; the result is interned.
        for (int i = 0, n = str.length; i < n; i = i + 1) {
            char c = str[i] ;
            switch(i % 5){
                case 0: c = (char)(c ^ 7);
                    break;
                case 1: c = (char)(c ^ 10);
                    break;
                case 2: c = (char)(c ^ 99);
                    break;
                case 3: c = (char)(c ^ 42);
                    break;
                default:c = (char)(c ^ 'k');
            }
            str[i] = c;
        }
        return new String(str).intern();
    }


}
