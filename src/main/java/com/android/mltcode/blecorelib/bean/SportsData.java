package com.android.mltcode.blecorelib.bean;

/**
 * Sports records of one day as the parser builds them; see l.
 */
public class SportsData extends l {
}
