// Stand-in for PictureSelector (not served by Maven Central): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Nothing is compressed here, so this is the picked file itself. */
    public String getCompressPath() {
        return path;
    }
}
