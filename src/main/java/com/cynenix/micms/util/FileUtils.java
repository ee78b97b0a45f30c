package com.cynenix.micms.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 导入文件的创建与追加写入
 */
public class FileUtils {

	/**
	 * 按请求类型取文件后缀：4008 为心电记录，其余为二进制数据
	 */
	public static String getFileNameSuf(int responseType) {
		return responseType == 4008 ? ".ecg" : ".bin";
	}

	/**
	 * 创建目录与空文件，已有的同名文件被清空
	 */
	public static void createFile(String path, String fileName) throws IOException {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
		new FileOutputStream(new File(dir, fileName)).close();
	}

	public static void writeFile(byte[] data, String path, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(path, fileName), true);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
