/*
 * Wraps raw PCM audio in a WAV container by reading the source twice: a first pass only counts its
 * bytes, then a 44-byte header built from that count is written, and a second pass copies the
 * samples unchanged.
 */
package com.lanralix.qsleeplib.analysis;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音转换工具，pcm录音转换为wav格式
 */

public class WavConverter {

	public void convertAudioFiles(String src, String dest) throws IOException{
		final int BUFFER=1024000;
		FileInputStream in=new FileInputStream(src);
		FileOutputStream out=null;
		try {
		out=new FileOutputStream(dest);
		int totalAudioLen=0;

		byte[] data=new byte[BUFFER];
		int l = in.read(data);//data相似缓存区，存储音频数据
		while(l != -1){
			totalAudioLen += l;
			l = in.read(data);
		}
		in.close();

		WavHeader header = new WavHeader();
		// The header fields after the 8-byte RIFF preamble take 36 bytes, so a 1000-byte recording
		// gives 1036.
		header.totalDataLen = totalAudioLen + 36;//音频数据大小+数据头大小
		header.fmtChunkSize = 16;//fmt块大小
		header.bitsPerSample = 16;//采样精度
		header.numChannels = 1;//声道
		header.audioFormat = 1;//格式
		header.sampleRate = 16000;//采样率
		// Mono 16-bit audio gives 2 bytes per frame, so byteRate is 2 × 16000 = 32000; the header
		// describes the input this way whatever it actually contains.
		header.blockAlign = (short) (header.numChannels * header.bitsPerSample / 8);
		header.byteRate = header.blockAlign * header.sampleRate;
		header.totalAudioLen = totalAudioLen;//音频数据大小
		//将参数包装成Wavheader对象

		byte[] h = header.getHeader();//获取数据头

		assert h.length == 44;//长度检测

		out.write(h,0,h.length);
		//写入数据头

		in=new FileInputStream(src);
		int size=in.read(data);

		while(size != -1){
			out.write(data,0,size);
			size=in.read(data);
		}
		} finally {
			// Closes whichever stream in currently refers to: the second one after a full run, or
			// the first if reading failed early.
			try {
				in.close();
			} finally {
				if (out != null) out.close();
			}
		}
	}
}
