/*
 * Stand-in for PictureSelector's picked-media entry (com.luck.picture.lib.entity.LocalMedia);
 * PictureSelector (com.luck.picture) is not served by the registries reached here.
 * One picture the user chose: a file copy of it and, when it was compressed, the smaller copy.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String compressPath;
    private final boolean compressed;

    public LocalMedia(String path, String compressPath, boolean compressed) {
        this.path = path;
        this.compressPath = compressPath;
        this.compressed = compressed;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
