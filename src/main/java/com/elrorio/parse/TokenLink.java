package com.elrorio.parse;

/**
 * A token of a script, linked to the token that follows it.
 */
public class TokenLink
{
  /** the kind of the token: an index into {@link NodeReader#SYMBOLS} */
  public int kind;

  /** the text of the token as it stands in the script */
  public String text;

  /** line and column of the token's first character, from 1 */
  public int line;
  /**
   * Shares the comment above with line, so it counts from 1 as well, not from 0.
   */
  public int column;

  /** the next token, once it was read */
  public TokenLink next;
}
