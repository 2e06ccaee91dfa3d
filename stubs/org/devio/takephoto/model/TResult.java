package org.devio.takephoto.model;

/**
 * Part of the TakePhoto replacement (see app.TakePhoto): what a successful take hands on.
 */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
