/*
 * Builds Packet objects in both directions. getMessage parses received bytes into an 8-byte header
 * plus a body, reading each 16-bit field high byte first. setMessage wraps an outgoing payload in
 * a header with a fixed magic byte and version, the total length, the command id and sequence
 * zero.
 */
package cn.jalvovio.core.lib.bluetooth.packet;

/**
 * 消息帧工厂
 * 
 */
public class MessageFactory {
    
    public static Packet getMessage(byte[] rawMessage) {
        PacketHead messageHead = new PacketHead();
        Packet message = new Packet(messageHead, rawMessage);

        // Input shorter than 8 bytes fills only part of this array; the missing header bytes stay
        // 0.
        byte[] head = new byte[8];
                
        System.arraycopy(rawMessage, 0, head, 0, Math.min(head.length, rawMessage.length));

        messageHead.setbMagicNumber((char) head[0]);
        messageHead.setbVer((char) head[1]);
        // head[2] is sign-extended before the shift, and the short cast trims the result. Bytes
        // 0x00 0x0C give 12. Bytes 0x80 0x00 give -32768, which then yields an empty body below.
        short length = (short) ((head[2] << 8) + (head[3] & 0xFF));
        messageHead.setnLength(length);
        messageHead.setnCmdId((short) ((head[4] << 8) + (head[5] & 0xFF)));
        messageHead.setnSeq((short) ((head[6] << 8) + (head[7] & 0xFF)));
        
        message.setMessageHead(messageHead);
        
        // The body is bounded by both the declared length and the bytes actually present, and is
        // never negative. Declared length 12 with 20 raw bytes gives 4 body bytes; 5 raw bytes
        // give 0.
        int bodyLength = Math.max(0, Math.min(length - 8, rawMessage.length - 8));
        byte[] body = new byte[bodyLength];
        System.arraycopy(rawMessage, Math.min(8, rawMessage.length), body, 0, body.length);
        message.setBody(body);
       
        return message;
    }
    
    public static Packet setMessage(int cmdId, byte[] message) {
        PacketHead messageHead = new PacketHead();
        Packet meta = new Packet(messageHead, message);
        messageHead.setbMagicNumber((char) 0xFE);
        messageHead.setbVer((char) 0x01);
        // The length counts the 8 header bytes plus the payload, so a 4-byte payload gives 12. The
        // message array must be non-null.
        messageHead.setnLength((short) (8 + message.length));
        
        messageHead.setnCmdId((short)cmdId);
        
        messageHead.setnSeq((short)0x0000);
        meta.setMessageHead(messageHead);
        meta.setBody(message);
        
        return meta;
    }
    
}
