/*
 * Lets the user take a camera photo or pick one from the gallery, shows it in a PhotoSortrView,
 * and gives the six image views no1 to no6 a MyTouchListener each. takePhoto opens a chooser. The
 * result comes back in onActivityResult, which decodes the image, hands it to ergoBack and sets
 * imageLoaded. saveErgoPhoto renders absoluteBackground through getBitmapFromView and stores the
 * JPEG in the shared Constant.imageByte. It then opens ImagePreviewActivity with type "Ergonomic".
 * The static activity field lets other code close this screen through finishActivity.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.assesstool.ImageLoader;
import com.daltatix.VFitCi.fragments.hbapp.assesstool.MyTouchListener;
import com.daltatix.VFitCi.fragments.hbapp.assesstool.PhotoSortrView;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.cropper.CropUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ErgonomicScreen extends Activity {

    /**
     * Static reference to the most recently created instance, set in onCreate. It serves as the
     * context for the dialog and the loaders, and as the target of finishActivity.
     */
    private static ErgonomicScreen activity;
    private View absoluteBackground;
    private PhotoSortrView ergoBack;
    private ImageView no1,no2,no3,no4,no5,no6;
    private boolean firstHelp;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so the
     * two values must stay distinct.
     */
    private int REQUEST_CAMERA=101;
    private int SELECT_FILE=102;
    /**
     * Set only after an image has been handed to ergoBack. saveErgoPhoto skips rendering while it
     * is false.
     */
    boolean imageLoaded;
    /**
     * Display size in pixels, measured in onCreate and passed to ImageLoader for gallery picks.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Works only after onCreate has stored an instance in activity, and it finishes that stored
     * instance.
     */
    public static void finishActivity(){
        activity.finish();
    }



    private void selectImage() {
        // The click handler compares the tapped label text, so any label changed here must also be
        // changed in the comparisons below.
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Take Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without an output Uri, the camera app returns only a small thumbnail Bitmap
                    // in the "data" extra, which onActivityResult reads.
                    startActivityForResult(intent,REQUEST_CAMERA);
                }else if (options[item].equals("Choose from Gallery")){
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto , SELECT_FILE);
                }else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current width and height, so it needs a
     * laid-out view. view.draw also draws the view's children, so everything placed inside it is
     * captured.
     */
    public Bitmap getBitmapFromView(View view){
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here without touching the shown image or imageLoaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // Any failure here, such as missing extras, is caught and printed, and
                    // imageLoaded stays unchanged.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    BitmapDrawable bd = new BitmapDrawable(getResources(), photo);
                    ergoBack.loadImages(activity,bd,0);
                    imageLoaded=true;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                if (requestCode == SELECT_FILE) {
                    // Gallery picks are turned into a file path when the provider gives one;
                    // otherwise the content Uri is read directly.
                    Uri selectedImage = data.getData();
                    File pickedFile = CropUtil.getFromMediaUri(activity, getContentResolver(), selectedImage);
                    String picturePath = pickedFile != null ? pickedFile.getPath() : selectedImage.toString();
                    try {
                        // An IOException from loading leaves the previous image and imageLoaded as
                        // they were.
                        Bitmap correctBmp = ImageLoader.loadFromUri(activity,picturePath,screenWidth,screenHeight);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), correctBmp);
                        ergoBack.loadImages(activity,bd,0);
                        imageLoaded=true;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ergonomic);

        // Stored first so that selectImage, onActivityResult and finishActivity can use it.
        activity=this;
        absoluteBackground=findViewById(R.id.absolute);
        ergoBack=(PhotoSortrView)findViewById(R.id.ergoBack);
        // Clears bytes shared from an earlier screen, so saveErgoPhoto cannot forward an old
        // image.
        Constant.videoByte = null;
        Constant.imageByte = null;
        no1=(ImageView)findViewById(R.id.no1);
        no2=(ImageView)findViewById(R.id.no2);
        no3=(ImageView)findViewById(R.id.no3);
        no4=(ImageView)findViewById(R.id.no4);
        no5=(ImageView)findViewById(R.id.no5);
        no6=(ImageView)findViewById(R.id.no6);

        no1.setOnTouchListener(new MyTouchListener());
        no2.setOnTouchListener(new MyTouchListener());
        no3.setOnTouchListener(new MyTouchListener());
        no4.setOnTouchListener(new MyTouchListener());
        no5.setOnTouchListener(new MyTouchListener());
        no6.setOnTouchListener(new MyTouchListener());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by its class name each time it comes to the foreground.
        Utils.firebaseAnalysis(ErgonomicScreen.this, getClass().getSimpleName());
    }

    public void saveErgoPhoto(View v){
        // Re-renders on every save, so the bytes match the current state of absoluteBackground.
        // With no image loaded, imageByte stays null and the toast below is shown, unless an
        // earlier save in this same instance already set it.
        if (imageLoaded) {
            setByteArray();
        }
        if(Constant.imageByte==null) {
            Toast.makeText(this, "Please select image and set numbers on it.", Toast.LENGTH_LONG).show();
            return;
        }
        final Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("type","Ergonomic");
        startActivity(intent);
    }

    public void setByteArray() {
        Bitmap bitmap = getBitmapFromView(absoluteBackground);
        if (bitmap != null) {
            try {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Compress bitmap to JPEG and keep its bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte[] b = bao.toByteArray();
                BitmapFactory.decodeByteArray(b, 0, b.length);
                Constant.imageByte = bao.toByteArray();
                // Recycled only after the JPEG bytes have been taken, since the bitmap is not used
                // again.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void takePhoto(View v){
        // The flag is set on the first tap and stays true, while the chooser opens on every tap.
        if(!firstHelp){
            firstHelp=true;
        }
        selectImage();
    }
}
