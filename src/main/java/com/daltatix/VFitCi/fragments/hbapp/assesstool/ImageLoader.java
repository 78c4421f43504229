package com.daltatix.VFitCi.fragments.hbapp.assesstool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * Load an image specified by the given file path or content/file URI, at
     * a certain target size.
     *
     * @param ctx
     *            The context of the application.
     * @param path
     *            The file path or content/file URI.
     * @param width
     *            The target width.
     * @param height
     *            The target height.
     * @return The loaded image instance.
     * @throws FileNotFoundException
     *             If the image could not be opened.
     */
    public static Bitmap loadFromUri(Context ctx, String path, int width, int height)
            throws FileNotFoundException {
        final BufferedInputStream is;

        // Paths starting with "content" or "file" go through the content resolver; anything else
        // is opened as a plain file path.
        if (path.startsWith("content") || path.startsWith("file")) {
            is = new BufferedInputStream(ctx.getContentResolver()
                    .openInputStream(Uri.parse(path)), 16384);
        } else {
            is = new BufferedInputStream(new FileInputStream(new File(path)), 16384);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // No density scaling. RGB_565 uses half the memory of ARGB_8888 but has no alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Calculate sample size to fit within the target size
        options.inSampleSize = computeSampleSize(is, width, height);

        // The bounds pass has consumed the first stream, so the image is opened again for the real
        // decode.
        final BufferedInputStream is2;

        if (path.startsWith("content") || path.startsWith("file")) {
            is2 = new BufferedInputStream(ctx.getContentResolver()
                    .openInputStream(Uri.parse(path)), 16384);
        } else {
            is2 = new BufferedInputStream(new FileInputStream(new File(path)), 16384);
        }

        // Decode the image at the computed sample size
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        // Returns null if the stream cannot be decoded.
        return BitmapFactory.decodeStream(is2, null, options);
    }

    private static int computeSampleSize(InputStream is, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        // Calculate inSampleSize
        final double pw = options.outWidth, ph = options.outHeight;
        final double sw = width, sh = height;

        // Rounds up so the decoded image fits the target: 4000x3000 into 1000x1000 gives max(4, 3)
        // = 4. An image smaller than the target gives 1, so nothing is upscaled. A zero target
        // divides to infinity, which casts to Integer.MAX_VALUE.
        return (int) Math.ceil(Math.max(pw / sw, ph / sh));
    }
}
