package com.elrorio.parse;

/**
 * Asks for a password: name is the prompt, label the setting that takes the answer.
 */
public class PromptPasswordCommand extends AstNode
{
  private String name;
  private String label;


  public PromptPasswordCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.promptPassword( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }


  /**
   * Names the setting that takes the password. It stays null until setLabel is called and is not
   * checked here.
   */
  public String getLabel()
  { return label; }

  public void setLabel( String aLabel )
  { label = aLabel; }
}
