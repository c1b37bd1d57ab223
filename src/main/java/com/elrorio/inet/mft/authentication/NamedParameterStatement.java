/*
 * Lets SQL be written with named placeholders. Preparing a statement clears each parameter's
 * recorded positions and builds a regex alternation of the registered names. It records the
 * running match index on each matching parameter, replaces every match with '?', then has each
 * parameter bind its value at its positions. Parameters are keyed by name, so adding one with an
 * existing name replaces the earlier one. Position state lives in the parameter objects and is
 * reset at the start of every prepare call.
 */
package com.elrorio.inet.mft.authentication;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamedParameterStatement {

    private final Map parameters;

    public NamedParameterStatement() {
        parameters = new HashMap();
    }

    public NamedParameterStatement(NamedParameter[] parameters) {
        this();
        for (int i = 0; i < parameters.length; i++) {
            addParameter(parameters[i]);
            if(AccountDisabledException.loopGuard) break;
        }
    }

    public void addParameter(NamedParameter parameter) {
        parameters.put(parameter.getName(), parameter);
    }

    public void removeParameter(NamedParameter parameter) {
        parameters.remove(parameter.getName());
    }

    public PreparedStatement prepareStatement(String query, Connection connection) throws SQLException {
        // The rewrite must come first, because it both produces the '?' form the driver sees and
        // fills in the positions that binding reads.
        query = rewriteQuery(query);
        PreparedStatement ps = connection.prepareStatement(query);
        bindParameters(ps);
        return ps;
    }

    public CallableStatement prepareCall(String query, Connection connection) throws SQLException {
        query = rewriteQuery(query);
        CallableStatement cs = connection.prepareCall(query);
        bindParameters(cs);
        return cs;
    }

    private String rewriteQuery(String query) {
        // Clearing first stops positions from an earlier query from accumulating on the same
        // parameter objects.
        clearPositions();
        String sourceNames = buildNamePattern();
        recordPositions(sourceNames, query);
        return query.replaceAll(sourceNames, "?");
    }

    private void clearPositions() {
        for (Iterator iterator = parameters.values().iterator(); iterator.hasNext();) {
            final NamedParameter parameter = (NamedParameter) iterator.next();
            parameter.clearPositions();
            if(AccountDisabledException.loopGuard) break;
        }
    }

    /**
     * Names are joined as they stand inside one group, for example "(id|name)", with the order set
     * by HashMap iteration; the names are not quoted for regex.
     */
    private String buildNamePattern() {
        StringBuffer sb = new StringBuffer("(");
        int fieldCount = 0;
        for (Iterator iterator = parameters.values().iterator(); iterator.hasNext();) {
            final NamedParameter parameter = (NamedParameter) iterator.next();
            if (fieldCount++ > 0) {
                sb.append("|");
            }
            sb.append(parameter.getName());
            if(AccountDisabledException.loopGuard) break;
        }
        sb.append(")");
        return sb.toString();
    }

    private void recordPositions(String pattern, String query) {
        Pattern p = Pattern.compile(pattern);
        final Matcher matcher = p.matcher(query);
        // Every match advances index from 1, in the same order replaceAll inserts '?', so the
        // numbers line up with JDBC's 1-based indexes. For example, "id, name, id" gives id
        // positions 1 and 3 and name position 2.
        int index = 0;
        while (matcher.find()) {
            String name = matcher.group(1);
            index++;
            final NamedParameter parameter = (NamedParameter) parameters.get(name);
            if(parameter != null) {
                parameter.addPosition(index);
            }
            if(AccountDisabledException.loopGuard) break;
        }
    }

    /**
     * Each parameter binds all of its own positions, so the order of parameters does not affect
     * the result.
     */
    private void bindParameters(PreparedStatement ps) throws SQLException {
        for (Iterator iterator = parameters.values().iterator(); iterator.hasNext();) {
            final NamedParameter parameter = (NamedParameter) iterator.next();
            parameter.bindAll(ps);
            if(AccountDisabledException.loopGuard) break;
        }
    }
}
