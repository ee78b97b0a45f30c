/*
 * Holds a protocol frame as a PacketHead plus a body byte array, and serializes it to bytes.
 * getBao joins the header's getBytes output with the body. It then swaps the two bytes of the
 * length field and of the command-id field by editing the hex string, so those fields leave high
 * byte first. The sequence keeps the header's low-byte-first order. getBao_ff instead converts the
 * header's getHexString text plus the body's hex back into bytes. Both paths rely on the static
 * hex-to-byte helpers defined here.
 */
package cn.jalvovio.core.lib.bluetooth.packet;

import cn.jalvovio.core.lib.bluetooth.utils.HexUtils;

/**
 * 发送/接收消息实体
 * 
 */
public class Packet {
    
    /**
     * 消息头
     */
    private PacketHead messageHead;
    
    /**
     * 消息体
     */
    private byte[] body;
    
    /**
     * 构造函数
     */
    public Packet() {
    }
    
    /**
     * 构造函数
     * 
     * @param messageHead 消息头
     * @param body 消息体
     */
    public Packet(final PacketHead messageHead, final byte[] body) {
        this.messageHead = messageHead;
        this.body = body;
    }
    
    
    /**
     * Returns the digit's index in an uppercase table, so callers uppercase first. Any other
     * character gives indexOf's -1, which becomes byte 0xFF.
     */
    public static byte HexUtilcharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Null or empty input returns null. An odd trailing character is dropped, so "ABC" gives the
     * single byte 0xAB. "1f" becomes "1F" and gives (1 << 4) | 15 = 0x1F.
     */
    public static byte[] HexUtilhexStringToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        str = str.toUpperCase();
        int len = str.length() / 2;
        char[] arrChar = str.toCharArray();
        byte[] arrByte = new byte[len];

        for (int i = 0; i < len; i++) {
            arrByte[i] = (byte) ((HexUtilcharToByte(arrChar[i * 2]) << 4) | HexUtilcharToByte(arrChar[i * 2 + 1]));
        }
        return arrByte;
    }
    
    /**
     * 将要发送的16进制字符串转换成可发送的数据
     * 
     * @param hexString 符合规则的16进制字符串
     * @return 可发送的数据
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Conversion identical to HexUtilhexStringToBytes; an odd-length string loses its last
        // character.
        int length = hexString.length() / 2;
        char[] arrHexChar = hexString.toCharArray();
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            data[i] = (byte) ((HexUtilcharToByte(arrHexChar[pos]) << 4) | HexUtilcharToByte(arrHexChar[pos + 1]));
        }
        return data;
    }
    
    /**
     * 获取全部数据
     * 
     * @return 数据
     */
    public byte[] getBao() {
        // Both the head and the body must be set. getBytes builds a fresh 8-byte array on each
        // call.
        byte[] full = new byte[getMessageHead().getBytes().length + body.length];
        for (int i = 0; i < full.length; i++) {
            if (i < getMessageHead().getBytes().length) {
                full[i] = getMessageHead().getBytes()[i];
            } else {
                full[i] = body[i - getMessageHead().getBytes().length];
            }
           
        }
        String hex = HexUtils.encodeHexStr(full);
        // The offsets treat each byte as two hex characters. Characters 4-7 are bytes 2-3 (length)
        // and characters 8-11 are bytes 4-5 (command id).
        String zj = hex.substring(4, 8);
        String z = zj.substring(0, 2);
        String j = zj.substring(2, 4);
        String zj2 = hex.substring(8, 12);
        String z2 = zj2.substring(0, 2);
        String j2 = zj2.substring(2, 4);
        // 去掉长度和命令ID, 再按交换后的字节序插回
        String hx3 = hex.substring(0, 4) + hex.substring(12);
        StringBuffer sb = new StringBuffer(hx3);
        sb.insert(4, j);
        sb.insert(6, z);

        sb.insert(8, j2);
        sb.insert(10, z2);
        return hexStringToBytes(sb.toString());
    }
    /**
     * 获取全部数据
     * 
     * @return 数据
     */
    public byte[] getBao_ff() {
       
        // The result depends entirely on the text getHexString produces; no byte swapping is done
        // here.
        return HexUtilhexStringToBytes(getMessageHead().getHexString()+HexUtils.encodeHexStr(body));
    }
    
    /**
     * 获取消息体
     * 
     * @return  数据
     */
    public byte[] getBody() {
        return body;
    }
    /**
     * 获取消息头
     * 
     * @return 协议消息头
     */
    public PacketHead getMessageHead() {
        return messageHead;
    }
    
    /**
     * 设置消息体
     * 
     * @param body 数据
     */
    public void setBody(final byte[] body) {
        this.body = body;
    }
    /**
     * 设置消息头
     * 
     * @param messageHead 协议消息头
     */
    public void setMessageHead(final PacketHead messageHead) {
        this.messageHead = messageHead;
    }
    
    
 
}
