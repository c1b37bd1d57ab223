/*
 * Builds an XmlFile for a path by layering sources: a transacted source when a manager was given,
 * a plain FileSource otherwise, and Blowfish encryption on top when a key is set, with the iv
 * passed along as given.
 */
package com.elrorio.util.serialization;

import org.apache.commons.transaction.file.FileResourceManager;

public class XmlFileFactory<T> implements DataFileFactory<T>
{
    private final FileResourceManager manager;
    private final byte[] key;
    private final byte[] iv;

    public XmlFileFactory(FileResourceManager manager, byte[] key, byte[] iv)
    {
        this.manager = manager;
        this.key = key;
        this.iv = iv;
    }

    public DataFile<T> create(String path)
    {
        DataSource source = manager != null ? new TransactedFileSource(path, manager) : new FileSource(path);
        if (key != null)
        {
            source = EncipheredSource.createBlowfishSource(source, key, iv);
        }
        return new XmlFile<T>(source);
    }
}
