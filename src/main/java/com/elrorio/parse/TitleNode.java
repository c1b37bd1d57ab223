/*
 * AST node holding a title string. On accept it passes itself and arg to visitor.queryValue and
 * returns that call's result.
 */
package com.elrorio.parse;

public class TitleNode extends AstNode
{
  /**
   * Stays null until setTitle is called, since neither constructor sets it.
   */
  private String title;


  public TitleNode( int kind )
  { super( kind ); }

  public TitleNode( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.queryValue( this, arg ); }


  public String getTitle()
  { return title; }

  public void setTitle( String aTitle )
  { title = aTitle; }
}
