package com.elrorio.inet;

import java.math.BigInteger;

/**
 * The default group of the server's Diffie-Hellman exchange ({@link DhExchangeBase}) and the name of
 * its key algorithm: the fixed group and key algorithm of the client's exchange ({@link DhKeyExchange}),
 * whose prime and name are hidden strings. An interface of its own, so that they are read only where
 * they are named.
 */
public interface DefaultDhGroup {

    /**
     * The same objects as DhKeyExchange's, so both exchanges use one group and one algorithm name.
     */
    BigInteger DEFAULT_PRIME = DhKeyExchange.PRIME;

    BigInteger DEFAULT_GENERATOR = DhKeyExchange.GENERATOR;

    String KEY_ALGORITHM = DhKeyExchange.KEY_ALGORITHM;
}
