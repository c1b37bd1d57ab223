package com.elrorio.parse;

/**
 * Asks for a value: name is the prompt, label the setting that takes the answer.
 */
public class PromptInputCommand extends AstNode
{
  private String name;
  private String label;


  public PromptInputCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.promptInput( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }


  /**
   * Names the setting that takes the answer. It stays null until setLabel is called and is not
   * checked here.
   */
  public String getLabel()
  { return label; }

  public void setLabel( String aLabel )
  { label = aLabel; }
}
