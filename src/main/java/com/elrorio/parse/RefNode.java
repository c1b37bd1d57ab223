/*
 * AST node with no fields of its own. accept passes it and arg to visitor.ignoreSettings and
 * returns that result.
 */
package com.elrorio.parse;

public class RefNode extends AstNode
{
  public RefNode( int kind )
  { super( kind ); }

  public RefNode( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.ignoreSettings( this, arg ); }
}
