/*
 * Writes one file inside a FileResourceManager transaction started by the constructor, so the
 * written data is made permanent only when close prepares and commits it. flush and both write
 * overloads roll the transaction back and rethrow on an IOException. close first closes the
 * underlying stream and then prepares and commits. If either of those throws a
 * ResourceManagerException, it rolls back instead.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

final class TransactedOutputStream extends OutputStream
{

    private final FileResourceManager manager;
    private final String id;
    private final OutputStream base;

    public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException
    {
        this.manager = manager;
        id = this.manager.generatedUniqueTxId();
        this.manager.startTransaction(id);
        base = manager.writeResource(id, file.getPath());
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

    public void flush() throws IOException
    {
        try
        {
            base.flush();
        }
        catch (IOException e)
        {
            rollbackTransaction();
            throw e;
        }
    }

    public void write(int b) throws IOException
    {
        try
        {
            base.write(b);
        }
        catch (IOException e)
        {
            rollbackTransaction();
            throw e;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            base.write(b, off, len);
        }
        catch (IOException e)
        {
            rollbackTransaction();
            throw e;
        }
    }

    /**
     * Any exception from the rollback is ignored. Each stream owns exactly one transaction id, so
     * the id is not reused after this.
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
