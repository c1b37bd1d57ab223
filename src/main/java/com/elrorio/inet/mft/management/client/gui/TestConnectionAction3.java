/*
 * Tests a WebDAV connection from the settings in a ResourceForm. Once the form validates, its
 * descriptor is cast to WebDavResourceDescriptor. Credentials are asked for when the descriptor
 * says it uses them, and then WebDavConnectionTester runs the test. Success shows a notification,
 * and any Throwable is fired as an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestConnectionAction3 extends ContextAction {

  private static final String unusedText = decodeChars(toCharBuffer(""));
  private static final String actionName = decodeChars(toCharBuffer(""));
  private static final String actionDescription = decodeChars(toCharBuffer(""));
  private static final String notificationMessage = decodeChars(toCharBuffer(""));
  private static final String notificationTitle = decodeChars(toCharBuffer(""));
  private static final String errorTitle = decodeChars(toCharBuffer(""));

  private final ResourceForm resourceForm;


  public TestConnectionAction3(EventContext context, ResourceForm resourceForm) {
    super(context, actionName, actionDescription);
    Assert.notNull(resourceForm);
    this.resourceForm = resourceForm;
  }

  public void actionPerformed(ActionEvent event) {
    // Validation failure ends the action before any descriptor is read.
    if (!resourceForm.isCorrect())
      return;
    // The cast throws ClassCastException, outside the try block, if the form returns any other
    // descriptor type. So this action fits only forms that produce WebDAV descriptors.
    WebDavResourceDescriptor resourceDescriptor = (WebDavResourceDescriptor)resourceForm.getResourceDescriptor();
    if (resourceDescriptor.getUsingCredentials()) {
      CredentialsDialog dialog = new CredentialsDialog(context);
      // A cancel ends the action without testing.
      if (showCredentialsDialog(dialog))
        return;
      // The entered username and password are set on the descriptor just before the test uses it.
      resourceDescriptor.setUsername(dialog.getUsername());
      resourceDescriptor.setPassword(dialog.getPassword());
    }
    try {
      new WebDavConnectionTester(context, resourceDescriptor).test();
      new Notification(context, notificationTitle, notificationMessage, 1).show();
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private boolean showCredentialsDialog(CredentialsDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] toCharBuffer(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0]^=0xf;
    return chars;
  }

  /**
   * XORs each character in place with one of five values picked by index modulo 5, then interns
   * the result.
   */
  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?56:i%5==1?62:i%5==2?99:i%5==3?42:15);
    return new String(chars).intern();
  }
}
