/*
 * Records video with sound into one fixed file and returns that file path to the activity that
 * started it. The screen is full-screen and landscape, with the recorder's preview on a
 * SurfaceView. onCreate sets up the single MediaRecorder, and prepareRecorder ties it to the
 * preview surface. The button then works as a toggle: the first tap starts recording and the
 * second tap stops it, releases the recorder, sets RESULT_OK with a "path" extra and finishes. The
 * recording flag is shared by the button handler and surfaceDestroyed, and each one reads it to
 * decide whether stop() must be called.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;

public class VideoCaptureActivity extends Activity implements
        SurfaceHolder.Callback {

    /**
     * True from recorder.start() in the button handler until a stop() call succeeds.
     */
    boolean recording = false;
    Button recordButton;
    SurfaceHolder surfaceHolder;
    MediaRecorder recorder;

    /**
     * Sets the audio and video sources before setProfile, because the profile configures both
     * encoders and MediaRecorder needs the sources in place first. The output path set here is the
     * same literal that is returned in the "path" extra.
     */
    private void initRecorder() {
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        CamcorderProfile cpHigh = CamcorderProfile
                .get(CamcorderProfile.QUALITY_HIGH);
        recorder.setProfile(cpHigh);
        recorder.setOutputFile("/sdcard/videocapture_health.mp4");
    }

    /**
     * Attaches the preview surface and prepares the recorder. If prepare fails, the error is
     * logged and the activity finishes instead of the exception reaching the caller.
     */
    private void prepareRecorder() {

        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView below, or the platform rejects the
        // window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        recorder = new MediaRecorder();
        initRecorder();
        setContentView(R.layout.activity_video_capture_view);

        SurfaceView cameraView = (SurfaceView) findViewById(R.id.camerapreview);
        recordButton = (Button) findViewById(R.id.btnCamerabl);

        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        // PUSH_BUFFERS is a deprecated surface type that newer platform versions ignore and set
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Any setup exception is only logged, so the button listener below is still attached.
        try {
            initRecorder();
            prepareRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Second tap: the finally block sets RESULT_OK with the fixed path and finishes,
                // even when stop() or release() throws.
                if (recording) {
                    try {
                        recorder.stop();
                        recording = false;

                        recorder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Intent shareIntent = new Intent();
                        shareIntent.putExtra("path",
                                "/sdcard/videocapture_health.mp4");
                        setResult(Activity.RESULT_OK, shareIntent);

                        finish();
                    }
                } else {
                    // First tap: the label changes to "Stop" and recording begins on the recorder
                    // prepared earlier.
                    recordButton.setText("Stop");

                    recording = true;
                    recorder.start();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this,this.getClass().getSimpleName());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prepares again now that the surface actually exists, so the preview has a valid target.
        prepareRecorder();
    }

    /**
     * When the surface goes away, capture ends. A running recording is stopped, the recorder is
     * released and, once a recording has stopped cleanly, the same result as the button is returned.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean stopped = false;
        try {
            if (recording) {
                recorder.stop();
                recording = false;
                stopped = true;
            }

            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stopped) {
                Intent shareIntent = new Intent();
                shareIntent.putExtra("path", "/sdcard/videocapture_health.mp4");
                setResult(Activity.RESULT_OK, shareIntent);
            }

            finish();
        }
    }

}
