/*
 * Stand-in for xUtils 2.x (not served by any registry): a WHERE clause built from
 * (column, operator, value) conditions joined by AND / OR; values travel as bound arguments.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    WhereBuilder append(String join, WhereBuilder group) {
        if (clause.length() > 0) {
            clause.append(' ').append(join).append(' ');
        }
        clause.append('(').append(group.clause).append(')');
        args.addAll(group.args);
        return this;
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (clause.length() > 0 && join != null) {
            clause.append(' ').append(join).append(' ');
        }
        String sqlOp = "==".equals(op) ? "=" : op;
        clause.append('"').append(column).append('"');
        if (value == null) {
            clause.append("!=".equals(sqlOp) || "<>".equals(sqlOp) ? " IS NOT NULL" : " IS NULL");
        } else {
            // This stub puts a ? in the clause and keeps the value in args for getArgs. xUtils 2.x
            // writes the values into the clause text itself.
            clause.append(' ').append(sqlOp).append(" ?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
