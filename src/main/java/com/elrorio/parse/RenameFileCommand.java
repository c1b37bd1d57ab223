package com.elrorio.parse;

/**
 * Renames a local file: name is the old name, label the new one.
 */
public class RenameFileCommand extends AstNode
{
  /**
   * name holds the old name and label the new one. Both stay null until their setters run.
   */
  private String name;
  private String label;


  public RenameFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.renameFile( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }


  public String getLabel()
  { return label; }

  public void setLabel( String aLabel )
  { label = aLabel; }
}
