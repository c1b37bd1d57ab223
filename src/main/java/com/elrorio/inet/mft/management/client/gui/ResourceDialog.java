/*
 * Dialog that shows a ResourceDescriptor for editing. The constructor loads the descriptor into a
 * panel through DescriptorLoader, wraps it in a ResourcePanel with a title and description, and
 * sizes the window; getDescriptor reads the descriptor back from that content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDialog extends StandardDialog
{

    private static final String TITLE_KEY;
    private static final String PANEL_TITLE_KEY;
    private static final String PANEL_DESCRIPTION_KEY = decode(toKeyChars(""));

    public ResourceDialog(EventContext eventcontext, ResourceDescriptor resourcedescriptor)
    {
        // The title is passed empty here and set on the next line, once content exists to fill in
        // the title resource.
        super(null, "", new ResourcePanel(eventcontext, (new StringResource(eventcontext, PANEL_TITLE_KEY)).toString(), (new StringResource(eventcontext, PANEL_DESCRIPTION_KEY)).toString(), (new DescriptorLoader(eventcontext, resourcedescriptor)).load().getPanel()), eventcontext);
        setTitle((new StringResource(eventcontext, TITLE_KEY)).toString(content.toString()));
        // Clears the inherited packed flag, then fixes the size at 470 by 650 pixels.
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getDescriptor()
    {
        // The cast throws ClassCastException if the content does not implement
        // ResourceDescriptorHolder.
        return ((ResourceDescriptorHolder)getContent()).getResourceDescriptor();
    }

    private static char[] toKeyChars(String s)
    {
     // Only one-character input gets the extra XOR with 21.
     char ac[] = s.toCharArray();
    if(ac.length == 1)
    ac[0] ^= 21;
    return ac;
    }

    // Reverses the XOR obfuscation of the string constants
    private static String decode(char ac[])
      {
        // Overwrites the argument array in place, XORing each char with one of five keys picked by
        // index modulo 5, and returns the interned result.
        int i = 0;
        int j = ac.length;
        char ac1[] = ac;
        for(; j > i; i++)
          {
            char ac2[] = ac1;
            int k = i;
            int key;
            switch(i % 5)
              {
                case 0:
                  key = 74;
                  break;

                case 1:
                  key = 6;
                  break;

                case 2:
                  key = 82;
                  break;

                case 3:
                  key = 125;
                  break;

                default:
                  key = 21;
                  break;
              }
            ac2[k] = (char)(ac2[k] ^ key);
          }

        return (new String(ac1)).intern();
      }

    static 
    {
        TITLE_KEY = decode(toKeyChars(""));
        PANEL_TITLE_KEY = decode(toKeyChars(""));
    }
}
