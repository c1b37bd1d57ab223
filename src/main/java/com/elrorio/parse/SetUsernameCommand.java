/*
 * Carries one string from the parser to a visitor: accept routes the node to setUsername, which
 * reads getValue, and value stays null until setValue is called.
 */
package com.elrorio.parse;

/**
 * Sends the user name.
 */
public class SetUsernameCommand extends AstNode
{
  private String value;


  public SetUsernameCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setUsername( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
