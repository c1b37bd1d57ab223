package com.elrorio.inet.util;

/**
 * Finds the codec of a transfer encoding by its name: the MIME names (base64, quoted-printable,
 * x-uuencode) and the one-letter names of encoded header words (B, Q).
 */
public final class CodecFactory {

    private CodecFactory() {
    }

    /**
     * @return the codec, or null for an identity encoding (7bit, 8bit, binary) or an unknown one
     */
    public static Codec getCodec(String encoding) {
        // A missing encoding counts as identity.
        if (encoding == null) {
            return null;
        }
        // Surrounding spaces and case are ignored, so " Base64 " and "B" both match.
        String name = encoding.trim().toLowerCase();
        if (name.equals("b") || name.equals("base64")) {
            return new Base64();
        }
        if (name.equals("q") || name.equals("quoted-printable")) {
            return new QuotedPrintable();
        }
        if (name.equals("uuencode") || name.equals("x-uuencode") || name.equals("x-uue")) {
            return new Uuencode();
        }
        // Identity and unknown encodings both give null; the caller cannot tell them apart.
        return null;
    }
}
