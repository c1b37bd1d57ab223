package com.elrorio.inet;

/**
 * Shared switch that the key pair encoding turns.
 */
public class FlowControl
{
    /**
     * A single value for the whole process, seen by every session and thread.
     */
    public static boolean flag;
}
