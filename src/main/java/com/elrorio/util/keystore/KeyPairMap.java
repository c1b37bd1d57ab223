/*
 * Keeps a map from alias strings to KeyPairRecord entries, with lookup, insertion and removal by
 * alias. Every public method locks the instance, so get and set can call contains without another
 * thread changing the map between the check and the access. set rejects a null alias, a null
 * record or an alias already present, so an entry must be removed before it can be replaced. get
 * asserts that the alias exists before returning its record.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyPairMap {
  /**
   * A raw HashMap from alias to KeyPairRecord; its iteration order is unspecified, so getAliases
   * returns aliases in no fixed order.
   */
  private final Map entries = new HashMap();
  /**
   * labels[0] is the prefix of the duplicate-alias message in set, and labels[1] is the message
   * for a missing alias in get.
   */
  private static final String[] labels = {decodeString(encodeChars("")), decodeString(encodeChars(""))};

  public synchronized String[] getAliases() {
    Collection collection = entries.keySet();
    return (String[])collection.toArray(new String[collection.size()]);
  }

  /**
   * Keeps the aliases whose private key algorithm name equals s ignoring case, so "rsa" matches a
   * key that reports "RSA"; returns an empty array when none match.
   */
  public synchronized String[] getAliases(String s) {
    boolean guard = KeyPairRecord.loopGuard;
    List list = new ArrayList();
    Iterator iterator = entries.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (((KeyPairRecord)entry.getValue()).getPrivate().getAlgorithm().equalsIgnoreCase(s)) {
        list.add(entry.getKey());
      }

      if (guard)
        break;
    }
    return (String[])list.toArray(new String[list.size()]);
  }

  public synchronized boolean contains(String s) {
    return entries.containsKey(s);
  }

  public synchronized KeyPairRecord get(String s) {
    Assert.isTrue(contains(s), labels[1]);
    return (KeyPairRecord)entries.get(s);
  }

  public synchronized void set(String s, KeyPairRecord keypairrecord) {
    Assert.notNull(s);
    Assert.notNull(keypairrecord);
    Assert.isFalse(contains(s), labels[0] + s);
    entries.put(s, keypairrecord);
  }

  public synchronized void remove(String s) {
    entries.remove(s);
  }

  public synchronized void clear() {
    entries.clear();
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '!';
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a repeating five-char key
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
      case 0:
        key = '@';
        break;
      case 1:
        key = 'h';
        break;
      case 2:
        key = 'V';
        break;
      case 3:
        key = '\027';
        break;
      default:
        key = '!';
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars)
      .intern();
  }
}
