/*
 * Two helpers: the free space of the partition holding a directory, and the MD5 hex string of a
 * text.
 */
package com.garmetor.wristband.util;

import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 目录所在分区的可用字节数
     */
    public static long getAvailableSize(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    /**
     * 字符串的 MD5，32 位小写十六进制
     */
    public static String getMd5(String text) {
        try {
            // The text is hashed as UTF-8. Both checked exceptions are rethrown unchecked, since
            // Java platforms must provide MD5 and UTF-8.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps each byte to two hex digits, giving 32 characters for
                // the 16-byte digest.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
