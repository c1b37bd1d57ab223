/*
 * Event carrying a status text. dispatch calls visitComplete on a non-null listener and ignores a
 * null one.
 */
package com.elrorio;

public class StatusEvent2 extends BaseEvent
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private String text;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public StatusEvent2(Object source, String text)
    {
        super(source);
        // The text is stored unchanged. getText returns that same reference.
        this.text = text;
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public String getText()
    {
        return text;
    }

    @Override
    public void dispatch(EngineListener listener)
    {
        if (listener != null)
        {
            listener.visitComplete(this);
        }
    }
}
