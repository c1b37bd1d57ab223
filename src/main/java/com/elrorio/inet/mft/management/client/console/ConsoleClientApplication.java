/*
 * Entry point of the console client. The constructor sets up SSL defaults, creates the manager
 * connection and the initializer on this event context, installs a shutdown hook and binds string
 * lookups, then fires the init request. main fires the start request only after construction, so
 * the console handler that the init step creates and binds to the start request already exists.
 * String lookups come from a resource bundle in the English locale.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.ManagerConnection;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication
  extends CommonEventContext
  implements GetStringRequest.Handler
{
  private final static String sslContextName = decodeString(xorChars(""));
  private final static String resourceBundleName = decodeString(xorChars(""));

  public static void main(String[] args)
    throws Exception
  {
    // The Bouncy Castle provider is added before construction, so it is registered by the time the
    // SSL defaults are initialized.
    Security.addProvider(new BouncyCastleProvider());
    new ConsoleClientApplication().start();
  }

  private ConsoleClientApplication()
    throws Exception
  {
    // The SSL defaults come first, the handlers are bound next, and firing the init request is the
    // last step, so init sees every binding made here.
    SSLContextTools.initDefaults(sslContextName);
    new ManagerConnection(this);
    new ApplicationInitializer(this);
    setShutdownHook();
    bind(GetStringRequest.class, this);
    new InitApplicationRequest(this).fire();
  }

  public void handle(GetStringRequest request)
  {
    // Looks up the request's code in the English bundle and stores the text in the request; a
    // missing key makes getString throw MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle(resourceBundleName, Locale.ENGLISH);
    request.setValue(bundle.getString(request.getCode()));
  }

  private void start()
    throws Exception
  {
    new StartApplicationRequest(this).fire();
  }

  private void setShutdownHook()
  {
    Runnable runnable = new ShutdownHook(this);
    Runtime runtime = Runtime.getRuntime();
    Thread thread = new Thread(runnable);
    runtime.addShutdownHook(thread);
  }

  /**
   * Changes only a one-character input, by XOR with a fixed char; input of any other length comes
   * back as its char array unchanged.
   */
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '\u0052');
    }
    return chars;
  }

  // Decodes a string XORed with a repeating five-character key.
  private static String decodeString(char[] chars) {
    // The key char is chosen by index mod 5, so index 7 uses the same key char as index 2; the
    // array is changed in place and the result is interned.
    for (int i = 0; i < chars.length; i++) {
      char cipher;
      switch (i % 5) {
      case 0:
        cipher = '@';
        break;
      case 1:
        cipher = 'v';
        break;
      case 2:
        cipher = '~';
        break;
      case 3:
        cipher = 'X';
        break;
      default:
        cipher = 'R';
      }
      chars[i] = (char)(chars[i] ^ cipher);
    }
    return new String(chars).intern();
  }
}
