/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A WHERE clause built from (column, operator, value) terms joined by AND; values go in as
 * arguments.
 */
public class k {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    public static k b(String column, String op, Object value) {
        return new k().and(column, op, value);
    }

    public k and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append("\" ").append(op).append(" ?");
        args.add(toArg(value));
        return this;
    }

    k and(k other) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(other.sql).append(')');
        args.addAll(other.args);
        return this;
    }

    /**
     * How a value is stored: dates as milliseconds, booleans as 0 or 1.
     */
    static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
