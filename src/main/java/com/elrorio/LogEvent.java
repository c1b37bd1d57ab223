/*
 * Event carrying a text message. dispatch routes it to the listener's visitWarning method and does
 * nothing for a null listener. The text is kept exactly as passed, null included.
 */
package com.elrorio;

public class LogEvent extends BaseEvent
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private String text;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public LogEvent(Object source, String text)
    {
        super(source);
        this.text = text;
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public String getText()
    {
        return text;
    }

    /**
     * Unlike ErrorEvent2 and StatusEvent2, this event goes to visitWarning.
     */
    @Override
    public void dispatch(EngineListener listener)
    {
        if (listener != null)
        {
            listener.visitWarning(this);
        }
    }

}
