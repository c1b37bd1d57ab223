package com.elrorio.parse;

/**
 * Changes the remote directory, as ChangeRemoteDirCommand does under the script's other keyword for
 * it (ScriptRunner.changeDirectory refuses a client it does not know).
 */
public class ChangeDirectoryCommand extends AstNode
{
  /**
   * The single argument of a chdir line as written, quotes kept; the visitor takes them off.
   */
  private String value;


  public ChangeDirectoryCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.changeDirectory( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
