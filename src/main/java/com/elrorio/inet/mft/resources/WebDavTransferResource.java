/*
 * Wraps a WebdavStorage as a FileTransferResource whose isClosed closes the resource and then
 * always reports true.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.WebdavStorage;

public class WebDavTransferResource extends FileTransferResource {
    public WebDavTransferResource(ResourceDescriptor descriptor, WebdavStorage storage) {
        super(descriptor, storage);
    }

    @Override
    public boolean isClosed() {
        close();
        return true;
    }
}
