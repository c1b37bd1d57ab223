/*
 * Node that NodeReader builds for "delete". Its one required argument, quotes kept, becomes value,
 * and accept dispatches it to deleteRemoteFile.
 */
package com.elrorio.parse;

/**
 * Deletes a remote file.
 */
public class DeleteRemoteFileCommand extends AstNode
{
  private String value;


  public DeleteRemoteFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.deleteRemoteFile( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
