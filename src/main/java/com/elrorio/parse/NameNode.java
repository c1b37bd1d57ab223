/*
 * AST node that holds a single name string and, when visited, passes itself to
 * visitor.deleteLocalFile.
 */
package com.elrorio.parse;

public class NameNode extends AstNode
{
  /**
   * Stays null until setName is called, since neither constructor sets it.
   */
  private String name;


  public NameNode( int kind )
  { super( kind ); }

  public NameNode( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.deleteLocalFile( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }
}
