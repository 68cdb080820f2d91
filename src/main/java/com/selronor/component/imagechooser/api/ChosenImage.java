package com.selronor.component.imagechooser.api;

/**
 * A chosen image: the file copied from the gallery or taken by the camera, its thumbnail and its
 * size in pixels.
 */
public class ChosenImage {

    String filePathOriginal;
    String fileThumbnail;
    String mediaWidth;
    String mediaHeight;

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }
}
