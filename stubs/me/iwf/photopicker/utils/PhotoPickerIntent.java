/*
 * Stand-in for me.iwf.photopicker.utils.PhotoPickerIntent of the PhotoPicker library (not served
 * by any public registry). Written from the app's callers; not the library's code.
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * Opens PhotoPickerActivity; start it for a result and read the picked file paths from the
 * String ArrayList extra "SELECTED_PHOTOS".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * Most pictures the user may tick (default 9).
     */
    public void setPhotoCount(int photoCount) {
        this.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    /**
     * Whether the grid starts with a tile that takes a new photo with the camera.
     */
    public void setShowCamera(boolean showCamera) {
        this.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
