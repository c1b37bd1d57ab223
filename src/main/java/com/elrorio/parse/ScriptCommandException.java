package com.elrorio.parse;

/**
 * Thrown when a command of a script cannot be carried out.
 */
public class ScriptCommandException extends Exception
{
  public ScriptCommandException( String message )
  { super( message ); }

  /**
   * Keeps the underlying failure as the cause, so callers can get at it.
   */
  public ScriptCommandException( String message, Throwable cause )
  { super( message, cause ); }
}
