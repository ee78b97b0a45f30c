package com.android.mltcode.blecorelib.bean;

/**
 * Sports records of one day as the parser builds them; see SportsBean.
 */
public class SportsData extends SportsBean {
}
