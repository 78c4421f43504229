/*
 * Shows four tappable panels that slide in from alternating sides and, on a tap, replaces the host
 * container with the matching screen while keeping this menu on the back stack. onCreateView
 * inflates and stores the root view. onViewCreated then calls init, which finds the panels in that
 * stored view, animates them and registers the click handler. Only the diary panel writes shared
 * static values in Constant before it opens its screen.
 */
package com.daltatix.VFitCi.fragments.hbapp.stressdiary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.MyFeaturesFragment;
import com.daltatix.VFitCi.fragments.hbapp.New_Survey_Question_Fragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

public class StressDiaryFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so init can find the panels after onCreateView has returned.
     */
    View rootView;
    LinearLayout enterDiaryLayout, stressTrackerLayout, moodMapLayout, stressResourceLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stress_diary, container, false);
        return rootView;
    }

    /**
     * Requires rootView to be set already; called before onCreateView, each findViewById would run
     * on null.
     */
    private void init() {
        enterDiaryLayout = (LinearLayout) rootView.findViewById(R.id.layout_enter_diary);
        stressTrackerLayout = (LinearLayout) rootView.findViewById(R.id.layout_stress_tracker);
        moodMapLayout = (LinearLayout) rootView.findViewById(R.id.layout_mood_map);
        stressResourceLayout = (LinearLayout) rootView.findViewById(R.id.layout_stress_resrc);

        // The first and third panels use move_left_in_activity and the second and fourth use
        // move_right_in_activity, each with its own Animation instance.
        final Animation layout1 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
        enterDiaryLayout.startAnimation(layout1);
        final Animation layout2 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right_in_activity);
        stressTrackerLayout.startAnimation(layout2);
        final Animation layout3 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
        moodMapLayout.startAnimation(layout3);
        final Animation layout4 = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right_in_activity);
        stressResourceLayout.startAnimation(layout4);

        // The fragment itself handles all four panels, and onClick tells them apart by view id.
        enterDiaryLayout.setOnClickListener(this);
        stressTrackerLayout.setOnClickListener(this);
        moodMapLayout.setOnClickListener(this);
        stressResourceLayout.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so rootView is already set when init reads it.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen by its class name on every resume, including when Back returns here from
        // a pushed screen.
        Utils.firebaseAnalysis(getActivity(),getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction;
        String fragmentTag;
        switch (v.getId()) {
            case R.id.layout_enter_diary:
                // These are process-wide statics written just before the survey screen opens, so
                // any other writer can overwrite them in between.
                Constant.Selected_ID ="133";
                Constant.Survey_From_Where = "Stress";
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new New_Survey_Question_Fragment());
                fragmentTag = "StressDairy";
                break;
            case R.id.layout_stress_tracker:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new StressTrackerFragment());
                fragmentTag = "StressTracker";
                break;
            case R.id.layout_mood_map:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new StressMoodMapFragment());
                fragmentTag = "StressMoodMap";
                break;
            case R.id.layout_stress_resrc:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.my_dynamic_fragment, new MyFeaturesFragment());
                fragmentTag = "MyFeatures";
                break;
            // Any other id returns before a transaction is started, so transaction and fragmentTag
            // are only used after a matching case has assigned them.
            default:
                return;
        }
        // Back then restores this menu, and the tag names the back stack entry.
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
    }
}
