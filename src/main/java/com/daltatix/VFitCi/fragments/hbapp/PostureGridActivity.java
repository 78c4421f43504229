/*
 * Lets the user take a photo or pick one, draws a white grid over it and passes it on for preview.
 * takePhoto starts the camera or the gallery, onActivityResult decodes the result, and drawGrid
 * paints the lines onto a copy that is kept in griddedPhoto. savePosturePhoto compresses that copy
 * into the shared Constant.imageByte and starts ImagePreviewActivity. The static activity field
 * lets that screen close this one through finishActivity.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Screen where a photo is taken or picked and shown under a posture grid (lines every eighth of
 * its width and height, the middle ones stronger). Saving hands the photo with its grid to
 * ImagePreviewActivity as JPEG bytes in Constant.imageByte, with type "Posture Grid".
 */
public class PostureGridActivity extends Activity {

    /**
     * Set in onCreate to the latest instance, so ImagePreviewActivity can close this screen after
     * an upload.
     */
    private static PostureGridActivity activity;
    private static final int GRID_LINES = 8;
    private int REQUEST_CAMERA = 103;
    private int SELECT_FILE = 104;
    private ImageView postureImage;
    private Bitmap griddedPhoto;

    /**
     * Closes the instance that was created last.
     */
    public static void finishActivity() {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posture_grid);
        activity = this;
        // Both shared media fields are cleared, so bytes left by an earlier screen are not sent
        // with this photo.
        Constant.videoByte = null;
        Constant.imageByte = null;
        postureImage = (ImageView) findViewById(R.id.iv_posture_photo);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(PostureGridActivity.this, getClass().getSimpleName());
    }

    public void takePhoto(View v) {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Take Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Without an output location, the camera app returns only a small thumbnail in
                    // the "data" extra, and that is what gets gridded.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, SELECT_FILE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the photo already shown.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            Bitmap photo = null;
            if (requestCode == REQUEST_CAMERA) {
                photo = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == SELECT_FILE) {
                // Scaled down by powers of two to at most about 1280 pixels on the long side.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first decode reads only the size and builds no bitmap.
                bounds.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // For a 4000x3000 image, the long side divided by 1 and then by 2 is still above
                // 1280, and divided by 4 it is 1000, so the sample size is 4 and the bitmap is
                // about 1000x750.
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
                    options.inSampleSize *= 2;
                }
                in = getContentResolver().openInputStream(data.getData());
                photo = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
            if (photo != null) {
                griddedPhoto = drawGrid(photo);
                postureImage.setImageBitmap(griddedPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Bitmap drawGrid(Bitmap photo) {
        // A mutable ARGB_8888 copy is made because a Canvas can draw only on a mutable bitmap. The
        // original bitmap is left unchanged.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        for (int i = 1; i < GRID_LINES; i++) {
            // At a width of 1200 pixels, the middle lines are max(3, 8) = 8 pixels wide and the
            // others max(1, 3) = 3, so the lines scale with the photo.
            paint.setStrokeWidth(i == GRID_LINES / 2 ? Math.max(3, width / 150) : Math.max(1, width / 400));
            // Positions use integer division, so at a width of 1200 the vertical lines fall at x =
            // 150, 300 and so on up to 1050.
            canvas.drawLine(width * i / GRID_LINES, 0, width * i / GRID_LINES, height, paint);
            canvas.drawLine(0, height * i / GRID_LINES, width, height * i / GRID_LINES, paint);
        }
        return bitmap;
    }

    public void savePosturePhoto(View v) {
        if (griddedPhoto == null) {
            Toast.makeText(this, "Please take or select a photo.", Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the grid lines sharp, at the cost of a larger byte array held
        // in a static field.
        griddedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        Constant.imageByte = bao.toByteArray();
        // activity is this instance, set in onCreate.
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("type", "Posture Grid");
        startActivity(intent);
    }
}
