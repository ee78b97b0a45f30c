/*
 * Holds the five fields of an 8-byte frame header: magic, version, length, command id and
 * sequence. It renders them either as raw bytes or as text. getBytes packs each 16-bit field low
 * byte first, and Packet.getBao later reorders some of them. getHexString builds the text that
 * Packet.getBao_ff turns back into bytes. MessageFactory fills instances through the setters.
 */
package cn.jalvovio.core.lib.bluetooth.packet;

/**
 * 消息头
 * 
 */
public class PacketHead {
    
    /**
     * 幻数字
     */
    private char magicNumber;
    
    /**
     * Written out as a single byte, so only the low 8 bits of this char survive in getBytes. The
     * same holds for magicNumber.
     */
    private char version; 

    /**
     * Total frame length including the 8 header bytes, as MessageFactory.setMessage sets it. As a
     * signed short, values above 32767 read as negative.
     */
    private short length;

    private short cmdId;

    private short seq;
    
    /**
     * 构造函数
     */
    public PacketHead() {
    }
    
    /**
     * 构造函数
     * 
     * @param magicNumber 幻数字
     */
    public PacketHead(final char magicNumber, final char version, final short length,
        final short cmdId, final short seq) {
        this.magicNumber = magicNumber;
        this.version = version;
        this.length = length;
        this.cmdId = cmdId;
        this.seq = seq;
    }
    
    /**
     * 获取字节数组
     * 
     * @return 字节数组
     */
    public byte[] getBytes() {
        // Each short is written low byte first. Length 0x010C gives heads[2] = 0x0C and heads[3] =
        // 0x01.
        byte[] heads = new byte[8];
        heads[0] = (byte) getbMagicNumber();
        heads[1] = (byte) getbVer();
        int nHostOrderLength = getnLength();
        for (int i = 2; i <= 3; i++) {
            // The short widens to int with sign extension, but masking with 0xFF still yields the
            // correct bytes. Sequence -1 gives FF FF.
            heads[i] = new Integer(nHostOrderLength & 0xFF).byteValue();
            nHostOrderLength = nHostOrderLength >> 8;
        }
        int nHostOrderCmdId = getnCmdId();
        for (int i = 4; i <= 5; i++) {
            heads[i] = new Integer(nHostOrderCmdId & 0xFF).byteValue();
            nHostOrderCmdId = nHostOrderCmdId >> 8;
           
            
        }
        int nHostOrderSeq = getnSeq();
        for (int i = 6; i <= 7; i++) {
            heads[i] = new Integer(nHostOrderSeq & 0xFF).byteValue();
            nHostOrderSeq = nHostOrderSeq >> 8;
           
        }
        return heads;
    }
    
    
    
    public String getHexString(){
     // The magic char appears three times and the version char once, each as a character rather
     // than hex digits. The three shorts follow as unpadded Integer.toHexString text: cmdId 0x0102
     // gives "102", and a negative short gives eight digits.
     return      getbMagicNumber()+""+getbMagicNumber()+""+getbMagicNumber()+""+getbVer()+Integer.toHexString(getnLength())+Integer.toHexString(getnCmdId())+Integer.toHexString(getnSeq());
    }
    /**
     * 获取幻数字
     * 
     * @return 幻数字
     */
    public char getbMagicNumber() {
        return magicNumber;
    }

    
    /**
     * 获取版本号
     * 
     * @return 版本号
     */
    public char getbVer() {
        return version;
    }
    
    /**
     * 获取命令ID
     * 
     * @return 命令ID
     */
    public short getnCmdId() {
        return cmdId;
    }
    
    /**
     * 获取消息长度
     * 
     * @return 消息长度
     */
    public short getnLength() {
        return length;
    }
    
    /**
     * 获取序列号
     * 
     * @return 序列号
     */
    public short getnSeq() {
        return seq;
    }

    /**
     * 设置幻数字
     * 
     * @param magicNumber 幻数字
     */
    public void setbMagicNumber(final char magicNumber) {
        this.magicNumber = magicNumber;
    }
    
    /**
     * 设置消息版本号
     * 
     * @param version 消息版本号
     */
    public void setbVer(final char version) {
        this.version = version;
    }
    
    
  
    
    /**
     * 设置命令ID
     * 
     * @param cmdId 命令ID
     */
    public void setnCmdId(final short cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * 设置消息长度
     * 
     * @param length 消息长度
     */
    public void setnLength(final short length) {
        this.length = length;
    }
    
    /**
     * 设置消息的序列号
     * 
     * @param seq 消息的序列号
     */
    public void setnSeq(final short seq) {
        this.seq = seq;
    }
    
   
    
}
