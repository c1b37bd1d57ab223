/*
 * Abstract base for engine events. Subclasses store their own data and implement dispatch by
 * calling the matching EngineListener method, so a caller can hand any event to a listener without
 * type checks.
 */
package com.elrorio;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
	public static boolean enabled;

	//-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    /**
     * Constructs the Event based on the source object.
     */
    protected BaseEvent(Object source)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs a
        // source.
        super(source);
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public abstract void dispatch(EngineListener listener);
    
}
