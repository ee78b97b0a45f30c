/*
 * Builds the 44-byte header of a WAV file from public fields the caller fills in beforehand.
 * getHeader computes nothing itself, so sizes and rates must already agree with the audio data.
 */
package com.lanralix.qsleeplib.analysis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * wav文件头，44字节的RIFF头，多字节数值为小端序。
 */

public class WavHeader {
	public int totalDataLen;
	public int fmtChunkSize;
	public short audioFormat;
	public short numChannels;
	public int sampleRate;
	public int byteRate;
	public short blockAlign;
	public short bitsPerSample;
	public int totalAudioLen;

	/**
	 * Writes tags and fields in RIFF order, 4+4+4+4+4+2+2+4+4+2+2+4+4 bytes, which comes to 44.
	 */
	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeText(out, "RIFF");
		writeInt(out, totalDataLen);
		writeText(out, "WAVE");
		writeText(out, "fmt ");
		writeInt(out, fmtChunkSize);
		writeShort(out, audioFormat);
		writeShort(out, numChannels);
		writeInt(out, sampleRate);
		writeInt(out, byteRate);
		writeShort(out, blockAlign);
		writeShort(out, bitsPerSample);
		writeText(out, "data");
		writeInt(out, totalAudioLen);
		out.flush();
		return out.toByteArray();
	}

	private void writeText(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("US-ASCII"));
	}

	/**
	 * Writes the low byte first. write keeps only the low 8 bits of each shift, so 44100 (0xAC44)
	 * comes out as 44 AC 00 00.
	 */
	private void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	private void writeShort(ByteArrayOutputStream out, short value) {
		out.write(value);
		out.write(value >> 8);
	}
}
