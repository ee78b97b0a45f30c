package com.garmetor.wristband.ota.download;

import android.support.annotation.NonNull;

public interface FileNameGenerator {

    /**
     * generate a filename by download url
     */
    @NonNull
    String getFileName(@NonNull String url);

}
