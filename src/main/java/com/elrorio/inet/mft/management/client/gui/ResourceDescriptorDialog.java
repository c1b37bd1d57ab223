/*
 * Dialog that holds a DescriptorEditorPanel under a localized title at a fixed 470 by 650 size.
 * getResourceDescriptor reads the edited descriptor back from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDescriptorDialog extends StandardDialog {

  private static final String dialogTitle = decodeString(prepareChars(""));


  public ResourceDescriptorDialog(EventContext context) {
    super(null, new StringResource(context, dialogTitle).toString(), new DescriptorEditorPanel(context, true), context);
    // packed is cleared before the explicit size is set, the same order EditGroupAction follows
    // with setPacked.
    packed = false;
    setSize(470, 650);
  }

  public ResourceDescriptor getResourceDescriptor() {
    // The cast holds because the constructor passes a new DescriptorEditorPanel as the content.
    return ((DescriptorEditorPanel)getContent()).getResourceDescriptor();
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] prepareChars(String chars) {
    char[] buffer = chars.toCharArray();
    if (buffer.length == 1)
      buffer[0]^=0x20;
    return buffer;
  }

  /**
   * XORs each character in place with one of five values picked by index modulo 5, then interns
   * the result.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?117:i%5==1?46:i%5==2?16:i%5==3?77:32);
    return new String(chars).intern();
  }
}
