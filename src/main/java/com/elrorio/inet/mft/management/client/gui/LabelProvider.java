/*
 * Contract for an object that supplies a text label through getLabel.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface LabelProvider {

	public String getLabel();
}
