/*
 * STAND-IN for the WebdavListener of the changed Slide WebDAV library that WebdavStorage was
 * written against, which can't be had (the served slide-webdavlib 2.1 has no such type).
 * Only what WebdavStorage calls.
 */
package org.apache.webdav.lib;

import java.util.EventListener;

/** Hears the progress of the transfers of a {@link WebdavResource}. */
public interface WebdavListener extends EventListener {

    void progress(WebdavProgressEvent event);
}
