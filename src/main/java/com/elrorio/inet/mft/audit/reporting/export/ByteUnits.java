package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.ByteFormat.Measurement;

/**
 * Brings two series of byte counts to one unit, that of the largest count of both.
 */
final class ByteUnits {

    private ByteUnits() {
    }

    static Measurement measurementFor(double[] first, double[] second) {
        // Starting at 0 means negative counts never pick the unit. With two empty arrays, the unit
        // is that of 0.
        double max = 0.0D;
        for (int i = 0; i < first.length; i++) {
            max = Math.max(max, first[i]);
        }
        for (int i = 0; i < second.length; i++) {
            max = Math.max(max, second[i]);
        }
        // Both arrays are divided in place by the unit's factor. The caller gets the unit back to
        // label the values with.
        Measurement measurement = Measurement.create(max);
        for (int i = 0; i < first.length; i++) {
            first[i] /= measurement.factor;
        }
        for (int i = 0; i < second.length; i++) {
            second[i] /= measurement.factor;
        }
        return measurement;
    }
}
