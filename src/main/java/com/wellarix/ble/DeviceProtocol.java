/*
 * Builds read and write command frames for device settings and turns the device's replies into
 * display strings. doWithRcvData checks each reply with FrameUtil.validData and dispatches on its
 * first byte, the same code the request was built with. Write codes are the read codes with bit
 * 0x40 set, so write replies take their own cases and get one of three status strings from
 * setResultText. errorCount is the only state and is shared by every write reply.
 */
package com.wellarix.ble;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DeviceProtocol {
	// infomation cmd
	public static final byte SN_CMD = 0x00;
	public static final byte DEVICE_VERSION_CMD = 0x01;
	public static final byte HARDWARE_VERSION_CMD = 0x02;
	public static final byte MANUFACTURE_DATE_CMD = 0x03;
	
	public static final byte DEVICE_STATUS_CMD = 0x04;
	public static final byte DEVICE_TIME_CMD = 0x05;
	public static final byte T1_ADOPT_INTERVAL_CMD = 0x06;
	
	public static final byte SLEEP_ADOPT_INTERVAL_CMD = 0x0D;
	public static final byte STEP_ADOPT_INTERVAL_CMD = 0x0E;

	public static final byte CALIBRATE_T1_CMD = 0x07;
	public static final byte SLEEP_THRESHOLD_CMD = 0x08;

	public static final byte RT_TEMPERATURE1_CMD = 0x09;
	public static final byte BATTERY_LEVEL_CMD = 0x0B;

	/**
	 * ORing two byte constants yields an int, but the result is a compile-time constant that fits
	 * in a byte, so it is stored without a cast; for example 0x40 | 0x05 = 0x45.
	 */
	public static final byte CMD_CODE_64 = 0x40;
	public static final byte WRITE_TIME_CMD = CMD_CODE_64 | 0x05;
	public static final byte WRITE_T1_ADOPT_INTERVAL_CMD = CMD_CODE_64 | 0x06;
	
	public static final byte WRITE_SLEEP_ADOPT_INTERVAL_CMD = CMD_CODE_64 | 0x0D;
	public static final byte WRITE_STEP_ADOPT_INTERVAL_CMD = CMD_CODE_64 | 0x0E;
	
	public static final byte WRITE_CALIBRATE_T1_CMD = CMD_CODE_64 | 0x07;
	public static final byte WRITE_SLEEP_THRESHOLD_CMD = CMD_CODE_64 | 0x08;
	
	/**
	 * Run of consecutive failed write replies, counted across all write commands.
	 */
	private static int errorCount = 0;

	/**
	 * Returns null for an empty reply and "Rtd crc error." when validation fails. A valid reply
	 * whose code has no case gets "Rcv Invalid data...".
	 */
	public static String doWithRcvData(byte[] data) {
		if (data.length == 0) return null;
        String result = "Rcv Invalid data...";
        
        if (FrameUtil.validData(data)) {
        	switch (data[0]) {
        	// These case labels compile on a byte switch because every constant is a compile-time
        	// byte constant.
        	case BATTERY_LEVEL_CMD:
        		result = batteryText(data);
        		break;
        	case RT_TEMPERATURE1_CMD:
        	  result = temperatureText(data);
        	  break;
			case DEVICE_TIME_CMD:
        	  result = dateText(data);
        	  break;
            case WRITE_TIME_CMD:
          	  result = writeTimeResult(data);
          	  break;
            case WRITE_T1_ADOPT_INTERVAL_CMD:
          	  result = writeT1AdoptResult(data);
          	  break;
            case WRITE_SLEEP_ADOPT_INTERVAL_CMD:
            	result = writeSleepAdoptResult(data);
            	break;
            case WRITE_STEP_ADOPT_INTERVAL_CMD:
            	result = writeStepAdoptResult(data);
            	break;
            case WRITE_CALIBRATE_T1_CMD:
            	result = writeCalibrateResult(data);
            	break;
            case WRITE_SLEEP_THRESHOLD_CMD:
            	result = writeSleepThresholdResult(data);
            	break;
			case SN_CMD:
        	  result = DeviceProtocol.hexText(data);
        	  break;
			case DEVICE_VERSION_CMD:
        	  result = DeviceProtocol.floatText(data);
        	  break;
			case HARDWARE_VERSION_CMD:
        	  result = DeviceProtocol.rawHexText(data);
        	  break;
			case MANUFACTURE_DATE_CMD:
        	  result = DeviceProtocol.reverseHexText(data);
        	  break;
			case DEVICE_STATUS_CMD:
        	  result = DeviceProtocol.statusText(data);
        	  break;
			// The three interval replies share one formatter.
			case T1_ADOPT_INTERVAL_CMD:
			case SLEEP_ADOPT_INTERVAL_CMD:
			case STEP_ADOPT_INTERVAL_CMD:
				result = DeviceProtocol.cmdHexText(data);
				break;
			case CALIBRATE_T1_CMD:
				result = DeviceProtocol.calibrateText(data);
				break;
			case SLEEP_THRESHOLD_CMD:
				result = DeviceProtocol.reorderedHexText(data);
				break;

			default:
				break;
        	}
           
        } else {
           result = "Rtd crc error.";
        }
        return result;
	}
	/**
	 * hexText, rawHexText, reverseHexText, statusText, cmdHexText and calibrateText all return the
	 * same thing: hex text of the payload as reversed by FrameUtil.reverseData.
	 */
	private static String hexText(final byte[] data) {
		String result = ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
		return result;
	}
	
	/**
	 * Reads data[1] minus one bytes, starting at index 2, as a float; with data[1] = 5 it reads
	 * data[2] to data[5].
	 */
	private static String floatText(final byte[] data) {
		String result = "";
		int len = data[1]-1;
		byte[] temp = new byte[len];
		for (int i = 0; i < len; i++) {
			temp[i] = data[i+2];
		}
		float value = ByteUtil.byte2float(temp, 0);
		result = Float.toString(value);
		return result;
	}
	
	private static String rawHexText(final byte[] data) {
		return ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
	}
	
	private static String reverseHexText(final byte[] data) {
		String result = ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
		return result;
	}
	
	private static String statusText(final byte[] data) {
		return ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
	}
	
	/**
	 * Bytes 2 to 5 are reversed into one int of seconds, the same layout as the history start
	 * frame, and widened to milliseconds with a long multiply before formatting.
	 */
	private static String dateText(final byte[] data) {
		byte[] temp = new byte[4];
		temp[0] = data[5];
		temp[1] = data[4];
		temp[2] = data[3];
		temp[3] = data[2];
		int seconds = ByteUtil.byteArrayToInt(temp); 
		String date = TimeUtil.second2Date(seconds * 1000L);
		return date;
	}
	
	private static String cmdHexText(final byte[] data) {
		String result = ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
		return result;
	}
	
	private static String calibrateText(final byte[] data) {
		String result = ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
		return result;
	}

	
	/**
	 * The reversed payload read as hex is hundredths of a degree, so 0E6C gives 3692, shown as
	 * 36.92℃. Locale.US keeps the decimal separator a point whatever the default locale.
	 */
	private static String temperatureText(final byte[] data) {
		DecimalFormat df = null;
		df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		int value = Integer.parseInt(ByteUtil.bytes2HexString(FrameUtil.reverseData(data)), 16);
		String temperature = df.format(value / 100D) + "℃";
		
		return temperature;
	}
	
	/**
	 * Same conversion as temperatureText, but formatted with the default locale, so the separator
	 * follows the JVM's locale.
	 */
	private static String temperatureTextAlt(byte[] data) {
		DecimalFormat df = null;
		df = new DecimalFormat("######0.00");
		int value = Integer.parseInt(ByteUtil.bytes2HexString(FrameUtil.reverseData(data)), 16);
		String temperature = df.format(value / 100D) + "℃";
		
		return temperature;
	}
	
	/**
	 * The reversed payload read as one hex number is the percentage, so hex 64 gives 100%.
	 */
	private static String batteryText(byte[] data) {
		int value = Integer.parseInt(ByteUtil.bytes2HexString(FrameUtil.reverseData(data)), 16);
		return String.valueOf(value) + "%";
	}
	/**
	 * Swaps the bytes inside each of two pairs: data[2..5] = A B C D gives the hex of B A D C, two
	 * 16-bit values each with the high byte first.
	 */
	private static String reorderedHexText(byte[] data) {
		byte[] temp = new byte[4];
		temp[0] = data[3];
		temp[1] = data[2];
		temp[2] = data[5];
		temp[3] = data[4];
		String result = ByteUtil.bytes2HexString(temp);
		return result;
		
	}
	// A reply of length 2 with status 0 means the write failed; repeated failures are reported as a write error
	private static String setResultText(final byte[] data) {
		if (data[1] == 0x02 && data[2] == 0x00){
			errorCount++;
			// Failures one to three return isarahSetFailed; the fourth returns isarahWriteError
			// and starts the count again.
			if (errorCount < 4) return "isarahSetFailed";
			errorCount = 0;
			return "isarahWriteError";
		}
  	    // Any other reply counts as success and ends the failure run.
  	    errorCount = 0;
  	    return "isarahSetSucceed";
	}
	/**
	 * Every write reply goes through the same status logic.
	 */
	private static String writeTimeResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);
	}
	
	private static String writeT1AdoptResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);

	}
	
	private static String writeSleepAdoptResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);
	}
	
	private static String writeStepAdoptResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);
	}
	
	private static String writeCalibrateResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);
	}
	
	private static String writeSleepThresholdResult(final byte[] data) {
      return DeviceProtocol.setResultText(data);
	}
	
	/**
	 * Read builders pass one code to FrameUtil.compriseReadCmd, and doWithRcvData decodes the
	 * reply by that same code.
	 */
	public static byte[] rSnCmd(){
		return FrameUtil.compriseReadCmd(SN_CMD);
	}

	public static byte[] rDeviceVersionCmd(){
		return FrameUtil.compriseReadCmd(DEVICE_VERSION_CMD);
	}
	
	public static byte[] rHardwareVersionCmd(){
		return FrameUtil.compriseReadCmd(HARDWARE_VERSION_CMD);
	}
	
	public static byte[] rManufatureDateCmd(){
		return FrameUtil.compriseReadCmd(MANUFACTURE_DATE_CMD);
	}
	
	public static byte[] rDeviceStatusCmd(){
		return FrameUtil.compriseReadCmd(DEVICE_STATUS_CMD);
	}
    public static byte[] rT1AdoptIntervalCmd(){
    	return FrameUtil.compriseReadCmd(T1_ADOPT_INTERVAL_CMD);
    }
	public static byte[] rSleepAdoptIntervalCmd(){
		return FrameUtil.compriseReadCmd(SLEEP_ADOPT_INTERVAL_CMD);
	}
	public static byte[] rStepAdoptIntervalCmd(){
		return FrameUtil.compriseReadCmd(STEP_ADOPT_INTERVAL_CMD);
	}
	public static byte[] rCalibrateT1Cmd(){
		return FrameUtil.compriseReadCmd(CALIBRATE_T1_CMD);
	}
	/**
	 * Write builders pair the write code with the caller's payload; the reply comes back under
	 * that code and is answered by setResultText.
	 */
	public static byte[] wCalibrateT1Cmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_CALIBRATE_T1_CMD, data);
	}
	public static byte[] rSleepThresholdCmd(){
		return FrameUtil.compriseReadCmd(SLEEP_THRESHOLD_CMD);
	}
	public static byte[] wSleepThresholdCmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_SLEEP_THRESHOLD_CMD, data);
	}
	public static byte[] rRtTemperature1Cmd(){
		return FrameUtil.compriseReadCmd(RT_TEMPERATURE1_CMD);
	}
	public static byte[] rBatteryLevelCmd(){
		return FrameUtil.compriseReadCmd(BATTERY_LEVEL_CMD);
	}


	public static byte[] rDeviceTimeCmd(){
		return FrameUtil.compriseReadCmd(DEVICE_TIME_CMD);
	}
	
	public static byte[] wTimeCmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_TIME_CMD, data);
	}

	public static byte[] wT1AdoptIntervalCmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_T1_ADOPT_INTERVAL_CMD, data);
	}
	public static byte[] wSleepAdoptIntervalCmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_SLEEP_ADOPT_INTERVAL_CMD, data);
	}
	public static byte[] wStepAdoptIntervalCmd(final byte[] data){
		return FrameUtil.compriseWriteCmd(WRITE_STEP_ADOPT_INTERVAL_CMD, data);
	}
	


}
