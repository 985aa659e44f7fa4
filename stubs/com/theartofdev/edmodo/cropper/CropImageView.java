// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no registry here serves: the crop options.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    private CropImageView() {
    }
}
