/*
 * Shows a food-diary menu of four tiles that slide in when the view appears, and each tap swaps
 * the host container `my_dynamic_fragment` for another screen. `onCreateView` stores the inflated
 * layout in `rootView`, and `onViewCreated` then runs `init`, which needs that view to find the
 * tiles and register this fragment as their click listener. The two survey tiles write the shared
 * static fields `Constant.Selected_ID` and `Constant.Survey_From_Where` before they create
 * `New_Survey_Question_Fragment`. Every handled tap pushes its transaction onto the back stack.
 */
package com.daltatix.VFitCi.fragments.hbapp.fooddiary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.New_Survey_Question_Fragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

public class FoodDiaryFragment extends Fragment implements View.OnClickListener{

    View rootView;
    RelativeLayout addNewFoodLayout,ninetyMinEntryLayout,viewDiaryLayout,foodRatingLayout;

    /**
     * Reads `rootView`, so it must run after `onCreateView` has set it. The tiles alternate
     * left-in, right-in, left-in, right-in animations.
     */
    private void init() {
        addNewFoodLayout = rootView.findViewById(R.id.layout_add_new_food);
        ninetyMinEntryLayout = rootView.findViewById(R.id.layout_90_min_entry);
        viewDiaryLayout = rootView.findViewById(R.id.layout_view_diary);
        foodRatingLayout = rootView.findViewById(R.id.layout_food_rating);

        Animation addNewFoodeAnimate = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
        addNewFoodLayout.startAnimation(addNewFoodeAnimate);


        Animation ninetyMinEntryAnimate = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right_in_activity);
        ninetyMinEntryLayout.startAnimation(ninetyMinEntryAnimate);

        Animation viewDiaryAnimate = AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity);
        viewDiaryLayout.startAnimation(viewDiaryAnimate);


        Animation foodRatingAnimate = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right_in_activity);
        foodRatingLayout.startAnimation(foodRatingAnimate);


        addNewFoodLayout.setOnClickListener(this);
        ninetyMinEntryLayout.setOnClickListener(this);
        viewDiaryLayout.setOnClickListener(this);
        foodRatingLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // `ft` stays null for any view id the switch doesn't handle, and then nothing is
        // committed. `title` names the back-stack entry.
        FragmentTransaction ft = null;
        String title="";
        switch (v.getId())
        {
            case R.id.layout_add_new_food:

                // Both survey tiles open the same fragment, and only `Selected_ID` differs ("129"
                // here, "130" below). It is set in the static `Constant` before the transaction so
                // it is already in place when the new fragment is created.
                Constant.Selected_ID = "129";
                Constant.Survey_From_Where = "Food";
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(
                        R.id.my_dynamic_fragment, new New_Survey_Question_Fragment());
                title = "FoodDiary";


                break;

            case R.id.layout_90_min_entry:

                Constant.Selected_ID = "130";
                Constant.Survey_From_Where = "Food";
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(
                        R.id.my_dynamic_fragment, new New_Survey_Question_Fragment());
                title = "FoodDiary";


                break;

            // The history and rating tiles leave the `Constant` fields unchanged.
            case R.id.layout_view_diary:

                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.my_dynamic_fragment, new FoodHistory_New_Fragment());
                title = "FoodHistory";

                break;

            case R.id.layout_food_rating:

                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.my_dynamic_fragment, new FoodRatingChartFragment());
                title = "FoodRating";
                break;

        }

        if (ft != null) {

            // Putting the transaction on the back stack lets Back return to this menu instead of
            // leaving the host screen.
            ft.addToBackStack(title);
            ft.commit();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        rootView= inflater.inflate(R.layout.fragment_food_diary, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Called here rather than in `onCreateView` because the view hierarchy is now complete.
        init();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the simple class name, "FoodDiaryFragment", on every resume.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }
}
