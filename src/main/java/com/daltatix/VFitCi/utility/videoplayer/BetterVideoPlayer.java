/*
 * The view is built entirely in code: a TextureView for the picture, a centred info label for
 * swipe feedback, and a bar of controls at the bottom. preparePlayer creates a MediaPlayer for
 * each source and releasePlayer tears it down. The prepared flag guards every call into the
 * player, and requests made before onPrepared are held in startWhenPrepared and initialPosition.
 * The Surface comes and goes with the TextureView, separately from the player, so whichever of the
 * two arrives second connects them. A main-thread Handler refreshes the seek bar and time every
 * 100 ms while playing.
 */
package com.daltatix.VFitCi.utility.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Plays a video or audio Uri with a MediaPlayer drawing on a TextureView (kept to the video's
 * aspect ratio), under a bar of plain controls: play/pause, a seek bar and the time. A tap shows
 * or hides the controls. After enableSwipeGestures, a horizontal swipe seeks (the full width spans
 * the whole duration), and a vertical swipe changes the window's brightness on the left half and
 * the media volume on the right half. Calls made before the source is prepared (start, seekTo,
 * setInitialPosition) take effect once it is. Positions and durations are in milliseconds.
 */
public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "BetterVideoPlayer";
    private static final int UPDATE_INTERVAL = 100;
    /**
     * Which kind of drag is under way; it is chosen once per gesture and kept until the finger
     * lifts.
     */
    private static final int SWIPE_NONE = 0, SWIPE_SEEK = 1, SWIPE_BRIGHTNESS = 2, SWIPE_VOLUME = 3;

    /**
     * Bound to the main looper, so progress updates touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private LinearLayout controlsFrame;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView infoText;

    private MediaPlayer player;
    private Surface surface;
    private Uri source;
    /**
     * True only between onPrepared and the next release. While it is false the player may be null
     * or still preparing, and isPlaying, getDuration and getCurrentPosition avoid calling it.
     */
    private boolean prepared;
    private boolean autoPlay;
    private boolean hideControlsOnPlay = true;
    /**
     * Records a start() that came before preparation; onPrepared acts on it, and pause and
     * releasePlayer clear it.
     */
    private boolean startWhenPrepared;
    // Where playback starts once the source is prepared.
    private int initialPosition;
    /**
     * The last size the player reported, used by fitVideo; 0 means not known yet.
     */
    private int videoWidth, videoHeight;

    /**
     * Null until enableSwipeGestures is called; while it is null no swipe can begin, only taps.
     */
    private Window window;
    private int touchSlop;
    private float downX, downY;
    private int swipeMode;
    /**
     * Values captured when a swipe starts, so each move is applied from the start value instead of
     * piling up.
     */
    private int swipeStartPosition, swipeTargetPosition, swipeStartVolume;
    private float swipeStartBrightness;

    /**
     * Reschedules itself only while playing, so it stops on its own after pause or completion.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (prepared && player.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 8dp in pixels; for example, density 2 gives 16px.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Children stack in the order they are added, so the info label and the controls draw over
        // the video.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        infoText.setBackgroundColor(0x99000000);
        infoText.setPadding(padding, padding, padding, padding);
        infoText.setVisibility(GONE);
        addView(infoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controlsFrame = new LinearLayout(context);
        controlsFrame.setOrientation(LinearLayout.HORIZONTAL);
        controlsFrame.setGravity(Gravity.CENTER_VERTICAL);
        controlsFrame.setBackgroundColor(0x99000000);
        controlsFrame.setPadding(padding, 0, padding, 0);

        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setContentDescription("Play");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controlsFrame.addView(playPauseButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // During a drag only the label follows the thumb; the seek itself waits until
                // release.
                if (fromUser) {
                    timeText.setText(formatTime(progress) + " / " + formatTime(getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the updater during a drag, so it does not pull the thumb back to the
                // playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Before preparation this only records the position for onPrepared.
                seekTo(bar.getProgress());
                handler.post(progressUpdater);
            }
        });
        controlsFrame.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        controlsFrame.addView(timeText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(controlsFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // With no source this shows 0:00 / 0:00, because getDuration and getCurrentPosition return
        // 0 until a source is prepared.
        updateProgress();
    }

    /**
     * Whether playback starts by itself once a source is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void showControls() {
        controlsFrame.setVisibility(VISIBLE);
    }

    public void hideControls() {
        controlsFrame.setVisibility(GONE);
    }

    /**
     * Whether the controls hide when playback starts.
     */
    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    /**
     * Turns the swipe gestures on; window is the one whose brightness vertical swipes change.
     */
    public void enableSwipeGestures(Window window) {
        this.window = window;
    }

    /**
     * Opens uri, dropping whatever was playing, and prepares it in the background.
     */
    public void setSource(Uri uri) {
        // The old player is released before a new one is made, so only one MediaPlayer exists at a
        // time. initialPosition is kept, so setInitialPosition may be called before or after
        // setSource.
        releasePlayer();
        source = uri;
        if (source != null) {
            preparePlayer();
        }
    }

    /**
     * Stops and drops the current source; the player then waits for a new setSource.
     */
    public void reset() {
        releasePlayer();
        source = null;
        // Unlike setSource, reset also forgets a pending start position and the video size.
        initialPosition = 0;
        videoWidth = videoHeight = 0;
        updateProgress();
    }

    public void start() {
        // Before preparation the request is only remembered; releasePlayer clears it, so
        // setSource, reset and errors drop it.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
        // Keeps the screen on while playing; pause, completion and release turn it off again.
        setKeepScreenOn(true);
        if (hideControlsOnPlay) {
            hideControls();
        }
        updatePlayPauseButton();
        // Removing any pending update first stops a second start() from running two update loops.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        setKeepScreenOn(false);
        updatePlayPauseButton();
        updateProgress();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int position) {
        if (prepared) {
            // MediaPlayer.seekTo works asynchronously, so the progress shown straight away may
            // still be the old position until the next update.
            player.seekTo(position);
            updateProgress();
        } else {
            // Stored for onPrepared, which seeks there before any playback starts.
            initialPosition = position;
        }
    }

    /**
     * Where playback starts once the source is prepared; with a source already prepared, it seeks
     * there now.
     */
    public void setInitialPosition(int position) {
        seekTo(position);
    }

    /**
     * The playing position, or before preparation the position playback will start at.
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : initialPosition;
    }

    /**
     * The length of the source, or 0 until it is prepared or when it is unknown (a live stream).
     */
    public int getDuration() {
        // MediaPlayer reports -1 when the length is unknown; it is clamped to 0 here, which also
        // turns off seek swipes.
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    private void preparePlayer() {
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        try {
            player.setDataSource(getContext(), source);
            // The surface may not exist yet; if so, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Preparation runs in the background and ends in onPrepared or onError.
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening releases the player and shows the error text in place of
            // the time.
            Log.e(TAG, "Cannot open " + source, e);
            showError();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdater);
        startWhenPrepared = false;
        prepared = false;
        if (player != null) {
            // release frees the player; the reference is then dropped, so preparePlayer and
            // onAttachedToWindow can see there is no player.
            player.release();
            player = null;
        }
        setKeepScreenOn(false);
        updatePlayPauseButton();
    }

    private void showError() {
        releasePlayer();
        // Set after releasePlayer; the message stays until updateProgress runs again, for example
        // from reset or from the next prepared source.
        timeText.setText("Can't play this");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek bar's range is the duration in milliseconds, so its progress and player
        // positions use the same unit.
        seekBar.setMax(getDuration());
        // A pending position from seekTo, setInitialPosition or detaching is applied before any
        // playback, then cleared so a later prepare starts from 0.
        if (initialPosition > 0) {
            player.seekTo(initialPosition);
        }
        initialPosition = 0;
        if (autoPlay || startWhenPrepared) {
            start();
        } else {
            updateProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays prepared after completion; the progress loop ends on its own because
        // isPlaying is now false.
        setKeepScreenOn(false);
        updatePlayPauseButton();
        updateProgress();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + source);
        showError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitVideo();
    }

    /**
     * The TextureView stretches the video to its own size; this scales it back to the video's
     * aspect ratio, fitted and centred.
     */
    private void fitVideo() {
        int viewWidth = textureView.getWidth(), viewHeight = textureView.getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Example: a 1920x1080 video in a 1000x1000 view gives scale min(0.52, 0.93), about 0.52.
        // The x factor stays 1000/1000 = 1 and the y factor becomes 562.5/1000, about 0.56, about
        // the centre, leaving bands above and below.
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is kept when the player changes; each new player receives it in
        // preparePlayer.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
        fitVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        fitVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it is never left pointing at a
        // released surface.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A player released on detach is opened again, at the position it had.
        if (source != null && player == null) {
            preparePlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            // Saves the position so that reattaching resumes there; before preparation this keeps
            // the pending position.
            initialPosition = getCurrentPosition();
        }
        releasePlayer();
        super.onDetachedFromWindow();
    }

    private void updatePlayPauseButton() {
        boolean playing = isPlaying();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }

    private void updateProgress() {
        int duration = getDuration();
        int position = getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeText.setText(formatTime(position) + " / " + formatTime(duration));
    }

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    private static String formatTime(int millis) {
        // Negative values show as 0:00. Example: 3725000 ms is 3725 s, shown as 1:02:05, and 65000
        // ms shows as 1:05.
        int seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dx and dy are measured from the down point, so moves and the final up look at the whole
        // drag, not one step.
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeMode = SWIPE_NONE;
                // Consuming DOWN is what lets this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the drag passes the touch slop, the axis that moved more decides the swipe
                // type; an exact tie counts as vertical.
                if (swipeMode == SWIPE_NONE && window != null && Math.hypot(dx, dy) > touchSlop) {
                    startSwipe(Math.abs(dx) > Math.abs(dy));
                }
                if (swipeMode != SWIPE_NONE) {
                    moveSwipe(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swipeMode == SWIPE_SEEK) {
                    // A seek swipe only previews while moving and seeks once, on release.
                    seekTo(swipeTargetPosition);
                } else if (swipeMode == SWIPE_NONE && Math.hypot(dx, dy) <= touchSlop) {
                    if (controlsFrame.getVisibility() == VISIBLE) {
                        hideControls();
                    } else {
                        showControls();
                    }
                    // performClick reports the tap to accessibility services and to any click
                    // listener.
                    performClick();
                }
                infoText.setVisibility(GONE);
                swipeMode = SWIPE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                infoText.setVisibility(GONE);
                swipeMode = SWIPE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startSwipe(boolean horizontal) {
        if (horizontal) {
            // Seeking needs a known length; otherwise swipeMode stays NONE and later moves try
            // startSwipe again.
            if (!prepared || getDuration() == 0) {
                return;
            }
            swipeMode = SWIPE_SEEK;
            swipeStartPosition = getCurrentPosition();
        } else if (downX < getWidth() / 2f) {
            swipeMode = SWIPE_BRIGHTNESS;
            swipeStartBrightness = window.getAttributes().screenBrightness;
            // A negative value means the window has no brightness of its own.
            if (swipeStartBrightness < 0) {
                // The window follows the system setting (0..255) until it sets its own.
                swipeStartBrightness = Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
            }
        } else {
            swipeMode = SWIPE_VOLUME;
            swipeStartVolume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        infoText.setVisibility(VISIBLE);
    }

    private void moveSwipe(float dx, float dy) {
        if (swipeMode == SWIPE_SEEK) {
            int duration = getDuration();
            // Example: with a 60 s video on a 1000px wide view, a 250px drag to the right from 10
            // s moves 15 s, to 25 s; the target is clamped to 0..duration.
            swipeTargetPosition = Math.max(0, Math.min(duration,
                    swipeStartPosition + Math.round(dx / getWidth() * duration)));
            int change = swipeTargetPosition - swipeStartPosition;
            infoText.setText((change < 0 ? "-" : "+") + formatTime(Math.abs(change))
                    + " (" + formatTime(swipeTargetPosition) + ")");
        } else if (swipeMode == SWIPE_BRIGHTNESS) {
            // Up brightens; the full height spans the whole range.
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Example: starting at 0.5 on an 800px tall view, a 200px drag up (dy = -200) gives
            // 0.75; the value never goes below 0.01. Setting it takes the window off the system
            // setting.
            attributes.screenBrightness = Math.max(0.01f, Math.min(1f, swipeStartBrightness - dy / getHeight()));
            window.setAttributes(attributes);
            infoText.setText("Brightness " + Math.round(attributes.screenBrightness * 100) + "%");
        } else if (swipeMode == SWIPE_VOLUME) {
            AudioManager audioManager = audioManager();
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: with max 15 and a start of 5 on a 600px tall view, a 200px drag up adds
            // round(200/600 × 15) = 5, giving 10.
            int volume = Math.max(0, Math.min(max, swipeStartVolume - Math.round(dy / getHeight() * max)));
            // Flags 0 changes the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            infoText.setText("Volume " + volume + "/" + max);
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
