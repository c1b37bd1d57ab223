/*
 * Node that the reader adds for a comment that starts a line; accept routes it to ignoreNoOp.
 */
package com.elrorio.parse;

/**
 * A comment.
 */
public class EmptyNode extends AstNode
{

  public EmptyNode( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.ignoreNoOp( this, arg ); }
}
