/*
 * A named parameter holding a non-null string, bound with setString at every position recorded for
 * its name.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringParameter extends NamedParameter {

    private final String value;

    public StringParameter(String name, String value) {
        super(name);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void bindValue(PreparedStatement ps, int aIdx) throws SQLException {
        ps.setString(aIdx, value);
    }
}
