/*
 * A thin wrapper over android-crop's Crop builder, so the app's callers use one type. of() sets
 * the source and destination, asSquare optionally locks the aspect, start launches the crop
 * screen, and the static getters read the result Intent in onActivityResult.
 */
package com.daltatix.VFitCi.utility.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builder for a crop of one image, handed on to android-crop's Crop and CropImageActivity. The
 * result comes back to onActivityResult with request code 6709; Activity.RESULT_OK carries the
 * output Uri, and result code 404 an error.
 */
public class Crop {

    private final com.soundcloud.android.crop.Crop crop;

    private Crop(Uri source, Uri destination) {
        crop = com.soundcloud.android.crop.Crop.of(source, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Keeps the crop frame square.
     */
    public Crop asSquare() {
        crop.asSquare();
        return this;
    }

    /**
     * Chained settings must come before this call, since start is what sends the request.
     */
    public void start(Activity activity) {
        crop.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    public static Throwable getError(Intent result) {
        return com.soundcloud.android.crop.Crop.getError(result);
    }
}
