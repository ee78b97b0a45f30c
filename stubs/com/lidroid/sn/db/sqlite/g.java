/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.db.sqlite;

/**
 * A query of one table: from(class), then where/and terms.
 */
public class g {
    private final Class<?> type;
    private final k where = new k();

    private g(Class<?> type) {
        this.type = type;
    }

    public static g from(Class<?> type) {
        return new g(type);
    }

    public g where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public g where(k clause) {
        where.and(clause);
        return this;
    }

    public g and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return type;
    }

    public String getWhereSql() {
        return where.sql.toString();
    }

    public String[] getWhereArgs() {
        return where.args.toArray(new String[0]);
    }
}
