package com.landicorp.android.landibandb3sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LDFileUtils {

    /**
     * The file name of a path without directory and extension, e.g. "a/b/card.bin" gives "card".
     */
    public static String getFileNameWithNOExt(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFile2Bytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readInputStream2Bytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readInputStream2Bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
