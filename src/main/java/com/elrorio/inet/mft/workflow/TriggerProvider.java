/*
 * Declares an object that hands out its current triggers as an array.
 */
package com.elrorio.inet.mft.workflow;

public interface TriggerProvider {

    public Trigger[] getTriggers();

}
