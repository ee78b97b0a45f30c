/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * One figure of a measurement. Types the driver reads: 2 weight, 3 BMI, 4 body fat, 7 water,
 * 9 muscle, 10 bone, 12 BMR, 13 a figure it blanks.
 */
package com.kitnew.ble;

public class QNItemData {
    public int type;
    public float value;

    public QNItemData(int type, float value) {
        this.type = type;
        this.value = value;
    }
}
