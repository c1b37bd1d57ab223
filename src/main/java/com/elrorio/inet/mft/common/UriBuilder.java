/*
 * Assembles URIs whose host, port, path and query can be overridden by configuration values
 * fetched through ValueEvent lookups in its EventContext. Path and query templates are resolved
 * once when set. They are then filled in from a variable map by regular-expression replacement
 * each time getPath or getQuery is called.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UriBuilder {

  private EventContext context;
  private String userName;
  private String password;
  private String pathTemplate;
  private String queryTemplate;
  private Map variables = new HashMap();

  public UriBuilder(EventContext context) {
    Assert.notNull(context);
    this.context = context;
  }

  /**
   * Host and port are each replaced by a configured value when one is found. Port 21 with no
   * configured value becomes "21" and parses back to 21, while a non-numeric configured value
   * throws NumberFormatException. The path and query arguments are used as given, not the
   * templates, and user info and fragment stay null.
   */
  public URI toUri(String scheme, String host, int port, String path, String query) throws URISyntaxException {
    String filteredHost = lookup(encodedStrings[1], host);
    int filteredPort = Integer.parseInt(lookup(encodedStrings[0], String.valueOf(port)));
    return new URI(
      scheme,
      null,
      filteredHost,
      filteredPort,
      path,
      query,
      null);
  }

  public void setPathTemplate(String name, String defaultValue) {
    pathTemplate = lookup(name, defaultValue);
  }

  public void setQueryTemplate(String name, String defaultValue) {
    queryTemplate = lookup(name, defaultValue);
  }

  public EventContext getContext() {
    return context;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void putVariable(String key, Object object) {
    Assert.notNull(key);
    Assert.notNull(object);
    variables.put(key, object);
  }

  /**
   * If the matching template was never set, this returns null when there are no variables and
   * throws NullPointerException when there are some.
   */
  public String getPath() {
    return substitute(pathTemplate);
  }

  public String getQuery() {
    return substitute(queryTemplate);
  }

  protected String lookup(String name, String defaultValue) {
    return new ValueEvent(context, name).dispatch().getValueOr(defaultValue);
  }

  /**
   * Each key is a regular expression and each value's toString is a replacement string, so $ and \
   * in values are interpreted. For template "/in/USER" with USER mapped to "bob", the result is
   * "/in/bob". HashMap order decides which of several overlapping keys is applied first.
   */
  private String substitute(String template) {
    for (Iterator iterator = variables.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      template = template.replaceAll((String) entry.getKey(), entry.getValue().toString());
    }
    return template;
  }

  /**
   * Index 1 holds the setting name looked up for the host, and index 0 the one for the port.
   */
  private static final String encodedStrings[] = {
    decodeString(decodeChars("")), decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String string) {
    char chars[] = string.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 3;

    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeString(char chars[]) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 0:
          key = '\033';
          break;

        case 1:
          key = 't';
          break;

        case 2:
          key = '\r';
          break;

        case 3:
          key = 'B';
          break;

        default:
          key = '\003';
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

}
