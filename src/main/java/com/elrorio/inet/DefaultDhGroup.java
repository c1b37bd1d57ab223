package com.elrorio.inet;

import java.math.BigInteger;

/**
 * The default group of the server's Diffie-Hellman exchange ({@link DhExchangeBase}): the fixed group
 * of the client's exchange ({@link DhKeyExchange}), whose prime is a hidden string. An interface of
 * its own, so that the group is read only where it is named.
 */
public interface DefaultDhGroup {

    BigInteger DEFAULT_PRIME = DhKeyExchange.PRIME;

    BigInteger DEFAULT_GENERATOR = DhKeyExchange.GENERATOR;
}
