package com.selronor.component.imagechooser.api;

/**
 * Where chosen images and their thumbnails are written.
 */
public class ImageChooserConfig {

    private static String storagePath;

    public static void setStoragePath(String path) {
        storagePath = path;
    }

    static String getStoragePath() {
        return storagePath;
    }
}
