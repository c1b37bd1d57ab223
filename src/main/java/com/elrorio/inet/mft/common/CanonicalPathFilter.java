/*
 * Rewrites path strings by running them through a nested chain of RegexpFilter stages built once
 * in the constructor. The outer stage uses the canonical path of a base directory, with
 * stripPattern removed, as its replacement. The inner stages use the caller's target and
 * replacement strings, and the innermost applies stripPattern alone. doApply hands each path to
 * that chain, so every rewriting rule is fixed at construction.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.RegexpFilter;
import com.elrorio.util.StringFilter;

import java.io.File;
import java.io.IOException;

public class CanonicalPathFilter extends StringFilter {

  public static final String pathPattern = decodeString(decodeChars(""));
  public static final String replacementPattern = decodeString(decodeChars(""));
  public static final String inputPattern = decodeString(decodeChars(""));

  private final StringFilter pathFilter;

  public CanonicalPathFilter(File directory, String target, String replacement) throws
    StringFilter.ProcessException {
    // getCanonicalPath can fail with IOException, which is rewrapped as ProcessException so
    // callers only ever see the filter's own exception type.
    try {
      pathFilter = new RegexpFilter(
        pathPattern,
        directory.getCanonicalPath().replaceAll(stripPattern, ""),
        new RegexpFilter(
          inputPattern,
          target,
          new RegexpFilter(
            replacementPattern,
            replacement,
            new RegexpFilter(stripPattern, ""))));
    } catch (IOException e) {
      throw new StringFilter.ProcessException(this, e);
    }
  }

  public CanonicalPathFilter(String target, String replacement) throws
    StringFilter.ProcessException {
    // new File("") canonicalizes to the process working directory, so this form anchors the chain
    // there.
    this(new File(""), target, replacement);
  }

  @Override
  protected String doApply(String path) throws StringFilter.ProcessException {
    return pathFilter.apply(path);
  }

  /**
   * It is declared after the public patterns but is still safe to use in the constructor, because
   * an instance can only be built once class initialization has set every static field.
   */
  private static final String stripPattern = decodeString(decodeChars(""));

  /**
   * Only a one-character input has its char flipped with a fixed mask; longer inputs reach
   * decodeString unchanged.
   */
  private static char[] decodeChars(String string) {
    char chars[] = string.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x1e;

    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeString(char chars[]) {
    for (int i = 0; i < chars.length; i++) {
      char key;
      switch (i % 5) {
        case 0:
          key = '<';
          break;

        case 1:
          key = 'T';
          break;

        case 2:
          key = '&';
          break;

        case 3:
          key = ',';
          break;

        default:
          key = '\036';
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return (new String(chars)).intern();
  }

}
