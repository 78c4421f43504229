/*
 * Works alongside SvgDecoder and SvgDrawableTranscoder on the same Glide request. It never touches
 * the drawable; it only changes the layer type of the view that the request loads into.
 */
package com.daltatix.VFitCi.utility.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener for SVG loads. A PictureDrawable needs a software layer to be drawn, so the
 * target ImageView gets one when the picture is ready and goes back to no layer when the load
 * fails. Both callbacks return false, so Glide still sets the image or error drawable itself.
 *
 * @param <T> the model type of the load
 */
public class SvgSoftwareLayerSetter<T> implements RequestListener<T, PictureDrawable> {

    @Override
    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The cast requires the load to target an ImageView through an ImageViewTarget; any other
        // Target throws ClassCastException here.
        ImageView view = ((ImageViewTarget<?>) target).getView();
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        ImageView view = ((ImageViewTarget<?>) target).getView();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
