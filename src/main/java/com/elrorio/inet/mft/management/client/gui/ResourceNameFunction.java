/*
 * Unary function that maps each ResourceDescriptor to the value of its getName.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Internal class.
*/
class ResourceNameFunction extends UnaryFunction<ResourceDescriptor, String> {

  final ResourceEvent panel;

  ResourceNameFunction(ResourceEvent panel) {
    this.panel = panel;
  }

  @Override
  public String evaluate(ResourceDescriptor resource) {
    // A null descriptor throws NullPointerException here.
    return resource.getName();
  }
}
