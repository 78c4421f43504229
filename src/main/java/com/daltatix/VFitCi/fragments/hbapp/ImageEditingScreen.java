/*
 * Opens a chooser dialog for taking or picking a photo or video. Images go through a square crop
 * and are shown in a square ImageView, where one seek bar adds brightness and another changes
 * saturation; Done then renders that view into a bitmap and hands it to UploadPostScreen through
 * the static Constant fields. Videos skip editing and pass only a Uri or path string through
 * Constant.POSTPUBLISH_STRING. The capture Uris are set just before a camera intent starts and
 * read back in onActivityResult. sourceBitmap, filled by handleCrop, is read by both the
 * saturation bar and Done.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.cropper.Crop;
import com.daltatix.VFitCi.utility.cropper.CropUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageEditingScreen extends AppCompatActivity
{
    SeekBar brightnessSeekBar;
    SeekBar colorSeekBar;
    ImageView cropImageView;
    TextView doneTextView;
    public static final int REQUEST_PICK = 9162;
    /**
     * Degrees read from the cropped image in handleCrop and applied as the view's rotation; it is
     * static, so the last value outlives this instance.
     */
    public static int exifRotation;
    /**
     * Request codes matched in onActivityResult to tell the camera, video camera and video picker
     * results apart.
     */
    int requestCaptureImage = 7646;
    int requestCaptureVideo = 7666;
    int requestPickVideo = 9846;
    Dialog chooserDialog = null;
    /**
     * Set when the photo option is tapped and read back when the camera returns, either to crop it
     * or to delete the placeholder row.
     */
    Uri captureImageUri;
    Uri captureVideoUri;
    /**
     * The unsaturated crop result; each saturation change starts again from it, so changes never
     * compound. It stays null until a crop loads, and Done refuses to continue while it is null.
     */
    Bitmap sourceBitmap = null;
    int screenWidth = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        init();
    }

    private void init()
    {
        cropImageView = findViewById(R.id.crop_imageview);
        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        colorSeekBar = findViewById(R.id.seekbar_color);
        doneTextView = findViewById(R.id.tv_done);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // Makes the view a square as wide as the screen, which is the same w by w size Done uses
        // for its capture bitmap.
        ViewGroup.LayoutParams layoutParams = cropImageView.getLayoutParams();
        layoutParams.height = screenWidth;
        layoutParams.width = screenWidth;
        cropImageView.requestLayout();

        chooserDialog = new Dialog(ImageEditingScreen.this);
        if (!chooserDialog.isShowing())
        {
            // requestWindowFeature must come before setContentView; if it throws, the dialog
            // simply keeps its title area.
            try
            {
                chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e)
            {
            }

            chooserDialog.setContentView(R.layout.raw_gc_social_dialog);
            // Not cancelable, so the dialog closes only through one of its options or the close
            // button, and the close button also finishes the activity.
            chooserDialog.setCancelable(false);

            RelativeLayout takePhotoLayout = (RelativeLayout) chooserDialog.findViewById(R.id.layout_take_photo);
            RelativeLayout choosePhotoLayout = (RelativeLayout) chooserDialog.findViewById(R.id.layout_choose_photo);
            RelativeLayout textLayout = (RelativeLayout) chooserDialog.findViewById(R.id.layout_text);
            RelativeLayout chooseVideoLayout = (RelativeLayout) chooserDialog.findViewById(R.id.layout_choose_video);
            RelativeLayout takeVideoLayout = (RelativeLayout) chooserDialog.findViewById(R.id.layout_take_video);
            ImageView closeButton = (ImageView) chooserDialog.findViewById(R.id.iv_close_btn);

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chooserDialog.dismiss();
                    ImageEditingScreen.this.finish();
                }
            });

            textLayout.setVisibility(View.GONE);
            takeVideoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chooserDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(ImageEditingScreen.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        // The dialog is shown again without launching anything, so the option can
                        // be tapped once more after the permission prompt is answered.
                        ActivityCompat.requestPermissions(ImageEditingScreen.this, new String[]{android.Manifest.permission.CAMERA}, 6645);
                        chooserDialog.show();
                        return;
                    }
                    // create Intent to record a video and return control to the calling application
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    captureVideoUri = getOutputMediaFileUri(3); // create a file to save the video
                    // getOutputMediaFileUri returns null when the folder cannot be created, and
                    // this branch reopens the chooser instead.
                    if (captureVideoUri == null)
                    {
                        Toast.makeText(ImageEditingScreen.this, "Cannot save video.", Toast.LENGTH_SHORT).show();
                        chooserDialog.show();
                        return;
                    }
                    // A quality extra of 1 asks the camera app for high quality.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set the video quality
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureVideoUri); // set the video file name
                    // start the video capture Intent
                    startActivityForResult(intent, requestCaptureVideo);
                }
            });

            chooseVideoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chooserDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("video/*");
                    startActivityForResult(intent, requestPickVideo);
                }
            });

            textLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clears both shared fields so that UploadPostScreen opens with no image and
                    // no video.
                    Constant.POSTPUBLISH_BITMAP = null;
                    Constant.POSTPUBLISH_STRING = "";
                    chooserDialog.dismiss();
                    Intent intent = new Intent(ImageEditingScreen.this, UploadPostScreen.class);
                    startActivity(intent);
                }
            });

            takePhotoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chooserDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(ImageEditingScreen.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(ImageEditingScreen.this, new String[]{android.Manifest.permission.CAMERA}, 6645);
                        chooserDialog.show();
                        return;
                    }

                    ContentValues values = new ContentValues();
                    // Inserting an empty MediaStore row gives a content Uri that the camera app
                    // writes into. If the capture is not accepted, onActivityResult deletes this
                    // row.
                    values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + "hb");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    captureImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
                    startActivityForResult(intent, requestCaptureImage);
                }
            });

            choosePhotoLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    chooserDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK);
                }
            });
            chooserDialog.show();

        }

        // Progress from 0 to 150 is added to each colour channel by brightIt. The starting value
        // is set before the listener is attached, so no filter is applied until the bar moves.
        brightnessSeekBar.setMax(150);
        brightnessSeekBar.setProgress(1);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The filter sits on the view rather than on the bitmap, so it also covers any
                // saturated bitmap set later.
                cropImageView.setColorFilter(brightIt(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        // 256 is the midpoint and maps to a saturation of 1.0, which leaves the image unchanged;
        // it is also set before the listener exists.
        colorSeekBar.setMax(512);
        colorSeekBar.setProgress(256);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // nothing to saturate until an image has been loaded
                if (sourceBitmap == null)
                {
                    return;
                }
                // For example, 0 gives 0.0 (grey), 256 gives 1.0 (unchanged) and 512 gives 2.0
                // (double saturation).
                float value = (float) progress / 256.0f;
                try
                {
                    // If allocating the full-size copy fails, the error is caught and the view
                    // keeps its previous bitmap.
                    cropImageView.setImageBitmap(setSaturation(sourceBitmap, value));
                } catch (OutOfMemoryError e)
                {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sourceBitmap != null)
                {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int w = displayMetrics.widthPixels;
                    int h = w;

                    // Captures what the ImageView draws, including its colour filter, into a
                    // square bitmap as wide as the screen.
                    Bitmap test = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(test);
                    cropImageView.layout(cropImageView.getLeft(), cropImageView.getTop(), cropImageView.getRight(), cropImageView.getBottom());
                    cropImageView.draw(canvas);

                    // The result reaches the next screen through the static field, not through the
                    // Intent. The video string is cleared here so that only the image is passed.
                    Constant.POSTPUBLISH_BITMAP = test;

                    Constant.POSTPUBLISH_STRING = "";
                    if (Constant.POSTPUBLISH_BITMAP != null)
                    {
                        Intent intent = new Intent(ImageEditingScreen.this, UploadPostScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } else
                    Toast.makeText(ImageEditingScreen.this, "No Image.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only type 3 yields a file, an .mp4 in a folder under the external storage root; any other
     * type, or a folder that cannot be created, gives null.
     */
    private static File getOutputMediaFile(int type)
    {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/UnlockingLife");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == 3)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "HB_" + timeStamp + ".mp4");
        } else
        {
            return null;
        }
        return mediaFile;
    }

    /**
     * Gives null when getOutputMediaFile gives no file for the type.
     */
    private static Uri getOutputMediaFileUri(int type)
    {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Draws the whole source through a saturation colour matrix into a new ARGB_8888 bitmap of the
     * same size, leaving the source untouched; a value of 0 gives greyscale.
     */
    private Bitmap setSaturation(Bitmap sourceBitmap, float value)
    {
        Bitmap bmOut = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(value);
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return bmOut;
    }

    public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical)
    {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors it, so horizontal=true with vertical=false gives a
        // scale of (-1, 1), a left-right mirror.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap rotateImage, float degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap sizes the result to the rotated bounds, so a 100x50 image rotated by 90
        // degrees comes out 50x100.
        return Bitmap.createBitmap(rotateImage, 0, 0, rotateImage.getWidth(), rotateImage.getHeight(), matrix, true);
    }

    public static ColorMatrixColorFilter brightIt(int brightness)
    {
        ColorMatrix cMatrix = new ColorMatrix();
        // A 4x5 colour matrix: the fifth entry of each of the first three rows is added to red,
        // green and blue, while alpha stays as it is. For example, brightness 50 turns a red of
        // 100 into 150, and results are clamped at 255.
        float[] mat = new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0};
        cMatrix.set(mat);
        ColorMatrix cm = new ColorMatrix();
        cm.set(cMatrix);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        return cf;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        Uri uri = null;
        // finish() does not return, so the branches below still run. For example, a cancelled
        // camera capture still reaches the branch that deletes its placeholder row.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            finish();
        }
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK)
        {
            // The picked image's content Uri goes to the cropper; the cropped result comes back
            // under the crop request code.
            uri = result.getData();
            beginCrop(uri);
        } else if (requestCode == requestCaptureImage && resultCode == Activity.RESULT_OK)
        {
            uri = captureImageUri;
            beginCrop(uri);
        } else if (requestCode == requestCaptureImage)
        {
            if (captureImageUri != null)
            {
                getContentResolver().delete(captureImageUri, null, null);
            }
        } else if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CROP)
        {
            handleCrop(resultCode, result);
        } else if (requestCode == requestPickVideo)
        {
            // Any exception here, such as one from a null result Intent after a cancel, is
            // swallowed, and no upload screen starts.
            try
            {
                Constant.POSTPUBLISH_STRING = Utils.getPath(result.getData(), this);
                if (Constant.POSTPUBLISH_STRING != null)
                {
                    Intent intent = new Intent(ImageEditingScreen.this, UploadPostScreen.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e)
            {
            }
        } else if (requestCode == requestCaptureVideo)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // Passes the string form of the file Uri that was given to the camera app as
                    // the output.
                    Constant.POSTPUBLISH_STRING = "" + captureVideoUri;
                    if (Constant.POSTPUBLISH_STRING != null)
                    {
                        Intent intent = new Intent(ImageEditingScreen.this, UploadPostScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e)
                {
                    Log.e("Erro ", "" + e.getMessage());
                }
            }
        }
    }

    private void beginCrop(Uri source)
    {
        // The crop is always written to the same cache file, so each new crop overwrites the last
        // one. asSquare matches the square view.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private String getRealPathFromURI(Uri contentURI)
    {
        // Reads the DATA column of the first row. An empty result leaves the cursor with no row,
        // and getString then throws.
        Cursor cursor = managedQuery(contentURI, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // The cropped image is shown before the bitmap loads, so if the IOException below
            // occurs it stays visible while sourceBitmap keeps its old value, which is null after
            // the first crop.
            cropImageView.setImageURI(Crop.getOutput(result));
            try
            {
                // The rotation is applied only to the view. sourceBitmap is loaded without
                // rotation, and saturated copies set into the view inherit the view's rotation.
                exifRotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(ImageEditingScreen.this, getContentResolver(), Crop.getOutput(result)));
                sourceBitmap = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), Crop.getOutput(result));
                cropImageView.setRotation(exifRotation);
            } catch (IOException e)
            {
            }
        } else if (resultCode == com.soundcloud.android.crop.Crop.RESULT_ERROR)
        {
            // Shows the message of the error that the crop activity returned.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen's class name to analytics on every resume.
        Utils.firebaseAnalysis(ImageEditingScreen.this, getClass().getSimpleName());
    }
}
