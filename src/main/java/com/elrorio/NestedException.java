package com.elrorio;

public class NestedException extends Exception
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    protected final Exception wrapped;
    
    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public NestedException( String msg )
    {
        this( msg, null );
    }
    
    public NestedException( String msg, Exception e )
    {
        super( msg );
        this.wrapped = e;
    }
    
    public NestedException( Exception e )
    {
        this( e.getMessage(), e );
    }
    
    //-----------------------------------------------------------
    // Accessors
    //-----------------------------------------------------------
    public Exception getWrapped()
    {
        return this.wrapped;
    }
}
