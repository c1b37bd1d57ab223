/*
 * Wraps the read stream of one FileResourceManager transaction. The constructor generates a
 * transaction id, starts the transaction and opens the resource for reading, so the transaction
 * stays live for the whole life of the stream. Reads delegate to that stream, and an IOException
 * triggers a rollback before it is rethrown. close releases the stream, then prepares and commits,
 * and falls back to a rollback if either step throws.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

final class TransactedInputStream extends InputStream
{
    private final FileResourceManager manager;
    private final String id;
    private final InputStream base;

    public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException
    {
        this.manager = manager;
        id = this.manager.generatedUniqueTxId();
        this.manager.startTransaction(id);
        base = manager.readResource(id, file.getPath());
    }

    public void close() throws IOException
    {
        IOTools.close(base);

        try
        {
            manager.prepareTransaction(id);
            manager.commitTransaction(id);
        }
        catch (ResourceManagerException e)
        {
            rollbackTransaction();
        }
    }

    public int read() throws IOException
    {
        try
        {
            return base.read();
        }
        catch (IOException e)
        {
            rollbackTransaction();
            throw e;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        try
        {
            return base.read(b, off, len);
        }
        catch (IOException e)
        {
            rollbackTransaction();
            throw e;
        }
    }

    /**
     * Errors from the rollback are swallowed, so the caller still sees the original read
     * exception, or close returns normally.
     */
    private void rollbackTransaction()
    {
        try
        {
            manager.rollbackTransaction(id);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }
}
