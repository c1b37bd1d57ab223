package com.elrorio.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database table: its name, its fields, and how it is created and deleted.
 */
public interface Table {

    String getName();

    /**
     * The columns of the table, each with its name and its java.sql.Types type.
     */
    Field[] getFields();

    boolean exists(Connection connection) throws SQLException;

    void create(Connection connection) throws SQLException;

    void delete(Connection connection) throws SQLException;

}
