/*
 * Stand-in for the LeYu meter SDK (com.cem.leyulib), which no registry reached here serves.
 * A live reading decoded by LeYuClass; Temp is in degrees Celsius.
 */
package com.cem.leyulib;

public class LeYuRealData {
    public float Temp;

    public LeYuRealData(float temp) {
        Temp = temp;
    }
}
