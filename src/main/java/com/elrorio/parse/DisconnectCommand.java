package com.elrorio.parse;

/**
 * Disconnects from the server.
 */
public class DisconnectCommand extends AstNode
{

  /**
   * No arguments: the reader rejects a disconnect line that has any.
   */
  public DisconnectCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.disconnect( this, arg ); }
}
