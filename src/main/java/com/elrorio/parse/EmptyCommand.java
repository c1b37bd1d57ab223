package com.elrorio.parse;

/**
 * An empty command.
 */
public class EmptyCommand extends AstNode
{

  /**
   * Built for a blank line or a bare ';'.
   */
  public EmptyCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.ignoreEmpty( this, arg ); }
}
