package com.elrorio.inet.mft.transport.web.tokens;

import java.io.Serializable;

/**
 * An object that the web service keeps in a user's HTTP session.
 */
public interface Token extends Serializable {
}
