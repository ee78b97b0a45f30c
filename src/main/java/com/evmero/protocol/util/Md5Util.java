/*
 * Hashes a file with MD5 by streaming it through a MessageDigest, then returns the digest as hex
 * text.
 */
package com.evmero.protocol.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * MD5 of a file as lower-case hex; "" when the file cannot be read.
     */
    public static String md5sum(String path) {
        // try-with-resources closes the stream on every path, including errors.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x with & 0xFF gives two digits per byte, so 0x0A becomes "0a" and negative
                // bytes print as their unsigned value.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            EvmeroLog.e(e);
            return "";
        }
    }
}
