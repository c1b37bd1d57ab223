/*
 * A dynamic proxy implements Connection, and its prepareStatement returns a second proxy
 * implementing PreparedStatement. That second proxy records the arguments of every setObject call
 * (parameter index, value, SQL type) in the shared parameters list. Each test runs createStatement
 * against this connection and compares the recorded calls with the expected order. JUnit's default
 * per-method lifecycle gives each test a fresh instance, so the list starts empty every time.
 */
package com.elrorio.util.sql;

import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The values of a statement reach the parameters that its SQL text numbers them by. */
class StatementParametersTest {

    /**
     * One entry per setObject call, in call order, each holding the call's arguments as a list so
     * that whole calls compare with equals.
     */
    private final List<List<Object>> parameters = new ArrayList<List<Object>>();

    private final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{Connection.class}, (proxy, method, args) -> {
                // Any Connection call other than prepareStatement fails the test.
                assertEquals("prepareStatement", method.getName());
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreparedStatement.class},
                        (statement, call, values) -> {
                            // Only setObject is allowed, so values must be bound as
                            // setObject(index, value, sqlType); a setInt or setTimestamp call
                            // would fail here.
                            assertEquals("setObject", call.getName());
                            parameters.add(Arrays.asList(values));
                            return null;
                        });
            });

    /**
     * Each field's declared SQL type is what setObject receives as its third argument.
     */
    private static final Field id = new Field("id", Types.INTEGER);
    private static final Field time = new Field("time", Types.TIMESTAMP);
    private static final Field name = new Field("name", Types.VARCHAR);

    @Test
    void criteriaNumberTheirParametersInTheOrderOfTheirText() throws Exception {
        Timestamp from = new Timestamp(1000);
        Timestamp to = new Timestamp(2000);
        AndCriterion criterion = new AndCriterion(new BetweenCriterion(time, from, to), new GreaterCriterion(id, 7L));
        new Select("log", new Field[]{id}, criterion, null).createStatement(connection);

        assertEquals("(time BETWEEN ? AND ?) AND (id > ?)", criterion.toString());
        // The two BETWEEN values take parameters 1 and 2 because they come first in the text. The
        // greater-than value follows as 3 and is bound with id's INTEGER type even though it is a
        // Long.
        assertEquals(Arrays.asList(
                Arrays.asList(1, from, Types.TIMESTAMP),
                Arrays.asList(2, to, Types.TIMESTAMP),
                Arrays.asList(3, 7L, Types.INTEGER)), parameters);
    }

    @Test
    void updateCriterionParametersFollowTheValues() throws Exception {
        new Update("t", new Field[]{name, time}, new Object[]{"a", new Timestamp(5)},
                new GreaterCriterion(id, 3L)).createStatement(connection);

        // The two SET values take parameters 1 and 2, so the criterion's single value must
        // continue at 3 rather than restart at 1.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(parameters.get(0).get(0), parameters.get(1).get(0), parameters.get(2).get(0)));
        // The third binding carries the criterion's value, which shows that the numbering runs on
        // past the SET values.
        assertEquals(3L, parameters.get(2).get(1));
    }
}
