/*
 * Lets the user pick or capture a photo or video, shows it on screen, and hands the result to
 * ImagePreviewActivity through static byte-array fields on Constant. chooseMode offers a gallery
 * or camera source, and the camera path goes through chooseSurfaceView to pick photo or video.
 * onActivityResult routes each result by request code: it loads the picture or a video thumbnail
 * into imgPosture and records hasImage, hasVideo, videoPath and videoFile. capture then renders
 * the image container into Constant.imageByte, reads the video file into Constant.videoByte when a
 * video was chosen, and opens the preview. onCreate clears both static arrays and stores this
 * instance so finishActivity can close it.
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
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.assesstool.PhotoSortrView;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.cropper.CropUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ManualHandlingScreen extends Activity {

	/**
	 * Both flags are set by onActivityResult; capture clears hasVideo after reading the video
	 * bytes, while hasImage stays set once a picture has loaded.
	 */
	boolean hasImage, hasVideo;
	boolean enabled = true;

	private PhotoSortrView imgPosture;
	private ImageView imgPlay;
	private ImageView imgVideoPreview;
	private RelativeLayout rltVideo;
	private View overlay;

	private RelativeLayout rltImageContainer;

	private VideoView videoView;
	/**
	 * Assigned in onCreate and used by finishActivity and the dialog builders, so finishActivity
	 * needs onCreate to have run first.
	 */
	private static ManualHandlingScreen activity;

	/**
	 * These three codes are how onActivityResult tells its results apart, so they must stay
	 * distinct.
	 */
	private int REQUEST_CAMERA = 101;
	private int REQUEST_VIDEO = 102;
	private int REQUEST_GALLERY = 103;
	private String videoPath;
	private File videoFile;
	/** Holds Video Controler. */
	private MediaController mc;

	/**
	 * Finishes the current screen instance.
	 */
	public static void finishActivity() {
		activity.finish();
	}

	/**
	 * Retrieve sdcard path.
	 * 
	 * @return
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}


	public void capture(View v) {
		// The container is rendered whenever either media was loaded; for a video, imgPosture
		// holds the thumbnail, so the image bytes carry that frame.
		if (hasImage || hasVideo) {
			setByteArray();
		}
		if (hasVideo) {
			hasVideo = false;
			Intent intent = new Intent(activity, ImagePreviewActivity.class);
			intent.putExtra("type", "Manual Handling");
			// getVideoByte reads videoFile set in onActivityResult and does not use the path
			// argument; the path is then cleared for the next selection.
			Constant.videoByte = getVideoByte(videoPath);
			videoPath = null;
			startActivity(intent);
		} else {
			// Without a video, the preview opens only when image bytes exist, either from
			// setByteArray just above or from an earlier capture, since onCreate cleared them.
			if (Constant.imageByte == null) {
				Toast.makeText(this, "Please select mode first", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(activity, ImagePreviewActivity.class);
				intent.putExtra("type", "Manual Handling");
				startActivity(intent);
			}
		}
	}

	public void chooseMode(View v) {
		final CharSequence[] items = { "From Gallery", "From Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Manual Handling");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The choice is matched on the label text, so renaming an entry in items needs the
				// same change here.
				if (items[item].equals("From Gallery")) {

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("video/*image/*");
					startActivityForResult(intent, REQUEST_GALLERY);

				} else {
					chooseSurfaceView();
				}
			}
		});
		builder.show();
	}

	private void chooseSurfaceView() {
		final CharSequence[] items = { "Photo", "Video" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Manual Handling");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equals("Photo")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					// The result of VideoCaptureActivity is expected to carry the recorded file's
					// location in a "path" extra, which onActivityResult reads.
					Intent intent = new Intent(activity, VideoCaptureActivity.class);
					startActivityForResult(intent, REQUEST_VIDEO);
				}
			}
		});
		builder.show();
	}

	/**
	 * The background, or plain white when there is none, is drawn before the view itself, so
	 * transparent areas come out filled; the bitmap takes the view's current laid-out width and
	 * height.
	 */
	public Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	public File getFileFromUri(Uri uri) {
		return new File(uri.getPath());
	}

	/**
	 * Loads the whole file into memory; returns null when no video file has been recorded or the
	 * read throws IOException.
	 */
	public byte[] getVideoByte(String videoPath) {
		byte[] bytes = null;
		try {
			if (videoFile != null)
				bytes = FileUtils.readFileToByteArray(videoFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Results other than RESULT_OK, such as a cancelled picker, leave every field and view
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				try {
					rltVideo.setVisibility(View.GONE);
					rltImageContainer.setVisibility(View.VISIBLE);
					BitmapDrawable real_image = null;
					try {
						// A camera intent given no output URI returns only a small bitmap in the
						// "data" extra, which is what gets shown here.
						Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
						real_image = new BitmapDrawable(getResources(), bitmap);
						imgPosture.loadImages(activity, real_image, 0);
						hasImage = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_VIDEO) {
				try {
					rltImageContainer.setVisibility(View.GONE);
					rltVideo.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.VISIBLE);
					imgVideoPreview.setVisibility(View.VISIBLE);
					videoPath = imageReturnedIntent.getExtras().getString("path");
					Log.e(getClass().getName(), "File path is in Preview:" + videoPath);
					BitmapDrawable thumb = null;
					try {
						Bitmap bitmap;
						bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
						thumb = new BitmapDrawable(getResources(), bitmap);
						// The thumbnail goes both into imgPosture, which capture later renders,
						// and into the tappable preview image over the video.
						imgPosture.loadImages(activity, thumb, 0);
						imgVideoPreview.setImageDrawable(thumb);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasVideo = true;
					try {
						videoFile = new File(videoPath);
						System.out.println("Existing file name : " + videoFile.getAbsolutePath());
						if (videoFile.exists()) {
							System.out.println("Video file exists ");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The video is prepared but not started; playback begins when the preview
					// image is tapped, through the listener set in onCreate.
					videoView.setMediaController(mc);
					videoView.setVideoPath(videoPath);
					videoView.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_GALLERY) {
				rltVideo.setVisibility(View.GONE);
				rltImageContainer.setVisibility(View.VISIBLE);

				Uri selectedImageUri = imageReturnedIntent.getData();
				String mimeType = getContentResolver().getType(selectedImageUri);
				// The content resolver's MIME type decides whether the pick is treated as a video;
				// a null type means image handling only.
				boolean isVideo = mimeType != null && mimeType.startsWith("video/");

				// Turns the picked content URI into a file path when the provider gives one;
				// otherwise the URI is read directly.
				File pickedFile = CropUtil.getFromMediaUri(activity, getContentResolver(), selectedImageUri);
				String filePath = pickedFile != null ? pickedFile.getPath() : null;

				Log.e("path", String.valueOf(filePath));

				BitmapDrawable real_image = null;
				try {
					Bitmap bitmap;
					// Decodes from the resolved file path when one exists, otherwise from a stream
					// opened on the content URI.
					bitmap = filePath != null ? BitmapFactory.decodeFile(filePath)
							: BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
					real_image = new BitmapDrawable(getResources(), bitmap);
					imgPosture.loadImages(activity, real_image, 0);
					hasImage = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// For a video, the image view set up above is swapped for the video layout, and
				// the thumbnail replaces what imgPosture showed.
				if (isVideo) {
					rltImageContainer.setVisibility(View.GONE);
					rltVideo.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.VISIBLE);
					imgVideoPreview.setVisibility(View.VISIBLE);
					BitmapDrawable thumb = null;
					try {
						Bitmap bitmap;
						bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
						thumb = new BitmapDrawable(getResources(), bitmap);
						imgPosture.loadImages(activity, thumb, 0);
						imgVideoPreview.setImageDrawable(thumb);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasVideo = true;
					try {
						videoFile = new File(filePath);
						System.out.println("Existing file name : " + videoFile.getAbsolutePath());
						if (videoFile.exists()) {
							System.out.println("Video file exists ");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					videoView.setMediaController(mc);
					// Playback uses the content URI rather than filePath, so it does not depend on
					// a file path having been resolved.
					videoView.setVideoURI(selectedImageUri);
					videoView.requestFocus();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen directly instead of going through the default back handling.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_handling);

		rltImageContainer = (RelativeLayout) findViewById(R.id.rltImageContainer);
		imgPosture = (PhotoSortrView) findViewById(R.id.imgPosture);
		overlay = (View) findViewById(R.id.overlay);
		// The overlay starts visible; showProp toggles it afterwards.
		overlay.setVisibility(View.VISIBLE);
		rltVideo = (RelativeLayout) findViewById(R.id.rltVideo);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgVideoPreview = (ImageView) findViewById(R.id.imgVideoPreview);
		videoView = (VideoView) findViewById(R.id.videoView);
		/** Align video controller above video view. */
		mc = new MediaController(this);
		mc.setAnchorView(videoView);

		activity = this;
		// Clearing the shared arrays stops media from an earlier visit reaching the preview before
		// anything is picked on this one.
		Constant.videoByte = null;
		Constant.imageByte = null;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Tapping the preview hides the play icon and the preview image so the VideoView
		// underneath is seen, then starts playback.
		imgVideoPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					imgPlay.setVisibility(View.GONE);
					imgVideoPreview.setVisibility(View.GONE);
					videoView.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.firebaseAnalysis(ManualHandlingScreen.this, getClass().getSimpleName());
	}

	/**
	 * Renders the image container and stores it in Constant.imageByte as a JPEG at quality 100,
	 * then recycles the bitmap; if the render returns null, the earlier bytes are left in place.
	 */
	public void setByteArray() {
		Bitmap bitmap = getBitmapFromView(rltImageContainer);
		if (bitmap != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				Constant.imageByte = stream.toByteArray();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showProp(View v) {
		// Each call flips the overlay between visible and gone.
		overlay.setVisibility((overlay.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
	}
}
