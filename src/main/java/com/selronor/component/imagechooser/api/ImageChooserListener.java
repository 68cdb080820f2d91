package com.selronor.component.imagechooser.api;

/**
 * Hears the images an {@link ImageChooserManager} delivers, on a background thread.
 */
public interface ImageChooserListener {
    /**
     * @param isOriginal true when the thumbnail path is the original file (no smaller copy made)
     */
    void onImageChosen(ChosenImage image, boolean isOriginal);

    void onImageChooseError(String reason);
}
