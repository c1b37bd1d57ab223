package com.elrorio.inet.mft.subsystems.gui.template;

/**
 * Thrown if user cancelled an operation.
 */
public class CancelledException2 extends Exception{}
