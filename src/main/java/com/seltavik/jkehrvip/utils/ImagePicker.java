package com.seltavik.jkehrvip.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Picks one picture (a new photo or one from the album) for the calling screen. The result comes
 * to the screen's onActivityResult with request code 188, read by PictureSelector
 * .obtainMultipleResult; every picture is compressed, so getCompressPath is always set.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 188;

    public static void openCamera(Activity activity) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .minimumCompressSize(0)
                .forResult(REQUEST_CODE);
    }

    public static void openAlbumSingle(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .compress(true)
                .minimumCompressSize(0)
                .forResult(REQUEST_CODE);
    }
}
