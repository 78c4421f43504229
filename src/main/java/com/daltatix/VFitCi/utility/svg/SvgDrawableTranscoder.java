/*
 * The second step of the SVG loading: it takes the SVG that SvgDecoder produced and turns it into
 * a drawable. renderToPicture records the document at its own size, so the ImageView's scale type
 * does the fitting.
 */
package com.daltatix.VFitCi.utility.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Glide transcoder that renders a decoded SVG into a Picture and wraps it in a PictureDrawable
 * for an ImageView.
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        Picture picture = svg.renderToPicture();
        return new SimpleResource<>(new PictureDrawable(picture));
    }

    @Override
    public String getId() {
        // Part of Glide's cache key for transcoded results.
        return "SvgDrawableTranscoder.com.daltatix.VFitCi.utility.svg";
    }
}
