package com.elrorio.inet.transfer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A way of moving data from a source to a target (as it is, or changed on the way), telling a
 * listener how far it got and how it ended.
 */
public interface Transfer {

    /**
     * There is no checked exception, so the end and any error reach the listener instead.
     */
    void transfer(InputStream from, OutputStream to, TransferListener listener);
}
