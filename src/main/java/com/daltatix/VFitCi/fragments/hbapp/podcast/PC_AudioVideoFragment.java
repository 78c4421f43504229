/*
 * Plays the podcast entries copied from Constant.parseDataVideoPodcast in a BetterVideoPlayer,
 * starting at the index passed as the "position" argument, with play/pause, previous/next, seeking
 * and a full-screen hand-off. init runs from onViewCreated and binds views and listeners. onResume
 * then looks up the player, loads the current entry through setNextPrevious and starts it from
 * curntPos. onPause saves the position and sets fullscreen, which ends the progress polling loop.
 * curntPos, fullscreen, bvp and the two time labels are static, and the favourites screen resets
 * curntPos to 0 before opening this fragment.
 */
package com.daltatix.VFitCi.fragments.hbapp.podcast;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.PodCastCategoryModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.videoplayer.BetterVideoPlayer;

import java.util.ArrayList;

public class PC_AudioVideoFragment extends Fragment implements View.OnClickListener {
    View rootView;
    TextView trackTitle, trackDescription;
    ImageView playButton, previousButton, nextButton, fullScreenButton, audioViewImage, backButton;
    SeekBar seekBar;
    RelativeLayout videoLayout;
    /**
     * When true, updateProgressBar and progressUpdater stop scheduling ticks; onPause sets it, and
     * init and onResume clear it.
     */
    public static boolean fullscreen;
    public static BetterVideoPlayer bvp;
    /**
     * Playback position in milliseconds, as returned by getCurrentPosition; saved on pause and on
     * full screen, applied in onResume, and reset to 0 on next/previous.
     */
    public static int curntPos;
    /**
     * Index into categories; the previous and next buttons are hidden at the two ends so stepping
     * stays inside the list.
     */
    int currentIndex = 0;
    boolean playing = false;
    public static TextView tv_current_progress, tv_last_progress;
    Handler handler = new Handler();
    ArrayList<PodCastCategoryModel> categories = new ArrayList<>();
    public static RelativeLayout loading_layout_image;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        // Copies the entries into this fragment's own list, so a later clear/addAll on the shared
        // Constant list does not shift the indices used here.
        categories.clear();
        categories.addAll(Constant.parseDataVideoPodcast);

        Bundle args = getArguments();
        // A missing or non-numeric "position" leaves currentIndex at 0 because the exception is
        // swallowed.
        if (args != null)
            try {
                currentIndex = Integer.parseInt(args.getString("position"));
            } catch (Exception e) {
            }
        fullscreen = false;

