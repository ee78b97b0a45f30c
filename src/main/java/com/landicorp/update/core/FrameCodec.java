/*
 * Builds the request frames for a firmware upgrade and checks the device's replies. A codec made
 * with the firmware image first yields a start frame that carries the image size and its CRC-32
 * (buildFrame). After that, readChunk yields successive data frames and advances a shared offset
 * through the image. Each frame is a 6-byte header ending in a two-byte big-endian body length,
 * then a TLV body from requestTlvs, then a trailing zero byte. checkResponse splits each reply
 * into a status word, kept for isSuccess and getStatus, and TLVs stored in responseTlvs for
 * getTlv.
 */
package com.landicorp.update.core;

public class FrameCodec {
	protected short statusWord;
	public short successStatus = (short)0x9000;
	protected TlvParser requestTlvs = new TlvParser();
	protected TlvParser responseTlvs = new TlvParser();

	protected byte[] data = null;
	protected int offset = 0;
	protected int[] crcTable = new int[256];
	protected boolean crcTableReady = false;

	/**
	 * Continues a CRC-32 over len bytes from offset. A crc of -1 starts a fresh run, while any
	 * other value is taken as a finished result and un-inverted first, so results of earlier calls
	 * can be chained.
	 */
	protected int updateCrc(int crc, byte[] data, int offset, int len) {
		int c = crc;

		if (c != -1)
			c = ~c;
		if (!crcTableReady) {
			initCrcTable();
			crcTableReady = true;
		}
		// Table-driven step: the low byte of the register, xored with the input byte, picks the
		// table entry. The register then shifts right by eight with its top byte masked, so the
		// int's sign bit never spreads in.
		for(int n=0; n<len; n++)
		  c = crcTable[((c&0xff)^data[n+offset])&0xff] ^ (c>>8&0xffffff);
		return ~c;
	}
    //初始化CRC
	public FrameCodec() {
		initCrcTable();
	}
	
	public FrameCodec(byte[] data) {
		this.data = data;
		this.offset = 0;
		initCrcTable();
	}

	//计算CRC32
	public int crc32(byte[] data, int offset, int len) {
		return updateCrc(-1, data, offset, len);
	}

	public TlvItem getTlv(short tag) {
		return responseTlvs.get(tag);
	}

	protected void initCrcTable() {
		int crc;
		for(int i=0; i<256; i++){
			crc=i;
			// Builds the standard reflected CRC-32 table for polynomial 0xEDB88320; masking with
			// 0x7FFFFFFF after each shift makes the signed shift act as an unsigned one.
			for(int j=0; j<8; j++)
				crc = (crc & 0x01) > 0  ? (crc >> 1 & 0x7FFFFFFF) ^ 0xEDB88320 : (crc >> 1) & 0x7FFFFFFF;

			crcTable[i]=crc;
		}
	}

	//得到描述头部内容的字节流
	public byte[] buildStartFrame(int size, int crc) {
		// The result is 7 plus the TLV length in bytes; size and crc are written big-endian, so a
		// size of 10000 becomes 00 00 27 10.
		byte[] buf;
		byte[] tlvData;
		//SIZE和crc赋值
		byte[] sizeData = {(byte)(size >> 24 & 0xFF), (byte)(size >> 16 & 0xFF), (byte)(size >> 8 & 0xFF), (byte)(size & 0xFF)};
		byte[] crcData = {(byte)(crc >> 24 & 0xFF), (byte)(crc >> 16 & 0xFF), (byte)(crc >> 8 & 0xFF), (byte)(crc & 0xFF)};
		
		//TLV结构，放入size数据
		TlvItem sizeTlv = new TlvItem((short)0xDF40, sizeData.length, sizeData);
		
		//TLV结构，放入crc数据
		TlvItem crcTlv = new TlvItem((short)0xDF41, crcData.length, crcData);
		
		//put设置value值，若put相同tag则覆盖
		requestTlvs.clear();
		// Clearing first keeps TLVs left by an earlier data frame out of the start frame.
		requestTlvs.put(sizeTlv);
		requestTlvs.put(crcTlv);
		
		//编码requestTlvs
		tlvData = requestTlvs.encode();
		//长度值
		int lenth = tlvData.length;
		
		//所有reqeust长度
		
		buf = new byte[7 + lenth];
		
		//header
		buf[0] = (byte)0xFF;					//GReq
		buf[1] = (byte)0xA0;					//INS: 升级
		buf[2] = (byte)0x00;					//P1
		buf[3] = (byte)0x00;					//P2
		buf[4] = (byte)(lenth >> 8 & 0xFF);					//Lc:TLV结构数据length
		buf[5] = (byte)(lenth & 0xFF);			//
		System.arraycopy(tlvData, 0, buf, 6, lenth);
		buf[6 + lenth] = (byte)0;				//Le

		return buf;
	}
	
