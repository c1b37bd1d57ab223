package com.elrorio.parse;

/**
 * Connects to the server.
 */
public class ConnectCommand extends AstNode
{

  /**
   * No arguments: the reader rejects a connect line that has any.
   */
  public ConnectCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.connect( this, arg ); }
}
