package com.elrorio.inet;

/**
 * Base of the handlers of the file transfer requests that a version of the
 * protocol added: the subclass binds its request and registers its codecs.
 */
public abstract class CodecHandler extends AbstractSessionHandler2 {
}
