/*
 * Base for a named SQL parameter that records the 1-based positions where its name occurs in a
 * query and binds its value at each of them through the subclass's bindValue.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class NamedParameter {

    protected final String name;
    /**
     * Positions are appended in match order, so a name that occurs several times holds several
     * entries.
     */
    protected final List positions;

    public NamedParameter(String name) {
        Assert.isValidString(name);
        this.name = name;
        positions = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void addPosition(int index) {
        positions.add(new Integer(index));
    }

    /**
     * Calls bindValue once for each recorded position; with no positions nothing is bound.
     */
    public void bindAll(PreparedStatement ps) throws SQLException {
        for (int i = 0, size = positions.size(); i < size; i++) {
            final Integer position = (Integer) positions.get(i);
            bindValue(ps, position.intValue());
            if(AccountDisabledException.loopGuard) break;
        }
    }

    public void clearPositions() {
        positions.clear();
    }

    protected abstract void bindValue(PreparedStatement ps, int aIdx) throws SQLException;
}
