/*
 * Declares an object that accepts a whole array of triggers at once.
 */
package com.elrorio.inet.mft.workflow;

public interface TriggerHolder {

    public void setTriggers(Trigger[] triggers);
}
