/*
 * Matches cipher suite names without regard to case. SslSessionHandler.configureCipherSuites uses
 * it to intersect the suites a socket supports with the configured list.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.functor.BinaryPredicate;

class CipherSuiteMatcher extends BinaryPredicate<String, String> {

    final SslSessionHandler handler;

    CipherSuiteMatcher(SslSessionHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean evaluate(String left, String right) {
        return left.equalsIgnoreCase(right);
    }

}
