/*
 * Static helpers for moving between raw bytes, hex text and integers, and for reading fixed byte
 * patterns in data from a Bluetooth LE device. Most byte-to-text paths first render each byte as
 * two uppercase hex characters, then cut that text into two-character groups with the spilt2word
 * family and join them with a separator and an optional prefix. byte2HexToIntArr and
 * byte2HexToStrArr feed the per-byte values used by the ADC decoding and the record walk in
 * isBeyongEvmero. The class holds no state, so its methods can be called in any order.
 */
package com.evmero.protocol.util;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.evmero.protocol.constant.CommandCode;

import java.util.Iterator;
import java.util.List;

public class ByteUtils2 {

    /**
     * Parses each entry as base-16 text, so {"0A","ff"} gives {10,255}; an entry that is not valid
     * hex throws NumberFormatException.
     */
    public static final int[] HexStrArrToIntArr(String[] sz) {
        int[] mInt = new int[sz.length];
        for (int i = 0; i < mInt.length; i++) {

            mInt[i] = Integer.valueOf(sz[i], 16);

        }

        return mInt;


    }

    /**
     * Reads two hex digits per byte, so an odd trailing digit is dropped: "0A1" gives {0x0A}. A
     * null input returns null rather than an empty array.
     */
    public static byte[] HexStringToBinary(String hexString) {
        //hexString的长度对2取整，作为bytes的长度
        if (hexString != null) {
            int len = hexString.length() / 2;
            byte[] bytes = new byte[len];

            for (int i = 0; i < hexString.length() / 2; i++) {
                long h = Long.parseLong(hexString.substring(2 * i, 2 * i + 2), 16);
                int x = (int) h;
                // Masking keeps the low eight bits, so a value such as 0xFF becomes the signed
                // byte -1.
                byte d = (byte) (x & 0xFF);
                bytes[i] = d;
            }
            return bytes;
        }
        return null;
    }

    /**
     * Replaces only the last two characters with their hex value plus one and uppercases the
     * result; null or empty input returns "", and a one-character input is returned unchanged.
     * Each changed address is also printed to standard output.
     */
    public static String TranslateBlueAddressAdd(String address) {
        String resultAdress = address;
        if (address == null || address.isEmpty()) {
            return "";
        } else {
            int lenth = address.length();
            if (lenth >= 2) {
                String frontAddress = address.substring(0, lenth - 2);
                String FourAdress = TranslateBlueStr(address.substring(lenth - 2, lenth));
                resultAdress = frontAddress + FourAdress;
                resultAdress = resultAdress.toUpperCase();
                System.out.println(address + "-->" + resultAdress);
            }
        }
        return resultAdress;
    }

    /**
     * Same as TranslateBlueAddressAdd, but the last two characters are stepped down by one through
     * TranslateBlueStrDelete.
     */
    public static String TranslateBlueAddressDelete(String address) {
        String resultAdress = address;
        if (address == null || address.isEmpty()) {
            return "";
        } else {
            int lenth = address.length();
            if (lenth >= 2) {
                String frontAddress = address.substring(0, lenth - 2);
                String FourAdress = TranslateBlueStrDelete(address.substring(lenth - 2, lenth));
                resultAdress = frontAddress + FourAdress;
                resultAdress = resultAdress.toUpperCase();
                System.out.println(address + "-->" + resultAdress);
            }
        }
        return resultAdress;
    }

    /**
     * Adds one to a two-digit hex value and keeps two digits, wrapping on overflow: "FF" gives
     * 256, hex "100", cut to "00". Input that is not hex makes valueOf throw before source is
     * reassigned, so the catch returns the input as given.
     */
    public static String TranslateBlueStr(String source) {
        try {
            source = Integer.valueOf(source, 16) + 1 + "";
            int intaddress = Integer.valueOf(source);
            source = Integer.toHexString(intaddress);

            // Pads single-digit results so "0E" + 1 = 15 becomes "0f" rather than "f".
            if (intaddress <= 15) {
                source = "0" + source;

            }
            if (source.length() > 2) source = source.substring(1, 3);

        } catch (Exception e) {
            return source;
        }
        return source;
    }

    /**
     * Subtracts one and keeps two digits, wrapping below zero: "00" gives -1, hex "ffffffff",
     * padded to "0ffffffff" because -1 <= 15, then cut to "ff".
     */
    public static String TranslateBlueStrDelete(String source) {
        try {
            source = Integer.valueOf(source, 16) - 1 + "";
            int intaddress = Integer.valueOf(source);
            source = Integer.toHexString(intaddress);

            if (intaddress <= 15) {
                source = "0" + source;

            }
            if (source.length() > 2) source = source.substring(1, 3);

        } catch (Exception e) {
            return source;
        }
        return source;
    }

    /**
     * Returns bits 8 to 15 of v; the cast to byte drops the sign bits brought in by the arithmetic
     * shift.
     */
    public static byte hiUint16(short v) {
        return (byte) (v >> 8);
    }

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    /**
     * Renders each byte as two uppercase hex digits with no separator; masking with 0xf0 and 0xf
     * keeps negative bytes in table range, so (byte)0xA5 gives "A5".
     */
    public static final String byte2Hex(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }


