/*
 * Event recording an old and a new name. dispatch passes it to the listener's visitPermission
 * method and skips a null listener.
 */
package com.elrorio;

public class RenameEvent extends BaseEvent
{
    //-----------------------------------------------------------
    // Variables
    //-----------------------------------------------------------
    private String oldName;
    private String newName;
    
    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public RenameEvent( Object source, String oldName, String newName )
    {
        // Neither name is checked or normalized, unlike the PathUtils calls in ChannelInfo and
        // SessionInfo. Both are stored as given.
        super( source );
        this.oldName = oldName;
        this.newName = newName;
    }
    
    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public String getOldName()
    {
        return oldName;
    }
    
    public String getNewName()
    {
        return newName;
    }
    
    @Override
    public void dispatch( EngineListener listener )
    {
        if ( listener != null )
        {
            listener.visitPermission( this );
        }
    }
}
