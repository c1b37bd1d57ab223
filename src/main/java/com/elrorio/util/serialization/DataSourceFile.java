/*
 * A DataFile that can produce a copy of itself bound to another DataSource.
 */
package com.elrorio.util.serialization;

public interface DataSourceFile<T> extends DataFile<T> {

    DataSourceFile<T> copy(DataSource dataSource);

}
