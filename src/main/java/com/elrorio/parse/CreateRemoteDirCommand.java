/*
 * Node that NodeReader builds for "mkdir". Its one required argument, quotes kept, becomes value,
 * and accept dispatches it to createRemoteDir.
 */
package com.elrorio.parse;

/**
 * Creates a remote directory.
 */
public class CreateRemoteDirCommand extends AstNode
{
  private String value;


  public CreateRemoteDirCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.createRemoteDir( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
