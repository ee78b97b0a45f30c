/*
 * Collects fixed numbers for the sleep-dot module as static final fields of several integer types;
 * minRecordCount holds the same 180-record minimum that AnalysisBuilder applies.
 */
package com.pelrerex.sdk.core.sleepdot.analysis;

public class SleepDotConstants {
	public final static byte maxByte=6;

	public final static int phaseThree = 3;
	public final static int levelTwo = 2;
	public final static int levelOne = 1;
	
	public final static int levelZero = 0;
	
	public final static byte byteSixteen = 16;
	public final static byte byteTwentySix = 26;
	public final static int maxInvalidValue = 32700;
	public final static byte byteThirtyFive = 35;
	public final static byte byteSeventy=70;
	public final static int flagValid=1;
	public final static int flagInvalid=2;
	public final static short maxShort=255;
	public final static byte byteThirty = 30;
	public final static byte byteTwo = 2;
	//16小时
	public final static int sixteenHourMinutes = 16 * 60;
	public final static short shortOne=1;
	public final static short shortTwo=2;
		
	public final static int minRecordCount = 180;
	
	//10 seconds
	public final static int tenSeconds = 10;
	//10 分钟
	public final static int tenMinutes = 10;
	
}
