package com.elrorio.util.sql;

import com.elrorio.util.Assert;

/**
 * A column of a table: its name and its SQL type (a <code>java.sql.Types</code> value).
 */
public class Field {
    private final String name;
    /**
     * A java.sql.Types value; the criteria pass it to setObject as the SQL type.
     */
    private final int type;

    public Field(String name, int type) {
        Assert.notNull(name);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
