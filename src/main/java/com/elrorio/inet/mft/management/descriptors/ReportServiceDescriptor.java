/*
 * Holds the report array for a service and serves it through getReports. An instance built with
 * the no-arg constructor keeps null, and getReports then answers a fresh empty array on each call.
 * setReports refuses null, so the array-taking constructor does too, while an empty array is
 * accepted.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCollection;
import com.elrorio.inet.mft.audit.reporting.ReportSource;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor, ReportSource, ReportCollection {

    private Report[] reports;

    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
    }

    public Report[] getReports() {
        // A set array is returned as is, not copied, so a caller changing its elements changes
        // this descriptor.
        return reports != null ? reports : new Report[0];
    }

    public void setReports(Report[] reports) {
        // Null is refused here, so a stored null can come only from the no-arg constructor.
        Assert.notNull(reports);

        this.reports = reports;
    }

    public String toString() {
        return strings;
    }

    private static final String strings = decrypt(toXorChars(
        ""));

    private static char[] toXorChars(String _s_) {
        char[] _c_ = _s_.toCharArray();
        if (_c_.length == 1) {
            _c_[0] ^= 11;
        }
        return _c_;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then returns the
     * interned String. A one-char input is first XORed with the fifth key.
     */
    private static String decrypt(char[] _c_) {
        for (int i = 0, l = _c_.length; i < l; i++) {
            _c_[i] ^= (char)
                  ( i % 5 == 0 ? 40 :
                    i % 5 == 1 ? 59 :
                    i % 5 == 2 ? 96 :
                    i % 5 == 3 ? 104 :
                    11 );
        }
        return new String(_c_).intern();
    }


}
