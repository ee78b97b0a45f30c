package com.landicorp.params;

/**
 * The wearer as the band keeps them: height in cm, weight in kg, sex (0 male, 1 female) and
 * birthday as yyyyMMdd.
 */
public class PersonalParams {

    public int height;

    public int weight;

    public int sex;

    public String birthday;
}
