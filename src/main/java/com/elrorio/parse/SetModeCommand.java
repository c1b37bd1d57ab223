/*
 * Carries one string from the parser to a visitor: accept routes the node to setMode, which reads
 * getValue, and value stays null until setValue is called.
 */
package com.elrorio.parse;

/**
 * Sets the transfer mode.
 */
public class SetModeCommand extends AstNode
{
  private String value;


  public SetModeCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setMode( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
