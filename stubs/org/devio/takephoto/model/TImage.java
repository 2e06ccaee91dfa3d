package org.devio.takephoto.model;

/**
 * Part of the TakePhoto replacement (see app.TakePhoto): the compressed image's file.
 */
public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