	//返回TLV结构编码
	public byte[] buildDataFrame(byte[] data, int offset, int len, int off, boolean ending) {
		// Copies len bytes from data at offset into a data TLV, adds off as a 4-byte big-endian
		// offset TLV and the CRC-32 of just this chunk, and sets P2 to 1 only for the ending
		// chunk.
		byte[] buf;
		byte[] mData;
		byte[] tmp;
		int Crc;
		
		//TLV结构数据
		byte[] offsetData = {(byte)(off >> 24 & 0xFF), (byte)(off >> 16 & 0xFF), (byte)(off >> 8 & 0xFF), (byte)(off & 0xFF)};
		
		//得到data
		mData = new byte[len];
		System.arraycopy(data, offset, mData, 0, len);
		
		//data复制到mData[],加上描述放进dataTlv
		TlvItem dataTlv = new TlvItem((short)0xDF43, len, mData);
		
		//放入offset
		TlvItem offsetTlv = new TlvItem((short)0xDF44, offsetData.length, offsetData);
		
		//放入crc值
		Crc = crc32(data, offset, len);
		tmp = new byte[4];
		tmp[0] = (byte)(Crc >> 24 & 0xFF);
		tmp[1] = (byte)(Crc >> 16 & 0xFF);
		tmp[2] = (byte)(Crc >> 8 & 0xFF);
		tmp[3] = (byte)(Crc & 0xFF);
		TlvItem crcTlv = new TlvItem((short)0xDF41, tmp.length, tmp);
		
		requestTlvs.clear();
		requestTlvs.put(dataTlv);
		requestTlvs.put(offsetTlv);
		requestTlvs.put(crcTlv);

		tmp = requestTlvs.encode();
		int lenth = tmp.length;
		
		buf = new byte[7 + lenth];
		buf[0] = (byte)0xFF;					//CLA
		buf[1] = (byte)0xA0;					//INS: 升级
		buf[2] = (byte)0x01;					//P1
		buf[3] = (byte)(ending ? 0x01 : 0x00);	//P2
		buf[4] = (byte)(lenth >> 8 & 0xFF);					//Lc
		buf[5] = (byte)(lenth & 0xFF);			//
		System.arraycopy(tmp, 0, buf, 6, lenth);
		buf[6 + lenth] = (byte)0;				//Le
		return buf;
	}

	//ret
	// 0, received wrong frame
	// 1, received right frame
	public boolean checkResponse(byte[] data, int offset, int len) {
		// Returns false only when the reply is shorter than two bytes or its body holds no
		// decodable TLV. A reply with a non-success status word still returns true, so callers
		// must also ask isSuccess.
		if (len < 2) {
			return false;
		}
		// The status word is the last two bytes, high byte first, so a reply ending 90 00 gives
		// 0x9000.
		statusWord = TlvItem.bytesToShort(data[offset+len-1], data[offset+len-2]);
		if (statusWord != successStatus) {
			return true;
		}

		responseTlvs.clear();
		
		int newlen = len-2;
		if (newlen > 0) {
			return responseTlvs.parse(data, offset, newlen) > 0;
		}
		return true;
	}

    //构建带CRC校验值的起始帧
	public byte[] buildFrame() {
		byte[] regData = null;

		// The CRC covers the whole image and is taken before any chunk is read.
		Integer crc = crc32(data,0, data.length);

		regData = buildStartFrame(data.length, crc);

		return regData;
	}

	/**
	 * Wraps the next size bytes (fewer at the end) in a data frame and advances offset. For
	 * example, a 10000-byte image read with size 4096 gives 4096, 4096 and 1808 bytes, the last
	 * flagged as ending, after which offset returns to 0.
	 */
	public byte[] readChunk(int size) {
		int leftLen = data.length - offset;
		int readLen = leftLen > size ? size : leftLen;
		boolean eof = leftLen > size ? false : true;
		byte[] buf;
		
		
		buf = buildDataFrame(data, offset, readLen, offset, eof);
		
		offset += readLen;
		
		if (eof) {
			offset = 0;
		}
		
		return buf;
	}
	
	public void reset() {
		offset = 0;
	}
	
	public boolean isSuccess() {
		
		return statusWord == successStatus ? true : false;
	}
	
	public short getStatus() {
		return statusWord;
	}
}
