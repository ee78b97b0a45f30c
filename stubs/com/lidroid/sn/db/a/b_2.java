/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn.db.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The column a field is stored in.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b_2 {
    String column();
}
