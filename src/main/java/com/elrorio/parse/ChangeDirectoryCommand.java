package com.elrorio.parse;

/**
 * Changes the client's directory.
 */
public class ChangeDirectoryCommand extends AstNode
{
  private String value;


  public ChangeDirectoryCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.changeDirectory( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
