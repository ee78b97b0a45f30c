package com.landicorp.lklB3;

/**
 * Stride lengths in cm the band counts distance with.
 */
public class StepLenght {

    public int walk;

    public int run;
}
