package com.elrorio.inet.header;

/**
 * A value that stands in a message header: a header, a header parameter, a MIME entity.
 */
public interface HeaderValue {
}
