package com.garmetor.wristband.ota.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garmetor.wristband.util.FileUtils;

public class UrlFileNameGenerator implements FileNameGenerator {
    @NonNull
    @Override
    public String getFileName(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be empty");
        }
        // Without a slash pos is -1, and the whole URL becomes the name.
        int pos = url.lastIndexOf("/");
        String name = url.substring(pos + 1, url.length());
        int suffixPos = name.lastIndexOf(".");
        String suffix = "";
        if (suffixPos != -1) {
            // The suffix runs from the last dot to the end, so "a.bin?x=1" yields ".bin?x=1".
            suffix = name.substring(suffixPos, name.length());
        }
        String md5 = FileUtils.getMd5(url);
        return md5 + suffix;
    }
}
