/*
 * Plays a podcast video full screen and hands its playback position back to PC_AudioVideoFragment.
 * onCreate sets the layout, then init reads the title and address from the intent and starts the
 * player at the fragment's saved position. It also starts a Handler loop that copies the player's
 * position into a white SeekBar every 100 ms. Dragging the bar pauses that loop and seeks on
 * release. The fragment's static fullscreen flag and curntPos are shared state: the flag is set on
 * resume, and both are written back on pause.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.videoplayer.BetterVideoPlayer;

public class PC_FullscreenVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private BetterVideoPlayer bvp;
    ImageView playButton, exitButton, backButton;
    SeekBar seekBar;
    Handler handler = new Handler();
    TextView titleText;
    /**
     * Static, so when the intent carries no extras, the address and title from an earlier launch
     * are reused.
     */
    public static String url = "", title = "";
    RelativeLayout headerLayout, mainLayout;
    /**
     * Holds the header state for the touch toggle. It starts false, so the first touch takes the
     * hide branch with the slide_up animation.
     */
    boolean headerVisible = false;

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("url");
        }
        PC_AudioVideoFragment.fullscreen = true;
        bvp = (BetterVideoPlayer) findViewById(R.id.bvp1);
        playButton = (ImageView) findViewById(R.id.btn_play);
        seekBar = (SeekBar) findViewById(R.id.seekbar_track_time_full);
        exitButton = (ImageView) findViewById(R.id.btn_exit_full_screen);
        backButton = (ImageView) findViewById(R.id.iv_back);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        titleText = (TextView) findViewById(R.id.tv_title);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        bvp.setAutoPlay(true);
        bvp.showControls();
        ((BetterVideoPlayer) bvp).enableSwipeGestures(getWindow());
        seekBar.getProgressDrawable().setColorFilter(
                Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The loop is stopped first so a pending run cannot move the thumb before the
                // seek. Progress is in milliseconds, because the loop fills the bar from
                // getCurrentPosition and getDuration.
                handler.removeCallbacks(progressRunnable);
                bvp.seekTo(PC_FullscreenVideoActivity.this.seekBar.getProgress());
                // Restarts the loop so the bar follows playback again from the new position.
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops updates during the drag so the 100 ms loop does not pull the thumb away
                // from where the user is dragging.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
            }
        });
        playButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // With an empty address the player gets no source and the title text is left unset.
        if (!url.equals("")) {
            bvp.setSource(Uri.parse(url));
            titleText.setText(title);
        }
        // Each touch toggles the header bar with a slide animation
        bvp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!headerVisible) {
                    headerVisible = true;
                    Animation animation = AnimationUtils.loadAnimation(PC_FullscreenVideoActivity.this, R.anim.slide_up);
                    headerLayout.startAnimation(animation);
                    headerLayout.setVisibility(View.GONE);
                } else {
                    headerVisible = false;
                    Animation animation = AnimationUtils.loadAnimation(PC_FullscreenVideoActivity.this, R.anim.slide_down);
                    headerLayout.startAnimation(animation);
                    headerLayout.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event unconsumed, so the player's own touch handling,
                // including the swipe gestures enabled above, still receives it.
                return false;
            }
        });
        // Resumes where the inline player stopped, using the position it stored in curntPos.
        bvp.setInitialPosition(PC_AudioVideoFragment.curntPos);
        updateProgressBar();
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(bvp.getCurrentPosition());
            // The max is reset on every tick, so a duration the player reports later is still
            // picked up.
            seekBar.setMax(bvp.getDuration());
            // Reschedules itself, so the loop keeps running every 100 ms until removeCallbacks
            // stops it.
            handler.postDelayed(this, 100);

            // Splits the position into hours, minutes and seconds: 3725000 ms gives 3725 s, that
            // is 1 hour, 2 minutes and 5 seconds, formatted as 1:02:05.
            final int totalSeconds =
                    bvp.getCurrentPosition() / 1000;
            final int sHour = totalSeconds / 3600;
            final int sMinute = (totalSeconds / 60) - sHour * 60;
            final int sSecond = totalSeconds - sHour * 3600 - sMinute * 60;
            String s = String.format("%d:%02d:%02d", sHour, sMinute, sSecond);
        }
    };

    private void updateProgressBar() {
        // Starts the refresh loop after 10 ms: once the screen is set up, and again after a seek.
        handler.postDelayed(progressRunnable, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play: {
                break;
            }
            case R.id.btn_exit_full_screen:
                // Finishing runs onPause, which stores the current position for the inline player.
                // The back button below does the same.
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_podcast_fullscreenvideo);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while the screen is hidden and records the position so the inline player
        // can continue from it.
        handler.removeCallbacks(progressRunnable);
        PC_AudioVideoFragment.curntPos = bvp.getCurrentPosition();
        // Exceptions from the fragment's static player are swallowed, so pausing does not fail
        // here.
        try {
            PC_AudioVideoFragment.fullscreen = false;
            PC_AudioVideoFragment.bvp.setInitialPosition(PC_AudioVideoFragment.curntPos);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps only one loop running, since init already posted one during
        // onCreate.
        handler.removeCallbacks(progressRunnable);
        updateProgressBar();
        try {
            PC_AudioVideoFragment.fullscreen = true;
        } catch (Exception e) {
        }
        Utils.firebaseAnalysis(PC_FullscreenVideoActivity.this, getClass().getSimpleName());
    }
}
