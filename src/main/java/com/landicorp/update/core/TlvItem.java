/*
 * Holds one tag-length-value item and converts it to and from bytes. The layout is a two-byte
 * big-endian tag, then a length, then the value. A length under 128 takes one byte; a longer one
 * takes 0x80 plus a count byte, followed by that many big-endian length bytes. decode reads one
 * item from a buffer for TlvParser.parse, and encode writes one for TlvParser.encode using
 * encodeLength.
 */
package com.landicorp.update.core;

public class TlvItem implements Cloneable {
	public short tag; //Type
	public int length; //Length
	public byte[] value; //Value
	

	public TlvItem () {
		super();
		tag = 0;
		
		length = 0;
		
		value = null;
	}



	public TlvItem (short tag, int length, byte[] value) {
		super();
		copyInto(this, tag, length, value);
	}

	/**
	 * Joins two bytes into a short with high as the upper byte; masking low with 0xFF stops its
	 * sign from filling the upper bits.
	 */
	public static short bytesToShort(byte low, byte high) {
		return (short)((low & 0xFF) | ((high << 8) & 0xFF00));
	}
	
	public static int packShorts(short low, short high) {
		return (low & 0x0000FFFF) | ((high << 16) & 0xFFFF0000);
	}

	public static byte highByte(short s) {
		return (byte)((s >> 8) & 0xFF);
	}
	
	public static byte lowByte(short s) {
		return (byte)(s & 0xFF);
	}
	/**
	 * 返回offset处长度字段所占的字节数
	 */
	public static int lengthFieldSize(byte[] data, int offset, int len) {
		byte first = 0;

		first = data[offset];
		// With the top bit set, the low seven bits count the length bytes that follow, so 0x82
		// gives 3 bytes in total.
		if ((first & 0x80) != 0) {
			return (first & 0x7F) + 1;
		} else 
			return 1;
	}
	/**
	 * 解码offset处的长度字段，返回长度值
	 */
	public static int decodeLength(byte[] data, int offset, int size) {
		byte first = 0;
		if (data == null)
			return 0;
		
		if (size == 0)
			return 0;
		
		first = data[offset];
		
		if ((first & 0x80) == 0) {
			return first ;
		} else {
			int index = (first & 0x7F) + 1;
			
			if (size < index)
				return 0;
			
			int length = 0;
			// Reads the length bytes big-endian: for 82 01 00, index is 3, byte 00 weighs 1 and
			// byte 01 weighs 256, giving 256.
			for (int i = index-1; i > 0; i--) {
				length += (int)((double)(data[i+offset] & 0xFF) * Math.pow(256, index-i-1));
			}
			return length;
		}
	}
	public static byte[] encodeLength(int length) {
		int ii = 0, index = 1;
		byte[] p = null;

		// Counts the bytes needed after the leading byte: 300 needs two and encodes as 82 01 2C,
		// while 200 encodes as 81 C8.
		if (length >= 128) {
			ii = length;
			do {
				//计算出length长度
				index++;
				ii /= 256;
			} while (ii != 0);
		}
		
		p = new byte[index];
		if (index > 1) {
			//长度字节数赋给第一个字节
			p[0] = (byte)((byte)(index - 1) | (byte)0x80);
			for (ii = index-1; ii > 0; ii--) {
				p[ii] = (byte)(length % 256);
				length /= 256;
			}
		} else {
			p[0] = (byte)length;
		}
		byte[] tmp = new byte[p.length];
		System.arraycopy(p, 0, tmp, 0, p.length);
		return tmp;
	}


	protected void copyInto(TlvItem des, short tag, int length, byte[] value) {
		des.tag = tag;
		des.length = length;
		if (value != null) {
			des.value = new byte[value.length];
			System.arraycopy(value, 0, des.value, 0, value.length);
		}
	}

	// ret 
	//  0, no tlv
	// >0, item length
	/** 
	 * 将data数据值放入item，并且返回decode总长度
	 */
	public static int decode(byte[] data, int offset, int size, TlvItem item) {
		int vLen = 0;
		int ret = 0;
		int vOffset = offset + 2;
		int vSize = size - 2;
		
		if ((data == null) || (size == 0))
			return 0;
		
		if (item == null)
			return 0;
		
		if (size < 3)
			return 0;
		
		//根据长度字段计算长度vLen
		vLen = decodeLength(data, vOffset, vSize);
		
		//长度字段所占字节数
		ret = lengthFieldSize(data, vOffset, vSize);
		
		// Rejects items whose length field or value would run past the size bytes left, so a
		// truncated buffer yields 0 instead of an out-of-range copy.
		if (vLen < 0 || ret > vSize || vLen > vSize - ret)
			return 0;
		
		// The tag is read high byte first. The return is header plus value, so tag DF43 with a
		// 300-byte value returns 2 + 3 + 300 = 305.
		item.tag = bytesToShort(data[offset+1], data[offset]);
		
		item.length = vLen;
		item.value = new byte[item.length];
		System.arraycopy(data, vOffset+ret, item.value, 0, item.length);
		
		//返回该TLV的总长度
		return ret+vLen+2;
	}
	
	
	byte[] encode() {
		byte[] l = encodeLength(this.length);
		byte[] result = new byte[l.length + 2 + this.length];

		result[0] = highByte(this.tag);
		result[1] = lowByte(this.tag);
		
		System.arraycopy(l, 0, result, 2, l.length);
		// The result is sized from length but this copies the whole value array, so value must be
		// non-null and exactly length bytes long.
		System.arraycopy(this.value, 0, result, 2 + l.length, this.value.length);
		
		return result;
	}


	

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// copyInto gives the clone its own value array instead of sharing the original's.
		TlvItem item = (TlvItem)super.clone();
		copyInto(item, this.tag, this.length, this.value);
		return item;
	}
}
