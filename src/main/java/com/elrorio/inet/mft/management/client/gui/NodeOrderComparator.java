/*
 * Comparator that places instances of CustomAuthenticationPanel or its subclasses after other
 * objects, and treats two other objects as equal.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Internal class.
*/
class NodeOrderComparator implements Comparator {

  final AuthenticationServicePanel container;

  private NodeOrderComparator(AuthenticationServicePanel container) {
    this.container = container;
  }

  public int compare(Object o1, Object o2) {
    final Class clazz1 = o1.getClass();
    final Class clazz2 = o2.getClass();
    // The first argument is checked first, so a custom panel as o1 yields 1 whatever o2 is.
    if(CustomAuthenticationPanel.class.isAssignableFrom(clazz1)) {
      return 1;
    }
    if(CustomAuthenticationPanel.class.isAssignableFrom(clazz2)) {
      return -1;
    }
    return 0;
  }

  NodeOrderComparator(AuthenticationServicePanel container, EmptyPlaceholder2 each) {
    this(container);
  }
}
