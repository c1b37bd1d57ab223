package com.elrorio.inet.mft.transport.web.multipart;

/**
 * Told of the progress of a stream that an uploaded file is written to.
 */
public interface OutputStreamListener {

    void start();

    void bytesRead(int count);

    void error(String cause);

    void done();
}
