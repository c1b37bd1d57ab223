/*
 * Carries one string from the parser to a visitor: accept routes the node to removeRemoteDir,
 * which reads getValue, and value stays null until setValue is called.
 */
package com.elrorio.parse;

/**
 * Removes a remote directory.
 */
public class RemoveRemoteDirCommand extends AstNode
{
  private String value;


  public RemoveRemoteDirCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.removeRemoteDir( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
