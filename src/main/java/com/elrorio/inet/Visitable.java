package com.elrorio.inet;

/**
 * A channel message that hands itself to the channel's visitor method for
 * its kind.
 */
public interface Visitable {

    /**
     * Calls the visitor's method for this message.
     * @param visitor the visitor
     */
    void accept(MessageVisitor5 visitor);
}
