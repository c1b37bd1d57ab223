package com.elrorio.parse;

/**
 * Thrown when a command of a script cannot be carried out.
 */
public class ParseException2 extends Exception
{
  public ParseException2( String message )
  { super( message ); }

  public ParseException2( String message, Throwable cause )
  { super( message, cause ); }
}
