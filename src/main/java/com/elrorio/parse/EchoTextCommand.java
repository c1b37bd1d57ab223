/*
 * Node that NodeReader builds for "echo". Its one required argument, quotes kept, becomes value,
 * and accept sends it to echoText.
 */
package com.elrorio.parse;

/**
 * Prints a text.
 */
public class EchoTextCommand extends AstNode
{
  private String value;


  public EchoTextCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.echoText( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
