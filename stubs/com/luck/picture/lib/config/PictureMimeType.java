/*
 * Stand-in for PictureSelector's media kinds (com.luck.picture.lib.config.PictureMimeType);
 * PictureSelector (com.luck.picture) is not served by the registries reached here.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