        return new String(str);
    }

    /**
     * Gives each byte as hex followed by a space, including after the last byte: {0x0A,0x1B} gives
     * "0A 1B ".
     */
    public static final String byte2HexForHardware(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }

        return spilt2wordstr(new String(str), " ");
    }

    /**
     * Gives each byte as "0x" plus hex plus a comma: {0x0A} gives "0x0A,".
     */
    public static final String byte2HexForHardwareDebug(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }

        return spilt2wordstr(new String(str), ",", "0x");
    }

    /**
     * Like byte2HexForHardwareDebug, but spilt2wordDaily drops the first three bytes and the last
     * one, so six bytes print only the fourth and fifth.
     */
    public static final String byte2HexForHardwareDebugDaily(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }

        return spilt2wordDaily(new String(str), ",", "0x");
    }

    /**
     * Builds eight 16-bit values from the first sixteen bytes, low byte first: bytes 0x34,0x12
     * give "12"+"34" = 0x1234 = 4660. Input shorter than sixteen bytes throws
     * ArrayIndexOutOfBoundsException, and bytes past sixteen are ignored.
     */
    public static final int[] byte2HexForAdcTranslateIntArr(byte[] bytes_2) {

        int b[] = new int[8];


        String sz[] = byte2HexToStrArr(bytes_2);
        for (int i = 0; i < b.length; i++) {
            b[i] = hexStrToInt(sz[2 * i + 1] + sz[2 * i]);
        }

        return b;


    }

    public static final int hexStrToInt(String sz) {
        return Integer.valueOf(sz, 16);
    }

    /**
     * Joins values with commas and no trailing comma; null or empty input gives "".
     */
    public static String intArrtoString(int[] intArr) {

        StringBuffer sb = new StringBuffer();
        if (intArr == null || intArr.length == 0) return sb.toString();
        for (int i = 0; i < intArr.length; i++) {

            if (i == intArr.length - 1) {
                sb.append(intArr[i]);
            } else {

                sb.append(intArr[i] + ",");


            }
        }
        return sb.toString();

    }

    /**
     * Reports whether any service of the profile has the UUID in CommandCode.OAD_SERVICE_UUID,
     * stopping at the first match.
     */
    public static boolean isOadModel(BleGattProfile profile) {
        boolean isoad = false;
        List<BleGattService> list = profile.getServices();
        Iterator<BleGattService> iterator = list.iterator();
        while (iterator.hasNext()) {
            BleGattService bleGattService = iterator.next();
            if (bleGattService.getUUID().equals(CommandCode.OAD_SERVICE_UUID)) {
                isoad = true;
                break;
            }
        }

        // The text reads "device - firmware upgrade mode" or "device - normal mode", matching the
        // result.
        String msg = (isoad) ? "设备-固件升级模式" : "设备-正常模式";
        com.inuker.bluetooth.library.b.a_2.i(msg);
        return isoad;
    }

    /**
     * Packs the int big-endian: 0x01020304 gives {1,2,3,4}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >>> 24) & 0xFF);
        src[1] = (byte) ((value >>> 16) & 0xFF);
        src[2] = (byte) ((value >>> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 字符串二分割，转化成字符串数组
     */

    public static String[] spilt2word(String str) {

        // Cuts text into two-character groups; an odd length leaves a one-character last group:
        // "ABC" gives {"AB","C"}.
        int length = str.length();
        length /= 2;
        //在二分后的个数乘以2小于原始字符串的长度，说明低位有一个字母，反之低位为空
        String[] datas = (length * 2 < str.length()) ? new String[length + 1] : new String[length];


        int j = 0;
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                datas[j] = "" + str.charAt(i);
            } else {
                // Odd positions append to the group started at the even position before them, then
                // move to the next slot.
                datas[j] += "" + str.charAt(i);
                j++;
            }
        }

        return datas;
    }

    /**
     * Gives each two-character group followed by the separator, so the output always ends with the
     * separator unless the input is empty.
     */
    public static String spilt2wordstr(String str, String split) {
        int length = str.length();
        length /= 2;
        //在二分后的个数乘以2小于原始字符串的长度，说明低位有一个字母，反之低位为空
        String[] datas = (length * 2 < str.length()) ? new String[length + 1] : new String[length];
        int j = 0;
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                datas[j] = "" + str.charAt(i);
            } else {
                datas[j] += "" + str.charAt(i);
                j++;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < datas.length; i++) {
            sb.append(datas[i] + split);

        }
        return new String(sb.toString());
    }

    public static String spilt2wordDaily(String str, String split, String adder) {
        int length = str.length();
        length /= 2;
        //在二分后的个数乘以2小于原始字符串的长度，说明低位有一个字母，反之低位为空
        String[] datas = (length * 2 < str.length()) ? new String[length + 1] : new String[length];
        int j = 0;
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                datas[j] = "" + str.charAt(i);
            } else {
                datas[j] += "" + str.charAt(i);
                j++;
            }
        }
        StringBuffer sb = new StringBuffer();
        // Starts at the fourth group and stops before the last one, so fewer than five groups give
        // "".
        for (int i = 3; i < datas.length - 1; i++) {
            sb.append(adder + datas[i] + split);

        }
        return new String(sb.toString());
    }

    /**
     * Like spilt2wordstr, with the prefix put in front of each group.
     */
    public static String spilt2wordstr(String str, String split, String adder) {
        int length = str.length();
        length /= 2;
        //在二分后的个数乘以2小于原始字符串的长度，说明低位有一个字母，反之低位为空
        String[] datas = (length * 2 < str.length()) ? new String[length + 1] : new String[length];
        int j = 0;
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                datas[j] = "" + str.charAt(i);
            } else {
                datas[j] += "" + str.charAt(i);
                j++;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < datas.length; i++) {
            sb.append(adder + datas[i] + split);

        }
        return new String(sb.toString());
    }

    /**
     * Walks rawData as records, each starting with a length byte L and taking L+1 bytes. A record
     * matches when its second byte is 3 and its next two bytes are FF FF, E7 FE or 01 00; the
     * first match returns true. Example: {1,9,3,3,1,0} skips the first record to index 2, where
     * bytes 3,1,0 match.
     */
    public static boolean isBeyongEvmero(byte[] rawData) {

        boolean isqq = false;
        int indexFront = 0;
        int indexBack = 0;

        // The unsigned values are needed because a length byte such as 0xFF must count as 255, not
        // -1.
        int[] intArr = byte2HexToIntArr(rawData);
        for (int i = 0; i < rawData.length; i++) {
            // Only record starts are checked; because the step is L+1 and L is never negative,
            // indexFront moves forward by at least one each time.
            if (indexFront == i) {
                // The bounds test skips records whose three pattern bytes would run past the end
                // of the array.
                if (indexBack + 3 < rawData.length && rawData[indexBack + 1] == 3) {
                    if (rawData[indexBack + 2] == (byte) 0xff && rawData[indexBack + 3] == (byte) 0xff) {
                        isqq = true;
                        break;
                    }
                    if (rawData[indexBack + 2] == (byte) 0xE7 && rawData[indexBack + 3] == (byte) 0xFE) {
                        isqq = true;
                        break;
                    }
                    if (rawData[indexBack + 2] == (byte) 1 && rawData[indexBack + 3] == (byte) 0) {
                        isqq = true;
                        break;
                    }
                }
                // skip to the start of the next length-prefixed record
                indexFront += intArr[i] + 1;
                indexBack = indexFront;
            }
        }
        return isqq;
    }

    /**
     * True when the second byte equals 3; arrays shorter than two bytes give false.
     */
    public static boolean isSlientPhone(byte[] rawData) {
        boolean isqq = false;
        if (rawData.length < 2) return isqq;
        if (rawData[1] == 3) {
            isqq = true;
        }

        return isqq;
    }

    /**
     * True only for at least twenty bytes with second byte 2 and bytes 2 to 19 all zero; bytes
     * past index 19 are not checked.
     */
    public static boolean isRejectPhone(byte[] rawData) {
        boolean isqq = false;

        if (rawData.length >= 20) {

            if (rawData[1] == 2) {

                isqq = true;
                for (int i = 2; i <= 19; i++) {

                    if (rawData[i] != 0) isqq = false;
                }

            }

        }
        return isqq;
    }

    /**
     * Gives each byte as two hex digits followed by a comma, including after the last byte.
     */
    public static final String byte2HexForShow(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }

        return spilt2wordstr(new String(str), ",");
    }

    /**
     * Gives each byte as an unsigned decimal followed by a comma: {0xFF,0x01} gives "255,1,".
     */
    public static final String byte2HexToIntForShow(byte[] bytes_2) {

        String[] sz = byte2HexToStrArr(bytes_2);
        int[] intValue = new int[sz.length];
        for (int i = 0; i < intValue.length; i++) {
            intValue[i] = Integer.valueOf(sz[i], 16);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < intValue.length; i++) {
            sb.append(intValue[i] + ",");
        }
        return sb.toString();
    }

    /**
     * The hex text always has even length, so spilt2word returns exactly one two-character entry
     * per byte.
     */
    public static final String[] byte2HexToStrArr(byte[] bytes_2) {
        char hex_char[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int j = bytes_2.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < bytes_2.length; i++) {
            byte byte0 = bytes_2[i];
            str[k++] = hex_char[(byte0 & 0xf0) >> 4];
            str[k++] = hex_char[byte0 & 0xf];

        }


        String mString = new String(str);
        String mHexStr[] = spilt2word(mString);
        return mHexStr;
    }

    /**
     * Turns each byte into its unsigned value from 0 to 255 by going through its hex text.
     */
    public static final int[] byte2HexToIntArr(byte[] bytes_2) {
        String[] sz = byte2HexToStrArr(bytes_2);
        int[] intValue = new int[sz.length];
        for (int i = 0; i < intValue.length; i++) {
            intValue[i] = Integer.valueOf(sz[i], 16);
        }
        return intValue;


    }


}
