/*
 * Splits, builds, serializes and parses the frames of a byte-level socket protocol. createFrames
 * cuts a payload into chunks wherever the end marker is matched, and buildFrame turns each chunk
 * into a Frame; all frames from one call share a serial number. frame2Byte lays a Frame out as
 * header, content, CRC32 and end marker, and byte2Frame reads such bytes back at fixed offsets.
 * All frames share two pieces of static state: the sender code fromCode, set through setFromCode,
 * and the serial counter advanced by createNewSerialCode. needDeviceIdCode classifies message
 * codes, and the heartbeat helpers build and send frames with an empty or zero payload.
 */
package com.pelrerex.sdk.manager.frame;

import android.text.TextUtils;

import com.pelrerex.sdk.manager.RingBuffer;
import com.pelrerex.sdk.util.ByteUtils2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class Frame {
	/**
	 * Default sender code; frame2Byte writes this static value into byte 1 of every frame, not the
	 * frame's own from field, and setFromCode replaces it.
	 */
	public static byte fromCode = 1;
	public static int state;
	static short serialCounter = 0;// 0~32767
	public static final int MAGIC_J = 0x457897;
	/**
	 * Several codes share a value (CODE_A and CODE_E 0x0401, CODE_V and CODE_AK 3, CODE_K, CODE_B0
	 * and CODE_D0 0, CODE_C0 and CODE_I0 0x0100, CODE_V0 and CODE_X0 0x0302), so a received
	 * msgType cannot tell them apart.
	 */
	public static final short CODE_A = 0x0401;
	public final static short CODE_B = 0x04a0;
	public final static short CODE_C = 0x03a1;
	public final static short CODE_D = 0x0325;
	public final static short CODE_E = 0x0401;
	public final static short CODE_F = 0x0403;
	public final static short CODE_G = 0x0331;
	public final static short CODE_H = 0x03a0;
	public final static short CODE_I = 0x03a2;
	public final static short CODE_J = 0x003a;
	public final static short CODE_K = 0x0000;
	public final static short CODE_L = 0x0001;
	public final static short CODE_M = 0x0007;

	public static final short CODE_N = 0x0008;
	public static final short CODE_O = 0x0009;
	public static final short CODE_P = 0x000a;
	public static final short CODE_Q = 0x0030;
	public static final short CODE_R = 0x0031;
	public static final short CODE_S = 0x0032;
	public static final short CODE_T = 0x0033;
	public static final short CODE_U = 0x0002;
	public static final short CODE_V = 0x0003;
	public static final short CODE_W = 0x0034;
	public static final short CODE_X = 0x0043;
	public static final short CODE_Y = 0x0051;
	public static final short CODE_Z = 0x0052;
	public static final short CODE_AA = 0x0053;
	public static final short CODE_AB = 0x0054;

	public static final short CODE_AC = 0x0037;
	public static final short CODE_AD = 0x000f;
	public static final short CODE_AE = 0x0010;
	public static final short CODE_AF = 0x0020;
	public static final short CODE_AG = 0x0042;
	public static final short CODE_AH = 0x0038;
	public static final short CODE_AI = 0x0039;
	public static final short CODE_AJ = 0x0044;
	public static final short CODE_AK = 0x0003;
	public static final short CODE_AL = 0x0004;
	public static final short CODE_AM = 0x0022;
	public static final short CODE_AN = 0x0045;
	public static final short CODE_AO = 0x0050;
	public static final short CODE_AP = 0x0021;
	
	// 特殊标识，出现时帧头中带有设备类型字段
	public final static short CODE_AQ = (short) 0xC350;
	
	public final static short CODE_B0 = 0x0000;
	public final static short CODE_C0 = 0x0100;
	public final static short CODE_D0 = 0x0000;
	public final static short CODE_F0 = 0x0404;
	public final static short CODE_G0 = 0x0500;
	public final static short CODE_H0 = 0x0506;
	public final static short CODE_I0 = 0x0100;
	public final static short CODE_K0 = 0x0326;
	public final static short CODE_L0 = 0x0324;
	public final static short CODE_M0 = 0x0200;
	public final static short CODE_N0 = 0x0205;//517
	
	public final static short CODE_O0 = 0x0402;
	public final static short CODE_P0 = 0x0334;
	public final static short CODE_Q0 = 0x0333;
	public final static short CODE_R0 = 0x0300;
	public final static short CODE_S0 = 0x0320;
	public final static short CODE_T0 = 0x032F;
	public final static short CODE_U0 = 0x032D;
	public final static short CODE_V0 = 0x0302;
	public final static short CODE_W0 = 0x0414;
	public final static short CODE_X0 = 0x0302;
	public final static short CODE_Y0 = 0x0322;
	public final static short CODE_Z0 = 0x0323;

	private short frameCount;
	private short frameNum;
	private byte type;
	private byte from;
	private byte versionCode;
	private short serialNo;
	private short msgType;
	/**
	 * buildFrame and byte2Frame both set a non-null array, possibly empty; frame2Byte and
	 * getPakcageSize read its length without a null check.
	 */
	private byte[] msgContent;
	/**
	 * Holds mac.hashCode(), or 0 for a null or empty mac, and travels as the 4 bytes at offset 2.
	 */
	public int gallery;
	/**
	 * deviceType and specialIdentify are each serialized only when non-zero; buildFrame sets both
	 * together, so the marker at offset 13 is followed by the device type at 15, as byte2Frame
	 * expects.
	 */
	private short deviceType;
	private short specialIdentify;
	/**
	 * Only byte2Frame fills this, from the first two content bytes; buildFrame leaves it 0 and
	 * frame2Byte never writes it.
	 */
	private short msgStatus;

	public final static byte FLAG_AS = 0;
	public final static byte FLAG_AT = 1;
	public final static byte FLAG_AU = 2;
	public final static byte FLAG_AV = 3;
	/**
	 * frame2Byte appends these bytes after the checksum, and byte2Frame counts them in the 8
	 * trailing bytes with the CRC.
	 */
	public final static String endMarker = "$_@-";

	/**
	 * Fills one outgoing frame: a non-zero deviceType also sets the CODE_AQ identify, the sender
	 * comes from fromCode and the version is 0.
	 */
	private static Frame buildFrame(short deviceType, String mac, byte type,
			short msgType, short serialNo, ByteBuffer bbuf, short count,
			short index) {
		Frame frame = new Frame();
		if(deviceType != 0){
			frame.setDeviceType(deviceType);
			frame.setSpecialIndentify(CODE_AQ);
		}
		frame.setSerailNo(serialNo);

		frame.setFrameCount(count);
		frame.setFrameNum(index);

		frame.setFrom(fromCode);
		if (!TextUtils.isEmpty(mac)) {
			frame.setGallery(mac.hashCode());
		} else {
			frame.setGallery(0);
		}
		byte[] msgContent;
		if (bbuf != null) {
			// The limit is read before flip; the caller filled the buffer to capacity, so the
			// limit equals the chunk size. flip then rewinds the position to 0, so the loop reads
			// the chunk from its start.
			msgContent = new byte[bbuf.limit()];
			bbuf.flip();
			for (int i = 0; i < msgContent.length; i++) {
				msgContent[i] = bbuf.get();
			}
		} else {
			msgContent = new byte[0];
		}
		frame.setMsgContent(msgContent);
		frame.setMsgType(msgType);
		frame.setType(type);
		frame.setVersonCode((byte) 0);
		return frame;
	}

	public static void addInt2List(int value, List<Byte> list) {
		byte[] be = ByteUtils2.int2byte(value);
		for (int j = 0; j < be.length; j++) {
			list.add(be[j]);
		}
	}

	public static void addShort2List(short value, List<Byte> list) {
		byte[] be = ByteUtils2.short2byte(value);
		for (int j = 0; j < be.length; j++) {
			list.add(be[j]);
		}
	}

	/**
	 * Layout: version at 0, from at 1, gallery at 2..5, type at 6, frame count at 7, frame number
	 * at 9, serial at 11, then either msgType at 13 or the CODE_AQ marker with device type at 15
	 * and msgType at 17; the last 8 bytes are skipped.
	 */
	public static Frame byte2Frame(byte[] pBays) {
		// 23 bytes is a 15-byte header plus the 8 trailing bytes with empty content; shorter input
		// yields null.
		if (pBays == null || pBays.length < 15 + 8) {
			return null;
		}
		Frame frame = new Frame();
		frame.setVersonCode(pBays[0]);
		frame.setFrom(pBays[1]);
		frame.setGallery(ByteUtils2.byte2Int(pBays, 2));
		frame.setType(pBays[6]);
		frame.setFrameCount(ByteUtils2.byte2short(pBays, 7));
		frame.setFrameNum(ByteUtils2.byte2short(pBays, 9));
		frame.setSerailNo(ByteUtils2.byte2short(pBays, 11));
		short temp =  ByteUtils2.byte2short(pBays, 13);
		if(temp == CODE_AQ){
			// The marked header is 4 bytes longer, so at least 27 bytes are needed.
			if (pBays.length < 19 + 8) {
				return null;
			}
			frame.setDeviceType(ByteUtils2.byte2short(pBays, 15));
			frame.setSpecialIndentify(CODE_AQ);
			frame.setMsgType(ByteUtils2.byte2short(pBays, 17));
			// For a 30-byte frame this copies 3 bytes, indexes 19 to 21.
			byte[] light = new byte[pBays.length - 19 - 8];
			for (int i = 0; i < light.length; i++) {
				light[i] = pBays[i + 19];
			}
			if (light.length >= 2) {
				frame.msgStatus = ByteUtils2.byte2short(light, 0);
			}
			frame.setMsgContent(light);
		}else{
			frame.setMsgType(ByteUtils2.byte2short(pBays, 13));
			// For a 30-byte frame this copies 7 bytes, indexes 15 to 21.
			byte[] light = new byte[pBays.length - 15 - 8];
			for (int i = 0; i < light.length; i++) {
				light[i] = pBays[i + 15];
			}
			if (light.length >= 2) {
				frame.msgStatus = ByteUtils2.byte2short(light, 0);
			}
			frame.setMsgContent(light);
		}
		return frame;
	}

	public static List<Frame> createFrames(byte[] pBuf, byte type,
			short msgType, short deviceType, short identify, String desiceId) {
		// Draws a fresh serial, so every call gets a new one; identify is passed through to the
		// seven-argument overload.
		return createFrames(pBuf, type, msgType, deviceType, createNewSerialCode(), identify,desiceId);
	}

	public static List<Frame> createFrames(byte[] pBuf, byte type,
			short msgType, short deviceType, short serialNo, short identify, String desiceId) {
		List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();// 正式消息
		RingBuffer ringBuffer = new RingBuffer(endMarker.length());
		// 记录结束符出现的位置
		List<Integer> endList = new ArrayList<Integer>();
		// The ring buffer holds the last endMarker.length() bytes and is cleared after each match,
		// so matches cannot overlap.
		for (int i = 0; i < pBuf.length; i++) {
			ringBuffer.write(pBuf[i]);
			if (ringBuffer.full()) {
				if (ringBuffer.tryMatchEnd()) {
					// A match reported at byte i records a cut at i - 2; a match at i = 13 records
					// 11.
					endList.add(i - (endMarker.length() - 2));
					ringBuffer.clear();
				}
			}
		}

		int lastPos = 0;
		for (int i = 0; i < endList.size(); i++) {
			int pos = endList.get(i);
			// Each chunk runs from the previous cut up to, not including, this one; with cuts at
			// 11 and 30 the chunks are bytes 0..10 and 11..29.
			int msgSize = pos - lastPos;
			ByteBuffer bbuf = ByteBuffer.allocate(msgSize);
			bbuf.position(0);
			bbuf.put(pBuf, lastPos, msgSize);
			buffers.add(bbuf);
			lastPos = pos;
		}

		// Bytes after the last cut, or the whole payload when no marker matched, form the final
		// chunk.
		if (lastPos < pBuf.length) {
			ByteBuffer bbufTmp = ByteBuffer.allocateDirect(pBuf.length
					- lastPos);
			bbufTmp.position(0);
			bbufTmp.put(pBuf, lastPos, pBuf.length - lastPos);
			buffers.add(bbufTmp);
		}

		List<Frame> frames = new ArrayList<Frame>();
		int count = buffers.size();
		if (count > 0) {
			// Chunk indexes become frameNum and the chunk total becomes frameCount; a 20-byte
			// payload cut at 11 gives frames 0 and 1 of 2.
			for (short i = 0; i < count; i++) {
				ByteBuffer bbuf = buffers.get(i);
				Frame frame = buildFrame(deviceType, desiceId, type, msgType,
						serialNo, bbuf, (short) count, i);
				frames.add(frame);
			}
		} else {
			Frame frame = buildFrame(deviceType, desiceId, type, msgType, serialNo,
					null, (short) 1, (short) 0);
			frames.add(frame);
		}
		return frames;
	}

	/**
	 * 产生新的消息序号,序值0~32767
	 */
	public static short createNewSerialCode() {
		// The first call returns 1; after 32767 the short wraps negative and is reset to 0, so the
		// sequence runs 1..32767, 0, 1, ...
		serialCounter = (short) (serialCounter + 1);
		if (serialCounter < 0) {
			serialCounter = 0;
		}
		return serialCounter;
	}

	public static byte[] frame2Byte(Frame pFrame) {
		List<Byte> bytes = new ArrayList<>();
		bytes.add(pFrame.versionCode);
		bytes.add(fromCode);
		addInt2List(pFrame.gallery, bytes);
		bytes.add(pFrame.type);
		addShort2List(pFrame.frameCount, bytes);
		addShort2List(pFrame.frameNum, bytes);
		addShort2List(pFrame.getSerailNo(), bytes);
		
		// Optional fields follow the serial only when non-zero, marker before device type,
		// matching byte2Frame's offsets.
		if(pFrame.getSpecialIndentify() != 0){
			addShort2List(pFrame.getSpecialIndentify(), bytes);
		}
		
		if(pFrame.getDeviceType() != 0){
			addShort2List(pFrame.getDeviceType(), bytes);
		}
		
		addShort2List(pFrame.msgType, bytes);
		for (int i = 0; i < pFrame.msgContent.length; i++) {
			bytes.add(pFrame.msgContent[i]);
		}

		// The checksum covers every byte written so far, from version through content, and
		// precedes the end marker.
		CRC32 crc = new CRC32();
		byte[] buf = new byte[bytes.size()];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = bytes.get(i);
		}
		crc.update(buf);
		long checkSum = crc.getValue() & 0xffffffffL;
		// The cast keeps the low 32 bits of the CRC value as the 4 checksum bytes.
		addInt2List((int) checkSum, bytes);

		// 加结束符
		byte[] markers = endMarker.getBytes();
		for (int i = 0; i < markers.length; i++) {
			bytes.add(markers[i]);
		}

		byte[] saveBytes = new byte[bytes.size()];
		for (int i = 0; i < saveBytes.length; i++) {
			saveBytes[i] = bytes.get(i);
		}
		return saveBytes;
	}

	public static List<Frame> getResponeHeartFrames(short serialNo) {
		// The payload is the ByteUtils2 encoding of short 0, sent with msgType 0, no device type
		// and gallery 0.
		byte[] buf = ByteUtils2.short2byte((short) 0);
		// Seven arguments select the overload that reuses the given serial, so the reply carries
		// the caller's serial number.
		return createFrames(buf, Frame.FrameFlag.FLAG_A, (short) 0,
				(short) 0, serialNo, (short) 0, "");
	}

	/**
	 * serialNo is compared against message codes; listed codes need the device id, unlisted ones
	 * do not.
	 */
	public static boolean needDeviceIdCode(short serialNo, short cmdId) {
		switch (serialNo) {
		case Frame.CODE_K:
		case Frame.CODE_L:
		case Frame.CODE_U:
		case Frame.CODE_V:
		case Frame.CODE_AL:
		case Frame.CODE_M:
		case Frame.CODE_N:
		case Frame.CODE_O:
		case Frame.CODE_P:
		case Frame.CODE_AD:
		case Frame.CODE_AE:
		case Frame.CODE_Q:
		case Frame.CODE_R:
		case Frame.CODE_S:
		case Frame.CODE_T:
		case Frame.CODE_W:
		case Frame.CODE_AC:
		case Frame.CODE_AH:
		case Frame.CODE_AI:
		case Frame.CODE_J:
		case Frame.CODE_X:
		case Frame.CODE_AJ:
		case Frame.CODE_AN:
		case Frame.CODE_AO:
		case Frame.CODE_Y:
		case Frame.CODE_Z:
		case Frame.CODE_AA:
		case Frame.CODE_AB:
		case Frame.CODE_Y0:
		case Frame.CODE_Z0:
		case Frame.CODE_L0:
		case Frame.CODE_D:
		case Frame.CODE_K0:
		case Frame.CODE_Q0:
		case Frame.CODE_P0:
		case Frame.CODE_H:
		case Frame.CODE_C:
		case Frame.CODE_I:
		case Frame.CODE_O0:
		case Frame.CODE_F0:
		case Frame.CODE_R0:
		case Frame.CODE_V0:
		case Frame.CODE_S0:
		case Frame.CODE_U0:
		case Frame.CODE_T0:
		case Frame.CODE_G:
		case Frame.CODE_W0:
		case Frame.CODE_G0:
		case Frame.CODE_H0:
			return true;
		case Frame.CODE_I0:
			// CODE_I0 needs the device id except when cmdId is 0x0042, the value of CODE_AG.
			if (cmdId == 0x0042) {
				return false;
			}
			return true;
		// These three are listed but give the same result as any unlisted code.
		case Frame.CODE_AG:
		case Frame.CODE_A:
		case Frame.CODE_F:
		default:
			return false;
		}
	}

	public static void sendHeartFrames(SocketConnection pConnection)
			throws IOException {
		// Six arguments select the overload that draws its own serial, so this createNewSerialCode
		// result lands in identify and each heartbeat advances the counter twice.
		List<Frame> frames = createFrames(new byte[0], FrameFlag.FLAG_B,
				(short) 0, (short) 0, createNewSerialCode(), "");
		for (int i = 0; i < frames.size(); i++) {
			byte[] buf = frame2Byte(frames.get(i));
			// Frames go out in order; an IOException from writeBytes propagates and the remaining
			// frames are not sent.
			pConnection.writeBytes(buf);
		}
	}

	/**
	 * FLAG_C is 3 and FLAG_D is 2, so the values do not follow declaration order.
	 */
	public static final class FrameFlag {
		public final static byte FLAG_A = 0;
		public final static byte FLAG_B = 1;
		public final static byte FLAG_C = 3;
		public final static byte FLAG_D = 2;
	}

	/**
	 * This CODE_A (0x0202) is separate from Frame.CODE_A (0x0401).
	 */
	public static final class ReplyCode {
		public final static short CODE_A = 0x0202;
	}

	public static final class AckCode {
		public final static short CODE_A = 0x0206;
	}

	public byte getVersonCode() {
		return versionCode;
	}

	public void setVersonCode(byte versionCode) {
		this.versionCode = versionCode;
	}

	public byte getFrom() {
		return from;
	}

	public void setFrom(byte from) {
		this.from = from;
	}

	public short getSerailNo() {
		return serialNo;
	}

	public void setSerailNo(short serialNo) {
		this.serialNo = serialNo;
	}

	public int getGallery() {
		return gallery;
	}

	public void setGallery(int mac) {
		this.gallery = mac;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public short getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(short frameCount) {
		this.frameCount = frameCount;
	}

	public short getFrameNum() {
		return frameNum;
	}

	public void setFrameNum(short pFrameNum) {
		this.frameNum = pFrameNum;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}
	
	public short getSpecialIndentify() {
		return specialIdentify;
	}

	public void setSpecialIndentify(short specialIdentify) {
		this.specialIdentify = specialIdentify;
	}
	
	/**
	 * This counts the 15-byte header and 8 trailing bytes, plus 2 for a non-zero special identify
	 * and 2 for a non-zero device type; e.g. 10 content bytes give 33 without them.
	 */
	public int getPakcageSize() {
		// Equals the length of frame2Byte's output for the same frame when endMarker encodes to 4
		// bytes.
		return msgContent.length + 23 + (specialIdentify != 0 ? 2 : 0)
				+ (deviceType != 0 ? 2 : 0);
	}
	
	public short getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(short msgStatus) {
		this.msgStatus = msgStatus;
	}
	
	@Override
	public String toString() {
		// Integer.toHexString sign-extends negative shorts, so a deviceType of (short) 0xC350
		// prints as ffffc350; specialIdentify and msgStatus are not shown.
		return "{verCode:" + versionCode + ",from:" + from + ",gallery:" + gallery
				+ ",type:" + type + ",fCount:" + frameCount + ",fNum:"
				+ frameNum + ",fXuHao:" + serialNo + ",msgType:0x"
				+ Integer.toHexString(msgType) + ",deviceType:0x"+Integer.toHexString(deviceType)+",msgContent:"
				+ Arrays.toString(msgContent) + "}";
	}

	public static void setFromCode(byte from) {
		// The low bit is always set; from = 2 gives 0x11, and high bits are lost in the byte cast,
		// so from = 32 gives 1.
		Frame.fromCode = (byte) ((from << 3) | 1);
	}

}
