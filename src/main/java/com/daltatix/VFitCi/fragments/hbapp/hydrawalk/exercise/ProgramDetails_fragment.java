/*
 * Runs a guided exercise program. It fetches the program's exercises from a server and lists them
 * with their steps, then takes the user through each one with a spoken ready countdown, timed reps
 * and sets, and rest countdowns. A Handler ticks once a second and advances the rep and set
 * counters only while running is true. CountDownTimers time the countdowns, and their onFinish
 * callbacks start the next set or move currentIndex on. Moving between exercises goes through
 * showCurrentExercise, which first posts a duration log for the exercise just left when the device
 * is online. Lifecycle methods pause audio, handle the wake lock and stop timers.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.ProgramMusicDB;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_ProgramDetails_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.ProgressBarDrawable;
import com.daltatix.VFitCi.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the text-to-speech init callback and the click listener for its own views, so
 * the platform calls onInit and onClick below. The workout state lives in plain fields shared by
 * those callbacks, the two AsyncTasks, the CountDownTimers and the tick Handler.
 */
public class ProgramDetails_fragment extends Fragment implements TextToSpeech.OnInitListener, View.OnClickListener {
    ProgramMusicDB musicDb;
    LinearLayout exerciseList, workoutLayout, stepsLayout, nextLayout, repsLayout, leftArrow, rightArrow;
    TextToSpeech tts;
    TextView programViewTab, workoutViewTab, repsText, repRestText, setRestText, nextExerciseText, exerciseNameText, titleText, doneExerciseText;
    ProgressBar repProgressBar;
    ImageView exerciseGif, progressImage, playPauseButton, bottomBarButton, volumeControl;
    /**
     * Ticks counted in the current set; it is the rep progress bar value and is compared with
     * repTotal to end the set.
     */
    int progressCount = 0;
    String programId = "", programName = "";
    ArrayList<Hydrawalk_ProgramDetails_Model> exercises = new ArrayList<>();
    /**
     * Index into exercises of the exercise on screen. It can reach exercises.size(), which
     * showCurrentExercise and addExerciseLog treat as the program being finished.
     */
    int currentIndex = 0;
    boolean bottomBarOpen = false;
    boolean muted = false;
    /**
     * Number shown in the overlay countdown, lowered by one on each tick. It is 3 before a workout
     * starts, and restBetweenSets or restBeforeNext during rests.
     */
    int countdown = 3;
    /**
     * started is set by the first play tap on an exercise and cleared when a new exercise is
     * shown, so the next tap runs the ready countdown again. playing picks the play/pause icon and
     * decides what the next tap does.
     */
    boolean playing =
            false, started = false;
    ProgressBarDrawable progressDrawable;
    /**
     * repElapsed counts seconds inside the current rep and repTotal is the tick count of one set.
     * restBetweenSets and restBeforeNext are rest lengths in seconds, completedReps counts rep
     * boundaries in the set, and setsRemaining counts down the sets still to run.
     */
    int repElapsed = 0, repTotal = 0, restBetweenSets = 0, restBeforeNext = 0, completedReps = 0, setsRemaining = 0;
    /**
     * Seconds per rep of the current exercise, parsed from rep_duration each time an exercise is
     * shown and compared with repElapsed on every tick. Being static, it is shared by every
     * instance of this fragment.
     */
    public static int total_RepDuration = 5000;
    /**
     * Replaced by startTimer; the removal calls at the start of a workout and in onDestroyView act
     * on whichever instance is current.
     */
    Handler progressHandler = new Handler();
    /**
     * The tick Handler advances the counters only while this is true. The Handler keeps
     * rescheduling itself when it is false, so clearing this flag pauses the timer without
     * stopping the loop.
     */
    boolean running = false;
    TextView timerValue, timerUnitText, countText, restText;
    /**
     * Position in the current exercise's commentary list for the user's gender. playCommentary
     * moves it on and wraps it, and rests reset it to 0.
     */
    int commentaryIndex = 0;
    PowerManager.WakeLock wakeLock = null;
    // The countdown running now (start, rest between sets, rest before the next exercise).
    CountDownTimer countDownTimer;
    View rootView;
    /**
     * Player for the spoken commentary clip. playCommentary releases and replaces it for each
     * clip, and the try blocks around its uses cover the case where there is no player yet.
     */
    public static MediaPlayer mediaPlayer;
    RelativeLayout restLayout;
    WebView exerciseWebView;
    String musicUri = "";
    /**
     * Looping background music for the program, kept apart from the commentary player; the volume
     * button's mute never touches it.
     */
    MediaPlayer musicPlayer = null;
    ContextWrapper contextWrapper = null;
    File storageDir = null;
    GlideDrawableImageViewTarget gifTarget = null;
    /**
     * When false, showCurrentExercise sends the log for the exercise just left before redrawing;
     * when true, it redraws at once. The left arrow sets it true, so going back never logs.
     */
    boolean inRest = false;
    /**
     * Seconds the tick Handler counted while running since the last log. It is sent as the
     * duration of the logged exercise and cleared when the log request ends.
     */
    int totalDuration = 0;