        trackTitle = rootView.findViewById(R.id.tv_track_title);
        trackDescription = rootView.findViewById(R.id.tv_track_descr);
        seekBar = rootView.findViewById(R.id.seekbar_track_time);
        playButton = rootView.findViewById(R.id.iv_play);
        previousButton = rootView.findViewById(R.id.iv_previous);
        nextButton = rootView.findViewById(R.id.iv_next);
        tv_current_progress = rootView.findViewById(R.id.tv_current_progress);
        tv_last_progress = rootView.findViewById(R.id.tv_last_progress);
        fullScreenButton = rootView.findViewById(R.id.iv_full_screen);
        audioViewImage = rootView.findViewById(R.id.iv_audio_view);
        videoLayout = rootView.findViewById(R.id.layout_video);
        backButton = rootView.findViewById(R.id.iv_back_btn);
        loading_layout_image = rootView.findViewById(R.id.loading_layout_image);

        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Starts in the playing state because onResume enables autoplay and calls start right
        // away.
        playing = true;
        playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_pause));
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses while the user drags, so a tick cannot move the thumb under the
                // finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removes any queued tick before seeking and rescheduling, so only one copy of the
                // runnable stays queued; progress uses the same millisecond units as the max taken
                // from getDuration.
                handler.removeCallbacks(progressUpdater);
                bvp.seekTo(seekBar.getProgress());
                updateProgressBar();
            }
        });
    }

    /**
     * Shows or hides the buttons for the current index. For example, with 3 entries at index 2,
     * previous is visible and next is invisible. It then resets the labels, points the player at
     * the entry's URL, fills the title and HTML description, and restarts polling.
     */
    private void setNextPrevious() {
        tv_current_progress.setText("00:00:00");
        tv_last_progress.setText("00:00:00");
        loading_layout_image.setVisibility(View.VISIBLE);
        if (currentIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (currentIndex == categories.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        if (categories.size() > 0) {
            bvp.reset();
            bvp.setSource(Uri.parse(categories.get(currentIndex).getCat_url()));
            trackTitle.setText(categories.get(currentIndex).getCat_name());
            trackDescription.setText(Html.fromHtml(categories.get(currentIndex).getCat_desc()));
        }
        updateProgressBar();

        if (categories.size() > 0) {
            // Type "1" entries hide the still image and the loading overlay; any other type keeps
            // both visible and loads the artwork.
            if (categories.get(currentIndex).getCat_type().equals("1")) {
                audioViewImage.setVisibility(View.GONE);
                loading_layout_image.setVisibility(View.GONE);
            } else {
                audioViewImage.setVisibility(View.VISIBLE);
                loading_layout_image.setVisibility(View.VISIBLE);
                if (!categories.get(currentIndex).getCat_image().equals("") && !categories.get(currentIndex).getCat_image().equals(null)) {
                    // Spaces in the image URL are percent-encoded as %20 before Picasso loads it.
                    Picasso.with(getActivity()).load(categories.get(currentIndex).getCat_image().replace(" ", "%20")).into(audioViewImage);
                }
            }
        }
    }

    private void updateProgressBar() {
        if (!fullscreen)
            handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Every 100 ms this pushes the position and duration into the seek bar and formats the elapsed
     * time as H:MM:SS. For example, 3725000 ms gives 3725 s, hours 1, minutes 62-60=2 and seconds
     * 3725-3600-120=5, shown as "1:02:05". It reposts itself only while fullscreen is false.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!fullscreen) {
                seekBar.setProgress(bvp.getCurrentPosition());
                seekBar.setMax(bvp.getDuration());

                handler.postDelayed(this, 100);

                int totaltimeInSeconds = bvp.getCurrentPosition() / 1000;
                int hours1 = totaltimeInSeconds / 3600;
                int minutes1 = (totaltimeInSeconds / 60) - (hours1 * 60);
                int seconds1 = totaltimeInSeconds - (hours1 * 3600) - (minutes1 * 60);

                tv_current_progress.setText(String.format("%d:%02d:%02d", hours1, minutes1, seconds1));

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (!playing) {
                    playing = true;
                    playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_pause));
                    bvp.start();
                } else {
                    playing = false;
                    playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_play));
                    bvp.pause();
                }
                break;

            case R.id.iv_next:
                // Clearing the saved position makes the next onResume start the new entry from the
                // beginning instead of the old track's offset.
                curntPos = 0;
                currentIndex += 1;
                setNextPrevious();
                break;

            case R.id.iv_previous:
                curntPos = 0;
                currentIndex -= 1;
                setNextPrevious();
                break;

            case R.id.iv_full_screen:
                // Pauses and records the position before the full-screen activity opens; the
                // following onPause records it again and stops polling.
                playing = false;
                playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_play));
                bvp.pause();
                curntPos = bvp.getCurrentPosition();
                Intent intent = new Intent(getActivity(), PC_FullscreenVideoActivity.class);
                intent.putExtra("title", categories.get(currentIndex).getCat_name());
                intent.putExtra("url", categories.get(currentIndex).getCat_url());
                startActivity(intent);
                break;

            case R.id.iv_back_btn:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_audio_video, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
        try {
            // Every resume looks the player up again, reloads the current entry and starts it. Any
            // exception here is swallowed, so a failure leaves the screen without playback.
            bvp = rootView.findViewById(R.id.bvp);
            bvp.setAutoPlay(true);
            bvp.hideControls();
            bvp.setHideControlsOnPlay(false);
            bvp.enableSwipeGestures(getActivity().getWindow());

            setNextPrevious();
            fullscreen = false;
            playing = true;
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_pause));
            bvp.start();
            // The seek bar shows the saved position at once, and setInitialPosition hands that
            // offset to the player.
            seekBar.setProgress(curntPos);
            bvp.setInitialPosition(curntPos);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The position is read before pause so it can be restored in onResume; setting
            // fullscreen makes the next progress tick stop rescheduling.
            curntPos = bvp.getCurrentPosition();
            fullscreen = true;
            playing = false;
            playButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.podcast_play));
            bvp.pause();
        } catch (Exception e) {
        }
    }
}
