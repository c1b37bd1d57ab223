/*
 * AST node holding one value string. On accept it passes itself and arg to visitor.deleteLocalPath
 * and returns what that method returns.
 */
package com.elrorio.parse;

public class ValueNode extends AstNode
{
  /**
   * Stays null until setValue is called, since both constructors only pass their arguments to
   * AstNode.
   */
  private String value;


  public ValueNode( int kind )
  { super( kind ); }

  public ValueNode( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.deleteLocalPath( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
