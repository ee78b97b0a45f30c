/*
 * Drives a Bluetooth LE thermometer by binding one fixed service, characteristic and descriptor
 * UUID to the base class's generic read, write and notify calls. Once services are discovered, it
 * enables notifications and writes a handshake frame built from the last three MAC octets through
 * rotateHex and StringToByteArray. parse turns temperature notifications into JSON and returns
 * "{}" for any other UUID type or frame.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class BbtxThermometer extends BaseBluetoothDevice {

    private String deviceName = "BBTX";
    /**
     * Set only after the handshake write has been issued in onServicesDiscovered; nothing shown
     * here reads it.
     */
    private boolean handshakeDone = false;

    private static final String SERVICE_UUID = "DFDD3E89-D394-4023-9D8F-C453B2CFFC22";
    private static final String CHARACTERISTIC_UUID = "8a848ace-9082-474e-0090-4f1755c695af";
    private static final String DESCRIPTOR_UUID ="00002902-0000-1000-8000-00805f9b34fb";

    public BbtxThermometer(final Context context) {
        this(context,null);
    }

    public BbtxThermometer(final Context context, DeviceConfig deviceConfig) {
        super(context,deviceConfig);
        setDeviceName(deviceName);
    }

    /**
     * Inverts the byte (255 minus value), then rotates the 8-bit result right by (low nibble % 8)
     * bits. Example "3C": 255-60=0xC3, low nibble 3, 11000011 rotated right 3 gives 01111000,
     * returned as "78". The output has no leading zero, and an empty or non-hex input makes
     * parseInt throw NumberFormatException.
     */
    private String rotateHex(String hex) {
        /**
         * 对一个16进制字节取反后做循环右移，返回16进制字符串
         */
        byte c = 0;
        /**
         * 先得到FF
         */
        String tem_ff_jia = "FF";
        /**
         * FF十进制等于255
         */
        int tem_10jinzhi_ff_jia = Integer.parseInt(tem_ff_jia, 16);
        String tem_10jinzhi_hex = hex;
        /**
         * 源字节的十进制值
         */
        int yuan_10jinzhi_hex=Integer.parseInt(tem_10jinzhi_hex, 16);
        /**
         * 255 减去源值，结果转为16进制字符串
         */
        String tem_string = Integer.toHexString(tem_10jinzhi_ff_jia-yuan_10jinzhi_hex);
        /**
         * 将16进制的结果换成数值
         */
        c = (byte) Integer.parseInt(tem_string, 16);//转换为十进制
        Logger.info(tag,"c========" + c);//输出
        /**
         * 取低4位再对8取余，得到循环右移的位数 bit
         */
        byte bit = (byte) (((byte) (c&15))%8);

        /**
         * c&0xff 得到无符号的8位值
         */
        int flag = (c&0xff);
        /**
         * 将 flag 循环右移 bit 位
         */
        int r0 = (byte)((flag>>>bit)|(flag<<(8-bit)));//右移移位，补位
        int roateChar = r0 & 0xff;
        Logger.info(tag,"r========" + Integer.toHexString(roateChar));
        /**
         * 转换为16进制字符串
         */
        return Integer.toHexString(roateChar);
    }

    /**
     * Expects hex tokens separated by single spaces; values above 7F wrap to negative bytes, which
     * still carry the same bit pattern on the wire.
     */
    public  byte[] StringToByteArray(String str){
        String[] bts = str.split(" ");
        byte[] bytes = new byte[bts.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)( Integer.parseInt(bts[i],16));
            Logger.error(tag, "StringToByteArray　"+ i +"  "+ bytes[i]);
        }
        return bytes;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback,SERVICE_UUID,CHARACTERISTIC_UUID);
    }
    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback,SERVICE_UUID, CHARACTERISTIC_UUID,DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback){
        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);

        //握手指令，由MAC地址后三段计算得到
        String macPart1="",macPart2="",macPart3 ="";
        String ctrlDv = deviceMac;
        if(!TextUtils.isEmpty(ctrlDv)){
            String[] ctrlAry = ctrlDv.split(":");
            // If the MAC is empty or has no six parts, the three parts stay "" and rotateHex
            // throws, so no handshake is sent.
            if(ctrlAry!=null&&ctrlAry.length==6){
                macPart1=ctrlAry[3];
                macPart2=ctrlAry[4];
                macPart3=ctrlAry[5];
            }
        }

        byte rotated1 = (byte)Integer.parseInt(rotateHex(macPart1), 16);
        byte rotated2 = (byte)Integer.parseInt(rotateHex(macPart2), 16);
        byte rotated3 = (byte)Integer.parseInt(rotateHex(macPart3), 16);
        // Each rotated octet gets its own offset (+1, +2, +3), and the byte cast wraps any sum
        // past FF.
        byte offset1 = (byte)((rotated1&0xff)+1);
        byte offset2 = (byte)((rotated2&0xff)+2);
        byte offset3 = (byte)((rotated3&0xff)+3);
        // The three check bytes are pairwise XORs of the offsets. Because toHexString drops
        // leading zeros, a token can be a single digit such as "5", which StringToByteArray still
        // parses.
        Integer check1 = ((offset1^offset2)&0xff);
        Integer check2 = ((offset2^offset3)&0xff);
        Integer check3 = ((offset1^offset3)&0xff);
        String cmd = "AA"+" 06 87 "+Integer.toHexString(check1)+" "+Integer.toHexString(check2)+" "+Integer.toHexString(check3);
        writeDataToCharacteristic(dataCallback,StringToByteArray(cmd));
        handshakeDone = true;
    }


    @Override
    public String parse(int UUID_TYPE, String data) {
        //康柏备孕仪
        Logger.error(tag, "UUID_TYPE==" + UUID_TYPE +" 康柏备孕仪 数据解析 "+data);
        JSONObject jsonObject = new JSONObject();
        switch (UUID_TYPE){
            // A temperature frame has exactly five tokens: A5 05 9D, then the high and low byte of
            // hundredths of a degree.
            case 4:
                //温度数据：A5 05 9D 高位 低位

                String[] bytes = data.split(" ");
                if(bytes!=null){
                    if(bytes.length==5&& bytes[0].equals("A5")&& bytes[1].equals("05")) {
                        if( bytes[2].equals("9D") ){
                            String temp = bytes[3]+bytes[4];
                            int tempInt = Integer.parseInt(temp,16);
                            Logger.debug(tag,"temperatureInt: " + tempInt);
                            // Readings below 2000 are clamped, so the lowest reported temperature
                            // is 20.0.
                            if(tempInt<2000){
                                tempInt=2000;
                            }
                            // The Locale.US symbols force a dot decimal separator. Example: 0E 42
                            // is 3650, and 3650/100 is formatted as "36.5".
                            DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                            String s = decimalFormat.format(((float)tempInt) / 100);
                            try {
                                jsonObject.put("deviceType", 5);
                                jsonObject.put("temperature", "" + s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return jsonObject.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        // The remaining overrides only supply this device's UUIDs to the base class's generic
        // operations.
        super.readDataFromCharacteristic(dataCallback,SERVICE_UUID,CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback,SERVICE_UUID,CHARACTERISTIC_UUID,DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] v) {
        super.writeDataToCharacteristic(dataCallback,SERVICE_UUID,CHARACTERISTIC_UUID,v);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] v) {
        super.writeDataToDescriptor(dataCallback,SERVICE_UUID,CHARACTERISTIC_UUID,DESCRIPTOR_UUID,v);
    }



}