    /**
     * Only inflates the layout; init looks up views in rootView, so it runs from onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_programdetails_fragment, container, false);
        return rootView;
    }

    // method to init all
    @SuppressLint("NewApi")
    private void init() {
        // Order matters here. The arguments must be read before the music URI, which is looked up
        // in the local database by programId. The views must be found before the exercise fetch
        // starts, because its onPostExecute writes into them.
        musicDb = new ProgramMusicDB(getActivity());
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running when the screen goes off, so the timers and
        // speech go on. onPause releases it and onResume takes it again.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();
        // The engine reports readiness through onInit below, which sets the language.
        tts = new TextToSpeech(getActivity(), this);
        started = false;

        // The caller passes the program id and display name as the arguments "id" and "name";
        // without arguments both stay empty strings.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            programId = bundle.getString("id");
            programName = bundle.getString("name");
        }
        musicUri = musicDb.getProgramMusic(programId);
        // Any failure creating or starting the music is swallowed and the workout runs without
        // music; later calls on musicPlayer are guarded the same way.
        try {
            musicPlayer = MediaPlayer.create(getActivity(), Uri.parse(musicUri));
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } catch (Exception e) {

        }
        titleText = rootView.findViewById(R.id.tv_title);
        volumeControl = rootView.findViewById(R.id.iv_volume_control);
        exerciseList = rootView.findViewById(R.id.list_of_exercise);
        workoutLayout = rootView.findViewById(R.id.layout_workout_view);
        workoutViewTab = rootView.findViewById(R.id.tv_workout_view);
        programViewTab = rootView.findViewById(R.id.tv_program_view);
        repsText = rootView.findViewById(R.id.tv_repititions);
        repRestText = rootView.findViewById(R.id.tv_rep_rest);
        setRestText = rootView.findViewById(R.id.tv_set_rest);
        nextExerciseText = rootView.findViewById(R.id.tv_next_exercise);
        doneExerciseText = rootView.findViewById(R.id.tv_done_exercise);
        exerciseNameText = rootView.findViewById(R.id.tv_exercise_name);
        stepsLayout = rootView.findViewById(R.id.layout_exercise_step);
        nextLayout = rootView.findViewById(R.id.layout_next);
        repsLayout = rootView.findViewById(R.id.list_of_reps);
        repProgressBar = rootView.findViewById(R.id.rep_progressbar);
        progressImage = rootView.findViewById(R.id.image_progress);
        exerciseGif = rootView.findViewById(R.id.gif_exercise);
        countText = rootView.findViewById(R.id.tv_count);
        restText = rootView.findViewById(R.id.tv_rest_text);
        playPauseButton = rootView.findViewById(R.id.iv_play_pause);
        timerValue = rootView.findViewById(R.id.tv_timer_value);
        timerUnitText = rootView.findViewById(R.id.tv_timer_unit);
        restLayout = rootView.findViewById(R.id.layout_rest);
        leftArrow = rootView.findViewById(R.id.left_arrow);
        rightArrow = rootView.findViewById(R.id.right_arrow);
        bottomBarButton = rootView.findViewById(R.id.iv_display_bottm_bar);
        exerciseWebView = rootView.findViewById(R.id.wv_exercise);
        exerciseWebView.getSettings().setLoadWithOverviewMode(true);
        exerciseWebView.getSettings().setUseWideViewPort(true);
        gifTarget = new GlideDrawableImageViewTarget(exerciseGif);
        // The drawable is built once per fragment instance and kept, so a recreated view reuses
        // it. Here it starts at level 0 and paused, and the workout turns it on through
        // setPlayPause(true).
        if (progressDrawable == null) {
            progressDrawable = new ProgressBarDrawable(getActivity(), R.drawable.hw_timer);
        }
        progressImage.setRotation(90);
        progressImage.setImageDrawable(null);
        progressImage.setImageDrawable(progressDrawable);
        progressDrawable.setLevel(0);
        progressDrawable.setWaveAmplitude(0);
        progressDrawable.setWaveLength(0);
        progressDrawable.setWaveSpeed(15);
        progressDrawable.setIndeterminate(true);
        progressDrawable.setPlayPause(false);

        repProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_hydra_reps));

        titleText.setText(programName);

        contextWrapper = new ContextWrapper(getActivity().getApplicationContext());
        storageDir = contextWrapper.getDir("UnlockingLife", Context.MODE_PRIVATE);

        // The exercise list is fetched only when the network is up; otherwise a toast is shown and
        // the list stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getExistingExercise(programId).execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        // Every view registered here is handled by the switch in onClick.
        workoutViewTab.setOnClickListener(this);
        programViewTab.setOnClickListener(this);
        nextExerciseText.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        bottomBarButton.setOnClickListener(this);
        volumeControl.setOnClickListener(this);

    }

    //Display all exercise in Program view tab
    void showProgramExercises() {
        // Rebuilds the program list from scratch, one inflated row per exercise with its name,
        // animation and numbered steps.
        exerciseList.removeAllViews();
        for (int i = 0; i < exercises.size(); i++) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.hw_raw_program_details, null);
            TextView exercise = view.findViewById(R.id.tv_exercise_name);
            ImageView exerciseGif = view.findViewById(R.id.iv_exercise);
            TextView exerciseStep = view.findViewById(R.id.tv_exercise_step);
            exercise.setText(exercises.get(i).getExerciseName());
            GlideDrawableImageViewTarget exerciseImage = new GlideDrawableImageViewTarget(exerciseGif);
            try {
                // The image name minus ".gif" is looked up first as a drawable bundled with the
                // app. getIdentifier returns 0 when there is none, and then the file is loaded
                // from external storage under the hb_ prefix.
                int checkRaw = getResources().getIdentifier(exercises.get(i).getImage().replace(".gif", ""), "drawable", getActivity().getPackageName());
                if (checkRaw != 0) {
                    try {
                        // An OutOfMemoryError from loading the bundled image is caught; that row
                        // is left without an image and the loop goes on.
                        Glide.with(getActivity()).load(checkRaw).into(exerciseImage);
                    } catch (OutOfMemoryError error) {

                    }
                } else {
                    String imagePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(i).getImage();
                    Glide.with(getActivity()).load(Uri.fromFile(new File(imagePath)))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).crossFade().dontAnimate().skipMemoryCache(true).into(exerciseImage);
                }
            } catch (Exception e) {

            }
            // Puts a number before each step and a line break between steps. For example, ["Stand
            // tall", "Step forward"] gives "1. Stand tall\n2. Step forward", with no trailing
            // break.
            String step = "";
            for (int s = 0; s < exercises.get(i).getStepsList().size(); s++) {
                if (s == exercises.get(i).getStepsList().size() - 1) {
                    step = step + (s + 1) + ". " + exercises.get(i).getStepsList().get(s);
                } else {
                    step = step + (s + 1) + ". " + exercises.get(i).getStepsList().get(s) + "\n";
                }
            }
            exerciseStep.setText("" + step);
            exerciseList.addView(view);
        }
    }

    // Rest before the next exercise
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void restBeforeNextExercise() {
        // Stops the commentary clip. The same stop runs on every tick below, so the commentary
        // stays silent through the whole rest.
        try {
            mediaPlayer.stop();
        } catch (Exception e) {

        }
        // Resets the per-exercise display and shows the rest overlay in the paused look, the same
        // state the pause branch of onClick sets.
        completedReps = 0;
        timerValue.setText("0");
        progressDrawable.setProgress(0);
        restText.setText("Take a Rest");
        tts.speak("take a rest", TextToSpeech.QUEUE_FLUSH, null);
        restLayout.setVisibility(View.VISIBLE);
        progressDrawable.setPlayPause(false);
        playing = false;
        playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
        // The overlay counts down from restBeforeNext while the timer lasts one second more; for
        // example, 15 gives a 16000 ms timer ticking once a second.
        countdown = restBeforeNext;
        try {
            countText.setText(countdown + "");
        } catch (Exception e) {

        }
        countDownTimer = new CountDownTimer((restBeforeNext + 1) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {

                }

                // Keeps the commentary index at 0, so the next exercise starts with its first
                // clip.
                commentaryIndex = 0;
                String commentaryCountText = "";
                // Numbers are spoken only when at most ten whole seconds remain. A 30 second rest
                // shows every number but speaks only the last ones.
                if (millisUntilFinished / 1000 <= 10) {
                    commentaryCountText = "" + countdown;
                    tts.speak(commentaryCountText, TextToSpeech.QUEUE_FLUSH, null);
                }
                try {
                    countText.setText(countdown + "");
                } catch (Exception e) {

                }

                try {
                    Animation anim_zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                    countText.startAnimation(anim_zoomin);
                } catch (Exception e) {

                }
                // Each tick shows the current number and then lowers it; when the shown text is
                // "0" it is replaced by "Go" at once.
                countdown -= 1;
                if (countText.getText().toString().equals("0")) {
                    countText.setText("Go");
                }
            }

            // Clearing inRest before showCurrentExercise makes it log the exercise just finished,
            // the one at the old currentIndex. After the last exercise, currentIndex reaches
            // exercises.size() and the completion branch runs.
            public void onFinish() {
                tts.speak("Go", TextToSpeech.QUEUE_FLUSH, null);
                inRest = false;
                currentIndex = currentIndex + 1;
                showCurrentExercise();
            }
        }.start();
    }

    /**
     * Entry point for moving to another exercise, used by both arrows and by the end of
     * restBeforeNextExercise. Callers set currentIndex and inRest first.
     */
    void showCurrentExercise() {
        restLayout.setVisibility(View.GONE);
        repProgressBar.setProgress(0);
        // Cleared so the next play tap runs the ready countdown for this exercise.
        started = false;
        // When inRest is false, the AsyncTask logs the previous exercise and its onPostExecute
        // draws this one. The display code there mirrors the else branch below, so a change to one
        // must be made to the other.
        if (!inRest) {
            // log exercise
            if (Utils.isNetworkAvailable(getActivity())) {
                new addExerciseLog().execute();
            } else {
                // Offline, inRest is set briefly so the recursive call takes the display branch,
                // then restored; no log is sent for this move.
                inRest = true;
                showCurrentExercise();
                inRest = false;
            }
        } else {
            // currentIndex equal to the list size means the last exercise is done: a toast is
            // shown and the fragment is popped off the back stack.
            if (exercises.size() != currentIndex) {
                countdown = 3;
                if (exercises.size() > currentIndex) {
                    workoutLayout.setVisibility(View.GONE);
                    repsText.setText(exercises.get(currentIndex).getReps_per_set());
                    setRestText.setText(exercises.get(currentIndex).getRest_between_set() + " sec");
                    showSteps(exercises.get(currentIndex).getStepsList());
                    exerciseNameText.setText(exercises.get(currentIndex).getExerciseName());
                    exerciseGif.setVisibility(View.VISIBLE);

                    try {
                        int checkRaw = getResources().getIdentifier(exercises.get(currentIndex).getImage().replace(".gif", ""), "drawable", getActivity().getPackageName());
                        if (checkRaw != 0) {
                            exerciseGif.setImageDrawable(getActivity().getResources().getDrawable(checkRaw));
                        } else {
                            String imagePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(currentIndex).getImage();
                            exerciseGif.setImageURI(Uri.parse(imagePath));
                        }
                    } catch (Exception e) {

                    }

                    // The "next" label shows the following exercise's name, or "Done" on the last
                    // exercise, where the done text is hidden.
                    if (exercises.size() > (currentIndex + 1)) {
                        nextExerciseText.setText(exercises.get(currentIndex + 1).getExerciseName());
                        doneExerciseText.setVisibility(View.VISIBLE);
                    } else {
                        nextExerciseText.setText("Done");
                        doneExerciseText.setVisibility(View.INVISIBLE);
                    }
                    // Ticks per set are rep_duration times reps_per_set; for example, 5 s reps ×
                    // 10 reps = 50 ticks. These fields must be set before a play tap reaches
                    // startTimer.
                    repTotal = Integer.parseInt(exercises.get(currentIndex).getRep_duration()) * Integer.parseInt(exercises.get(currentIndex).getReps_per_set());
                    total_RepDuration = Integer.parseInt(exercises.get(currentIndex).getRep_duration());
                    restBetweenSets = Integer.parseInt(exercises.get(currentIndex).getRest_between_set());
                    setsRemaining = Integer.parseInt(exercises.get(currentIndex).getTotal_sets());
                    // The total shown is all sets plus one rest between each pair of sets. With
                    // repTotal 50, 3 sets and 20 s rest it gives 50×3 + 20×2 = 190 sec.
                    repRestText.setText(((repTotal * setsRemaining) + (restBetweenSets * (setsRemaining - 1))) + " sec");
                    restBeforeNext = Integer.parseInt(exercises.get(currentIndex).getRest_before_next_exrcise());
                    repProgressBar.setMax(repTotal);
                    showReps();
                    try {
                        // On this path inRest is true, so the slide-in animation runs. The same
                        // choice in addExerciseLog runs with inRest false and picks the slide-out
                        // one.
                        if (!inRest) {
                            Animation anim_left_out = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_out_activity);
                            workoutLayout.startAnimation(anim_left_out);
                        } else {
                            Animation anim_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
                            workoutLayout.startAnimation(anim_left_in);
                        }
                    } catch (Exception e) {

                    }
                    workoutLayout.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(getActivity(), "Your exercise is completed.", Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Draws one equal-width "Rep n" row per rep: the weight sum equals the rep count and each row
     * has weight 1, so 4 reps give four rows of a quarter each.
     */
    void showReps() {
        // Reads the rep count back from repsText, so repsText must already hold reps_per_set for
        // the current exercise.
        int reps = Integer.parseInt(repsText.getText().toString());
        repsLayout.removeAllViews();
        repsLayout.setWeightSum(reps);
        for (int i = 0; i < reps; i++) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.hw_raw_text, null);
            TextView textView = view.findViewById(R.id.tv_name);
            LinearLayout textLayout = view.findViewById(R.id.layout_text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textLayout.setLayoutParams(params);
            textView.setLayoutParams(params);
            textView.setText("Rep " + (i + 1));
            repsLayout.addView(view);
        }
    }

    /**
     * Lists the steps of one exercise with numbers, with odd and even rows taking the two
     * alternating background colours.
     */
    void showSteps(ArrayList<String> stepsList) {
        stepsLayout.removeAllViews();
        for (int i = 0; i < stepsList.size(); i++) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.text, null);
            TextView textView = view.findViewById(R.id.tv_name);
            textView.setTextColor(Color.parseColor("#043e9B"));
            if (i % 2 != 0) {
                textView.setBackgroundColor(Color.parseColor("#D7F0FB"));
            } else {
                textView.setBackgroundColor(Color.parseColor("#AADDF4"));
            }
            textView.setText((i + 1) + ". " + stepsList.get(i));
            stepsLayout.addView(view);
        }
    }

    /**
     * Called with the clip chosen at the current commentaryIndex. It moves the index on first, so
     * the next rep picks the next clip, and wraps it to 0 past the end of the list for the user's
     * gender.
     */
    void playCommentary(String commentary) {
        commentaryIndex++;
        String gender = Pref.getValue(getActivity(), Constant.PREF_GENDER, "");
        if (gender.equals("f")) {
            // Wrap example for a list of 3: the index goes 0→1, then 1→2, then 2→3. The last step
            // fails 3+1 ≤ 3 and becomes 0, so clips play 0, 1, 2, 0 in turn.
            if ((commentaryIndex + 1) > exercises.get(currentIndex).getFemale_commentariesList().size()) {
                commentaryIndex = 0;
            }
        } else {
            if ((commentaryIndex + 1) > exercises.get(currentIndex).getMale_commentariesList().size()) {
                commentaryIndex = 0;
            }
        }

        // The previous clip is stopped and released before a new player replaces it; when there is
        // no player yet, the exception is caught.
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {

        }
        try {
            // The clip name is looked up as a raw resource bundled with the app; the new player
            // loops until it is stopped, paused or replaced.
            int checkRaw = getResources().getIdentifier(commentary, "raw", getActivity().getPackageName());
            mediaPlayer = MediaPlayer.create(getActivity(), checkRaw);
            mediaPlayer.setLooping(true);
        } catch (Exception e) {

        }
        // When muted, the clip is prepared but not started; unmuting in onClick starts it if the
        // workout is running.
        if (!muted) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init runs here, after onCreateView has set rootView, because it looks up views in it.
        init();
    }

    /**
     * Sends the duration log for the exercise before currentIndex, then draws the exercise at
     * currentIndex, with a non-cancelable dialog shown meanwhile.
     */
    class addExerciseLog extends AsyncTask<String, Void, String> {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // The log date is the device's local date in yyyy-MM-dd form.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String c_date = sdf.format(cal.getTime());
            String logUrl = Constant.HYDRAWALK_EXERCISE_LOG;
            JSONObject jsonObject = null;
            try {
                // currentIndex - 1 is the exercise just left, because every caller advances
                // currentIndex before showCurrentExercise starts this task. The duration is the
                // seconds counted by the tick Handler.
                jsonObject = new JSONObject("{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",exercise_id:" + exercises.get(currentIndex - 1).getExercise_id() + ",duration:" + totalDuration + ",date:" + c_date + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}" + "?debug=0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parameters travel as JSON text appended to the endpoint URL; nothing is written
            // to the POST body.
            logUrl = logUrl + jsonObject.toString();
            Log.e("EXERCISE_LOG", Constant.HYDRAWALK_EXERCISE_LOG);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(logUrl).openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                // Only a 200 response is read; onPostExecute redraws the same way whatever the
                // request returned.
                if (connection.getResponseCode() == 200) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared here so the next exercise's log counts from zero, whether or not the request
            // worked.
            totalDuration = 0;
            progressDialog.dismiss();
            // Same display steps as the else branch of showCurrentExercise, including the
            // completion toast and back-stack pop when currentIndex has reached the end.
            if (exercises.size() != currentIndex) {
                countdown = 3;
                if (exercises.size() > currentIndex) {
                    workoutLayout.setVisibility(View.GONE);
                    repsText.setText(exercises.get(currentIndex).getReps_per_set());
                    setRestText.setText(exercises.get(currentIndex).getRest_between_set() + " sec");
                    showSteps(exercises.get(currentIndex).getStepsList());
                    exerciseNameText.setText(exercises.get(currentIndex).getExerciseName());

                    exerciseGif.setVisibility(View.VISIBLE);
                    try {
                        int checkRaw = getResources().getIdentifier(exercises.get(currentIndex).getImage().replace(".gif", ""), "drawable", getActivity().getPackageName());
                        if (checkRaw != 0) {
                            exerciseGif.setImageDrawable(getActivity().getResources().getDrawable(checkRaw));
                        } else {
                            String imagePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(currentIndex).getImage();
                            exerciseGif.setImageURI(Uri.parse(imagePath));
                        }
                    } catch (Exception e) {

                    }

                    if (exercises.size() > (currentIndex + 1)) {
                        nextExerciseText.setText(exercises.get(currentIndex + 1).getExerciseName());
                        doneExerciseText.setVisibility(View.VISIBLE);
                    } else {
                        nextExerciseText.setText("Done");
                        doneExerciseText.setVisibility(View.INVISIBLE);
                    }
                    repTotal = Integer.parseInt(exercises.get(currentIndex).getRep_duration()) * Integer.parseInt(exercises.get(currentIndex).getReps_per_set());
                    total_RepDuration = Integer.parseInt(exercises.get(currentIndex).getRep_duration());
                    restBetweenSets = Integer.parseInt(exercises.get(currentIndex).getRest_between_set());
                    setsRemaining = Integer.parseInt(exercises.get(currentIndex).getTotal_sets());
                    repRestText.setText(((repTotal * setsRemaining) + (restBetweenSets * (setsRemaining - 1))) + " sec");
                    restBeforeNext = Integer.parseInt(exercises.get(currentIndex).getRest_before_next_exrcise());
                    repProgressBar.setMax(repTotal);
                    showReps();
                    try {
                        // inRest is false whenever this task runs, so the slide-out animation is
                        // chosen here.
                        if (!inRest) {
                            Animation anim_left_out = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_out_activity);
                            workoutLayout.startAnimation(anim_left_out);
                        } else {
                            Animation anim_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
                            workoutLayout.startAnimation(anim_left_in);
                        }
                    } catch (Exception e) {

                    }
                    workoutLayout.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(getActivity(), "Your exercise is completed.", Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    //Get existing exercise on the given plan
    class getExistingExercise extends AsyncTask<String, Void, String> {
        /**
         * Fetches the program's exercises into exercises. The programId passed to the constructor
         * shadows the fragment field of the same name.
         */
        String response;
        ProgressDialog progressDialog;
        String programId = "";

        public getExistingExercise(String programId) {
            this.programId = programId;
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is cleared first, so a fetch that fails leaves it empty rather than holding
            // an earlier result.
            exercises.clear();
            String url = Constant.HYDRAWALK_PROGRAM_DETAILS;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject("{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",program_id:" + programId + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}" + "?debug=0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As in the log request, the parameters are appended to the URL as JSON text.
            url = url + jsonObject.toString();
            Log.e("PROGRAM_DETAILS", Constant.HYDRAWALK_PROGRAM_DETAILS);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    InputStream is = connection.getInputStream();
                    response = Utils.readStream(is);
                }
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    // Each entry of the array under "excercise_data" becomes one model. optString
                    // gives an empty string for a missing field, and the numeric fields stay
                    // strings until they are parsed when the exercise is shown.
                    JSONArray jsonArray = object.optJSONArray("excercise_data");
                    if (jsonArray != null) {
                        for (int s = 0; s < jsonArray.length(); s++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(s);
                            Hydrawalk_ProgramDetails_Model model = new Hydrawalk_ProgramDetails_Model();
                            model.setExercise_id(jsonObject1.optString("exercise_id"));
                            model.setTotal_sets(jsonObject1.optString("total_sets"));
                            model.setReps_per_set(jsonObject1.optString("reps_per_set"));
                            model.setRest_between_set(jsonObject1.optString("rest_between_set"));
                            model.setRep_duration(jsonObject1.optString("rep_duration"));
                            model.setRest_before_next_exrcise(jsonObject1.optString("rest_before_next_exrcise"));
                            model.setVideo(jsonObject1.optString("video"));
                            model.setExerciseName(jsonObject1.optString("exercise"));
                            model.setImage(jsonObject1.optString("image"));
                            // A missing steps or commentary array leaves an empty list, so later
                            // loops over it run zero times and startWorkout finds no clip.
                            ArrayList<String> stepsList = new ArrayList<>();
                            JSONArray objectArray = jsonObject1.optJSONArray("steps");
                            if (objectArray != null) {
                                for (int i = 0; i < objectArray.length(); i++) {
                                    stepsList.add(objectArray.optString(i));
                                }
                            }
                            model.setStepsList(stepsList);
                            // for male commentaries..
                            ArrayList<String> maleCommentariesList = new ArrayList<String>();
                            JSONArray maleCommentaries = jsonObject1.optJSONArray("male_commentaries");
                            if (maleCommentaries != null) {
                                for (int i = 0; i < maleCommentaries.length(); i++) {
                                    maleCommentariesList.add(maleCommentaries.optString(i));
                                }
                            }
                            model.setMale_commentariesList(maleCommentariesList);
                            // for female commentaries..
                            ArrayList<String> femaleCommentariesList = new ArrayList<String>();
                            JSONArray femaleCommentaries = jsonObject1.optJSONArray("female_commentaries");
                            if (femaleCommentaries != null) {
                                for (int i = 0; i < femaleCommentaries.length(); i++) {
                                    femaleCommentariesList.add(femaleCommentaries.optString(i));
                                }
                            }
                            model.setFemale_commentariesList(femaleCommentariesList);
                            exercises.add(model);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Fills the workout view for currentIndex, which is 0 on first load, and uses index 1
            // for the "next" label. This mirrors the display code in showCurrentExercise, without
            // the animation.
            if (exercises.size() > 0) {
                exerciseGif.setVisibility(View.VISIBLE);
                repsText.setText(exercises.get(currentIndex).getReps_per_set());
                setRestText.setText(exercises.get(currentIndex).getRest_between_set() + " sec");
                showSteps(exercises.get(currentIndex).getStepsList());
                exerciseNameText.setText(exercises.get(currentIndex).getExerciseName());
                if (exercises.size() > 1) {
                    nextExerciseText.setText(exercises.get(1).getExerciseName());
                    doneExerciseText.setVisibility(View.VISIBLE);
                } else {
                    nextExerciseText.setText("Done");
                    doneExerciseText.setVisibility(View.INVISIBLE);
                }
                // Same per-exercise values as in showCurrentExercise; startTimer sets the progress
                // bar maximum from repTotal when the workout starts.
                repTotal = Integer.parseInt(exercises.get(currentIndex).getRep_duration()) * Integer.parseInt(exercises.get(currentIndex).getReps_per_set());
                total_RepDuration = Integer.parseInt(exercises.get(currentIndex).getRep_duration());
                restBetweenSets = Integer.parseInt(exercises.get(currentIndex).getRest_between_set());
                setsRemaining = Integer.parseInt(exercises.get(currentIndex).getTotal_sets());
                repRestText.setText(((repTotal * setsRemaining) + (restBetweenSets * (setsRemaining - 1))) + " sec");
                restBeforeNext = Integer.parseInt(exercises.get(currentIndex).getRest_before_next_exrcise());
                try {
                    int checkRaw = getResources().getIdentifier(exercises.get(currentIndex).getImage().replace(".gif", ""), "drawable", getActivity().getPackageName());
                    if (checkRaw != 0) {
                        exerciseGif.setImageDrawable(getActivity().getResources().getDrawable(checkRaw));
                    } else {
                        String imagePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(currentIndex).getImage();
                        exerciseGif.setImageURI(Uri.parse(imagePath));
                    }
                } catch (Exception e) {

                }
            }
            // The program list and the rep rows are drawn after the fetch whether or not any
            // exercise came back.
            showProgramExercises();
            showReps();
        }
    }

    /**
     * Shuts down speech, stops the progress drawable and shows the home screen's bottom bar again,
     * which this fragment hides while it is on screen.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
        progressDrawable.stop();
        HydraWalk_Home_Screen.bottom.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A countdown left running would go on to the next exercise, and the wake lock taken in
        // init would stay held, after the screen has gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // onPause may already have released the lock, hence the isHeld check before releasing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            // Clearing the Handler's queue ends the once-a-second tick loop, which otherwise
            // reposts itself; the commentary clip is stopped too.
            progressHandler.removeCallbacksAndMessages(null);
            // Eliminate all messages from the Queue
            progressHandler.removeMessages(0);
            progressImage.setImageDrawable(null);
            progressImage.invalidate();
            progressDrawable.stop();
            mediaPlayer.stop();
        } catch (Exception e) {

        }
    }

    @Override
    public void onInit(int i) {
        // On success the speech language is set to US English; otherwise no language is set here.
        if (i == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.US);
        }

    }

    @Override
    @RequiresApi(api = 19)
    public void onPause() {
        super.onPause();

        // Pauses the background music; onResume starts it again.
        try {
            musicPlayer.pause();
        } catch (Exception e) {

        }
        // Releases the wake lock taken in init or onResume; onResume takes it again.
        wakeLock.release();
        // The home screen's bottom bar stays hidden while this fragment is shown.
        HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);

        // Pause the running workout
        if (started) {
            // Puts a started workout into the same paused state as the pause branch of the play
            // button.
            try {
                gifTarget.onStop();
            } catch (Exception e) {

            }
            try {
                mediaPlayer.pause();
            } catch (Exception e) {

            }
            try {
                running = false;
                progressDrawable.setPlayPause(false);
                timerValue.setVisibility(View.GONE);
                timerUnitText.setVisibility(View.GONE);
                playing = false;
                playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only the music restarts on resume; a paused workout stays paused until the play
            // button is tapped.
            musicPlayer.start();
        } catch (Exception e) {

        }
        wakeLock.acquire();
        HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);
        // To check Fragment which is open or not(firebse analysis)
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Handles the two tabs, mute, the bottom bar, the arrows and play/pause; switching tabs
        // does not pause any timer or the tick loop.
        switch (v.getId()) {
            case R.id.tv_workout_view:
                workoutLayout.setVisibility(View.VISIBLE);
                exerciseList.setVisibility(View.GONE);
                programViewTab.setTextColor(Color.WHITE);
                workoutViewTab.setTextColor(Color.parseColor("#C0FB0C"));
                workoutViewTab.setTypeface(Typeface.DEFAULT_BOLD);
                programViewTab.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.tv_program_view:
                // The program tab also hides the rest overlay; the workout tab does not show it
                // again.
                restLayout.setVisibility(View.GONE);
                workoutLayout.setVisibility(View.GONE);
                exerciseList.setVisibility(View.VISIBLE);
                workoutViewTab.setTextColor(Color.WHITE);
                programViewTab.setTextColor(Color.parseColor("#C0FB0C"));
                programViewTab.setTypeface(Typeface.DEFAULT_BOLD);
                workoutViewTab.setTypeface(Typeface.DEFAULT);
                break;

            case R.id.iv_volume_control:
                // Mute applies to the commentary player only. On unmute the clip resumes only if
                // the workout is running, so a paused workout stays silent.
                if (!muted) {
                    muted = true;
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {

                    }
                    volumeControl.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.volume_mute));
                } else {
                    muted = false;
                    volumeControl.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.volume));
                    if (running) {
                        try {
                            mediaPlayer.start();
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case R.id.iv_display_bottm_bar:
                // bottomBarOpen tracks the bar's state; the toggle icon turns 180 degrees while
                // the bar is open and back when it is closed.
                if (!bottomBarOpen) {
                    bottomBarButton.setRotation(180);
                    HydraWalk_Home_Screen.bottom.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up));
                    HydraWalk_Home_Screen.bottom.setVisibility(View.VISIBLE);
                    bottomBarOpen = true;
                } else {
                    bottomBarButton.setRotation(0);
                    HydraWalk_Home_Screen.bottom.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down));
                    HydraWalk_Home_Screen.bottom.setVisibility(View.GONE);
                    bottomBarOpen = false;
                }
                break;


            case R.id.right_arrow:
                // Clearing inRest makes showCurrentExercise log the exercise being skipped.
                inRest = false;
                // Allowed up to and including the last exercise. From there currentIndex becomes
                // exercises.size(), which ends the program; with 3 exercises, index 2 becomes 3.
                if (currentIndex < exercises.size()) {
                    // A pending rest or ready countdown is cancelled, so its onFinish cannot start
                    // a set or advance currentIndex again.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    currentIndex = currentIndex + 1;
                    completedReps = 0;
                    timerValue.setText("0");
                    progressDrawable.setProgress(0);
                    // Counters go back to zero and the workout is put in the paused state;
                    // showCurrentExercise then sets countdown to 3 and clears started.
                    countdown = 0;
                    try {
                        countText.setText(countdown + "");
                    } catch (Exception e) {

                    }

                    try {
                        gifTarget.onStop();
                    } catch (Exception e) {

                    }

                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {

                    }
                    running = false;
                    progressDrawable.setPlayPause(false);
                    timerValue.setVisibility(View.GONE);
                    timerUnitText.setVisibility(View.GONE);
                    playing = false;
                    playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
                    showCurrentExercise();
                }
                break;

            case R.id.left_arrow:
                // Set before the bounds check so showCurrentExercise skips the log and redraws at
                // once; at index 0 nothing else happens.
                inRest = true;
                if (currentIndex > 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    currentIndex = currentIndex - 1;
                    completedReps = 0;
                    timerValue.setText("0");
                    progressDrawable.setProgress(0);
                    countdown = 0;
                    try {
                        countText.setText(countdown + "");
                    } catch (Exception e) {

                    }

                    try {
                        gifTarget.onStop();
                    } catch (Exception e) {

                    }

                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {

                    }
                    running = false;
                    progressDrawable.setPlayPause(false);
                    timerValue.setVisibility(View.GONE);
                    timerUnitText.setVisibility(View.GONE);
                    playing = false;
                    playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
                    showCurrentExercise();
                }
                break;

            case R.id.iv_play_pause:

                // On the first tap for an exercise, the overlay is shown and a four-second ready
                // countdown runs from 3 before the workout begins.
                if (!started) {
                    started = true;
                    restLayout.setVisibility(View.VISIBLE);
                    restText.setText("Ready to Start?");
                    tts.speak("Ready to Start?", TextToSpeech.QUEUE_FLUSH, null);
                    // countdown is 3 here, set by showCurrentExercise, by the fetch or by the end
                    // of the last ready countdown. Each tick shows it, speaks it and lowers it,
                    // and a shown 0 becomes "Go".
                    countDownTimer = new CountDownTimer(4 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            gifTarget.onStop();

                            String commentaryCountText = "";
                            if (millisUntilFinished / 1000 <= 10) {
                                commentaryCountText = "" + countdown;
                                tts.speak(commentaryCountText, TextToSpeech.QUEUE_FLUSH, null);
                            }

                            try {
                                countText.setText(countdown + "");
                            } catch (Exception e) {

                            }

                            try {
                                Animation anim_zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                                countText.startAnimation(anim_zoomin);
                            } catch (Exception e) {

                            }

                            countdown -= 1;
                            if (countText.getText().toString().equals("0")) {
                                countText.setText("Go");
                            }
                        }

                        public void onFinish() {
                            // Reset so the next ready countdown starts at 3 again.
                            countdown = 3;
                            tts.speak("Go", TextToSpeech.QUEUE_FLUSH, null);
                            restLayout.setVisibility(View.GONE);

                            try {
                                exerciseGif.setVisibility(View.VISIBLE);
                                try {
                                    // Same bundled-drawable-then-external-file lookup as the
                                    // program list. The image is loaded into gifTarget, the target
                                    // that the pause and resume paths stop and start.
                                    int checkRaw = getResources().getIdentifier(exercises.get(currentIndex).getImage().replace(".gif", ""), "drawable", getActivity().getPackageName());

                                    if (checkRaw != 0) {
                                        Glide.with(getActivity()).load(checkRaw).into(gifTarget);
                                    } else {
                                        String imagePath = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + exercises.get(currentIndex).getImage();
                                        Glide.with(getActivity()).load(Uri.fromFile(new File(imagePath)))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).crossFade().dontAnimate().skipMemoryCache(true).into(gifTarget);
                                    }
                                } catch (Exception e) {

                                }

                                progressDrawable.setPlayPause(true);
                                timerValue.setVisibility(View.VISIBLE);
                                timerUnitText.setVisibility(View.VISIBLE);
                                playing = true;
                                playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_play1));
                                running = true;
                                if (!muted) {
                                    try {
                                        mediaPlayer.start();
                                    } catch (Exception e) {

                                    }

                                }
                                try {
                                    // Drops any ticks queued by an earlier tick loop before
                                    // startWorkout makes a new Handler, so two loops do not count
                                    // at once.
                                    progressHandler.removeCallbacksAndMessages(null);
                                    // Eliminate all messages from the Queue
                                    progressHandler.removeMessages(0);
                                } catch (Exception e) {

                                }
                                startWorkout();
                            } catch (Exception e) {

                            }

                        }
                    }.start();

                } else {
                    try {
                        // Later taps toggle. Resume sets running and restarts the animation and,
                        // unless muted, the commentary; pause clears running so the tick loop
                        // idles.
                        if (!playing) {
                            try {
                                gifTarget.onStart();
                            } catch (Exception e) {

                            }
                            running = true;
                            if (!muted) {
                                try {
                                    mediaPlayer.start();
                                } catch (Exception e) {

                                }

                            }
                            progressDrawable.setPlayPause(true);
                            timerValue.setVisibility(View.VISIBLE);
                            timerUnitText.setVisibility(View.VISIBLE);
                            playing = true;
                            playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_play1));
                        } else {
                            try {
                                gifTarget.onStop();
                            } catch (Exception e) {

                            }

                            try {
                                mediaPlayer.pause();
                            } catch (Exception e) {

                            }
                            running = false;
                            progressDrawable.setPlayPause(false);
                            timerValue.setVisibility(View.GONE);
                            timerUnitText.setVisibility(View.GONE);
                            playing = false;
                            playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
                        }
                    } catch (Exception e) {

                    }

                }
                break;

        }
    }

    // When timer start
    void startWorkout() {
        // Picks the clip at commentaryIndex from the female list when the stored gender is "f",
        // and from the male list otherwise. An empty list leaves commentary empty and no clip
        // plays.
        String commentary = "";
        String gender = Pref.getValue(getActivity(), Constant.PREF_GENDER, "");
        if (gender.equals("f")) {
            if (exercises.get(currentIndex).getFemale_commentariesList().size() > 0) {
                commentary = exercises.get(currentIndex).getFemale_commentariesList().get(commentaryIndex);
            }
        } else {
            if (exercises.get(currentIndex).getMale_commentariesList().size() > 0) {
                commentary = exercises.get(currentIndex).getMale_commentariesList().get(commentaryIndex);
            }
        }

        if (!commentary.equals("")) {
            playCommentary(commentary);
        }
        // startTimer begins the tick loop; showReps redraws the rep rows from repsText.
        startTimer();
        showReps();
    }

    // Timer
    void startTimer() {
        // Sets the bar maximum from the current repTotal and restarts the set's tick count.
        repProgressBar.setMax(repTotal);
        progressCount = 0;
        // A fresh Handler bound to the calling thread's looper, the main thread here because
        // startWorkout runs from a CountDownTimer callback. It handles one message per second.
        progressHandler = new Handler() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void handleMessage(Message message) {
                // Each tick while running adds one second to the set count, the rep count and the
                // logged duration.
                if (running) {
                    progressCount += 1;
                    repElapsed += 1;
                    totalDuration += 1;
                    repProgressBar.setProgress(progressCount);
                    timerValue.setText("" + repElapsed);
                    progressDrawable.setProgress(repElapsed);
                    // Rep boundary: with 5 s reps, repElapsed runs 1 to 5 and then resets. 600 ms
                    // later the display clears, the next clip plays and completedReps rises by
                    // one.
                    if (repElapsed >= total_RepDuration) {
                        repElapsed = 0;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                timerValue.setText("0");
                                progressDrawable.setProgress(0);
                                String commentary = "";
                                try {
                                    String gender = Pref.getValue(getActivity(), Constant.PREF_GENDER, "");
                                    if (gender.equals("f")) {
                                        if (exercises.get(currentIndex).getFemale_commentariesList().size() > 0) {
                                            commentary = exercises.get(currentIndex).getFemale_commentariesList().get(commentaryIndex);
                                        }
                                    } else {
                                        if (exercises.get(currentIndex).getMale_commentariesList().size() > 0) {
                                            commentary = exercises.get(currentIndex).getMale_commentariesList().get(commentaryIndex);
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                if (!commentary.equals("")) {
                                    playCommentary(commentary);
                                }
                                completedReps = completedReps + 1;
                            }
                        }, 600);

                    }
                    repProgressBar.setProgress(progressCount);
                    // The set ends after repTotal running ticks, for example 50 ticks for 10 reps
                    // of 5 s. Audio and animation stop and the set-rest overlay is shown in the
                    // paused look.
                    if (progressCount >= repTotal) {
                        running = false;
                        try {
                            mediaPlayer.pause();
                        } catch (Exception e) {

                        }

                        try {
                            gifTarget.onStop();
                        } catch (Exception e) {

                        }

                        restText.setText("Take a set Rest");
                        tts.speak("Take a set rest", TextToSpeech.QUEUE_FLUSH, null);
                        restLayout.setVisibility(View.VISIBLE);
                        progressDrawable.setPlayPause(false);
                        playing = false;
                        try {
                            playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_pause1));
                        } catch (Exception e) {

                        }

                        // The overlay starts from the rest between sets; it is shown even after
                        // the last set, when restBeforeNextExercise takes over.
                        countdown = restBetweenSets;
                        try {
                            countText.setText(countdown + "");
                        } catch (Exception e) {

                        }
                        // With total_sets 3, the count goes to 2 and then 1 with a set rest each
                        // time, then 0 leads to the rest before the next exercise. That gives the
                        // sets − 1 rests counted in the total time.
                        setsRemaining--;
                        if (setsRemaining <= 0) {
                            restBeforeNextExercise();
                        } else {

                            // Same countdown pattern as the rest before the next exercise: it runs
                            // one second longer than restBetweenSets and keeps the commentary
                            // paused on every tick.
                            countDownTimer = new CountDownTimer((restBetweenSets + 1) * 1000, 1000) {

                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        mediaPlayer.pause();
                                    } catch (Exception e) {

                                    }


                                    if (millisUntilFinished / 1000 <= 10) {
                                        String commentary = "" + countdown;
                                        tts.speak(commentary, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                    try {
                                        countText.setText(countdown + "");
                                    } catch (Exception e) {

                                    }

                                    try {
                                        Animation anim_zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                                        countText.startAnimation(anim_zoomin);
                                    } catch (Exception e) {

                                    }

                                    countdown -= 1;
                                    if (countText.getText().toString().equals("0")) {
                                        countText.setText("Go");
                                    }
                                }

                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                public void onFinish() {
                                    tts.speak("Go", TextToSpeech.QUEUE_FLUSH, null);
                                    // Starts the next set without a new tick loop. The Handler has
                                    // kept posting while running was false, so setting running and
                                    // zeroing the counters is enough.
                                    repElapsed = 0;
                                    restLayout.setVisibility(View.GONE);
                                    progressDrawable.setPlayPause(true);
                                    playing = true;
                                    try {
                                        playPauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hw_play1));
                                    } catch (Exception e) {

                                    }

                                    running = true;
                                    if (!muted) {
                                        try {
                                            mediaPlayer.start();
                                        } catch (Exception e) {

                                        }

                                    }
                                    progressCount = 0;
                                    progressDrawable.setProgress(0);
                                    completedReps = 0;
                                    // Each set starts again from the first clip.
                                    commentaryIndex = 0;
                                    try {
                                        gifTarget.onStart();
                                    } catch (Exception e) {

                                    }

                                    String commentary = "";
                                    try {
                                        String gender = Pref.getValue(getActivity(), Constant.PREF_GENDER, "");
                                        if (gender.equals("f")) {
                                            if (exercises.get(currentIndex).getFemale_commentariesList().size() > 0) {
                                                commentary = exercises.get(currentIndex).getFemale_commentariesList().get(commentaryIndex);
                                            }
                                        } else {
                                            if (exercises.get(currentIndex).getMale_commentariesList().size() > 0) {
                                                commentary = exercises.get(currentIndex).getMale_commentariesList().get(commentaryIndex);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                    if (!commentary.equals("")) {
                                        playCommentary(commentary);
                                    }

                                }
                            }.start();

                        }
                    }
                }
                // Reposted on every message whether or not running is true, so the loop lasts
                // until its messages are removed, in onDestroyView or before the next
                // startWorkout.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };
        // The first tick is handled at once, so the timer shows 1 immediately and a 50-tick set
        // ends about 49 seconds later.
        progressHandler.sendEmptyMessage(0);
    }

}
