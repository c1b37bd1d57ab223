package com.elrorio.inet;

/**
 * Connection-level packet that hands itself to the visitor's method for its kind.
 */
public interface Encodable
{
    /**
     * Calls the visitor's method for this packet.
     *
     * @param visitor visitor
     */
    void accept(MessageVisitor3 visitor);
}
