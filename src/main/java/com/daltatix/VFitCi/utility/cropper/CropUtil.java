/*
 * Two static helpers used around cropping. One turns an image file's EXIF orientation tag into
 * degrees; the other resolves a file or content Uri to a File on disk. Both fail quietly,
 * returning 0 or null instead of throwing, so callers must handle those results.
 */
package com.daltatix.VFitCi.utility.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for cropped images. android-crop keeps its own CropUtil package-private, so these
 * two are written here.
 */
public class CropUtil {

    /**
     * Clockwise rotation in degrees that the file's EXIF orientation asks for, 0 when it has none
     * or cannot be read.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag reads as ORIENTATION_NORMAL; flipped or transposed orientations fall
            // to the default and count as no rotation.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as upright, so the crop does not fail.
            return 0;
        }
    }

    /**
     * The file behind a file:// Uri, or behind a content:// Uri whose provider gives its path.
     * Null otherwise.
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider only for the DATA column, which holds the file path; when a
            // provider does not offer it, the method ends with null.
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column != -1 && cursor.getString(column) != null) {
                        return new File(cursor.getString(column));
                    }
                }
            } catch (SecurityException e) {
                return null;
            } finally {
                // finally closes the cursor on every path, including the early return inside the
                // try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
