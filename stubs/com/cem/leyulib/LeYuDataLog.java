/*
 * Stand-in for the LeYu meter SDK (com.cem.leyulib), which no registry reached here serves.
 * A stored (logged) reading decoded by LeYuClass; Temp is in degrees Celsius.
 */
package com.cem.leyulib;

public class LeYuDataLog {
    public float Temp;

    public LeYuDataLog(float temp) {
        Temp = temp;
    }
}
