/*
 * Node that NodeReader builds for the "cd" command. Its one required argument, quotes kept, is
 * stored as path, and accept dispatches it to changeRemoteDir.
 */
package com.elrorio.parse;

/**
 * Changes the remote directory.
 */
public class ChangeRemoteDirCommand extends AstNode
{
  private String path;


  public ChangeRemoteDirCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.changeRemoteDir( this, arg ); }


  public String getPath()
  { return path; }

  public void setPath( String aPath )
  { path = aPath; }
}
