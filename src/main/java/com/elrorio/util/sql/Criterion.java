package com.elrorio.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A condition of a WHERE clause. Its string form is the SQL text with a <code>?</code> for
 * each value; <code>addTo</code> sets those values.
 */
public interface Criterion {

    /**
     * Sets the values of this criterion's parameters.
     * @param statement the statement.
     * @param index the index of the first parameter of this criterion.
     * @return the index of the parameter after the last one of this criterion.
     * @throws SQLException if a value cannot be set.
     */
    int addTo(PreparedStatement statement, int index) throws SQLException;

}
