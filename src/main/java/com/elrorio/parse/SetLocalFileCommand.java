/*
 * Carries one path string from the parser to a visitor: accept routes the node to setLocalFile,
 * which reads getPath, and path stays null until setPath is called.
 */
package com.elrorio.parse;

/**
 * Sets the local directory.
 */
public class SetLocalFileCommand extends AstNode
{
  private String path;


  public SetLocalFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setLocalFile( this, arg ); }


  public String getPath()
  { return path; }

  public void setPath( String aPath )
  { path = aPath; }
}
