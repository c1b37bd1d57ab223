package com.elrorio.util.serialization.xml;

import java.beans.PersistenceDelegate;

/**
 * The persistence delegate that writes objects of one class to XML.
 */
public interface DelegateEntry {

    /**
     * The class whose objects the delegate from getDelegate writes.
     */
    Class getSupportedClass();

    PersistenceDelegate getDelegate();

}
