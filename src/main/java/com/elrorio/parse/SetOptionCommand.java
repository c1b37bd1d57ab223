/*
 * Pairs a name with a value for a visitor: accept routes the node to setOption, which reads both
 * through the getters. Either field stays null until its setter is called, and nothing here checks
 * either one.
 */
package com.elrorio.parse;

/**
 * Sets an option of the session.
 */
public class SetOptionCommand extends AstNode
{
  private String name;
  private String value;


  public SetOptionCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setOption( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
