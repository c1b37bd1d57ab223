package com.elrorio.parse;

/**
 * Uploads a file, to the target name if one is given.
 */
public class UploadFileCommand extends AstNode
{
  private String source;
  /**
   * May stay null, since the class comment makes the target name optional.
   */
  private String target;


  public UploadFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.uploadFile( this, arg ); }


  public String getSource()
  { return source; }

  public void setSource( String aSource )
  { source = aSource; }


  public String getTarget()
  { return target; }

  public void setTarget( String aTarget )
  { target = aTarget; }
}
