/*
 * Supplies a Mac whose engine ignores its key and its input and always yields a zero-length code,
 * for places where no message authentication is applied.
 */
package com.elrorio.inet;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

/**
 * The MAC that needs no provider and no key: it authenticates nothing and its code is empty.
 */
public class BuiltInMac extends Mac {

    public BuiltInMac() {
        super(new EmptyMacSpi(), null, "");
        try {
            // Mac refuses update and doFinal until init has run, so initializing here makes the
            // object ready at once; this engine accepts the null key.
            init(null);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static final class EmptyMacSpi extends MacSpi {

        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
        }

        protected void engineUpdate(ByteBuffer input) {
            // Moving the position to the limit marks the buffer as consumed.
            input.position(input.limit());
        }

        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
