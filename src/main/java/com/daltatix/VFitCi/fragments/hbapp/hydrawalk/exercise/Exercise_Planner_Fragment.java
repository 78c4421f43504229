/*
 * Acts as a menu of four tappable layouts, each replacing the content of R.id.my_dynamic_fragment
 * with another fragment and recording that on the back stack under its own tag. init binds the
 * layouts and attaches this fragment as their listener once onViewCreated runs, and every tap is
 * handled in onClick.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

public class Exercise_Planner_Fragment extends Fragment implements View.OnClickListener {


    View rootView;
    LinearLayout myProgramLayout, findProgramLayout, createProgramLayout, viewExerciseLayout;

    /**
     * All four layouts share this fragment as listener, so onClick tells them apart by view id.
     */
    private void init(){
        myProgramLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_program);
        findProgramLayout = (LinearLayout) rootView.findViewById(R.id.layout_find_program);
        createProgramLayout = (LinearLayout) rootView.findViewById(R.id.layout_create_program);
        viewExerciseLayout = (LinearLayout) rootView.findViewById(R.id.layout_view_exercise);

        myProgramLayout.setOnClickListener(this);
        findProgramLayout.setOnClickListener(this);
        createProgramLayout.setOnClickListener(this);
        viewExerciseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Assigned only in the four cases; the default case returns before it would be used.
        FragmentTransaction fragmentTransaction = null;
        String tag_name = "";
        switch (v.getId()){


            case R.id.layout_my_program:
                Fragment myProgramFragment = new MyProgram_Fragment();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, myProgramFragment);
                tag_name = "MyPrograms";
                break;

            case R.id.layout_find_program:
                Fragment findProgramFragment = new FindProgram_Fragment();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, findProgramFragment);
                tag_name = "FindPrograms";
                break;

            case R.id.layout_create_program:
                // CreateProgram_Fragment keeps these lists in static fields that outlive its
                // instances, so they are emptied before a new one is shown; otherwise a previous
                // program's exercises would carry over.
                CreateProgram_Fragment.existingExerciseList.clear();
                CreateProgram_Fragment.defaultExerciseList.clear();

                Fragment createProgramFragment = new CreateProgram_Fragment();
                fragmentTransaction  = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, createProgramFragment);
                tag_name = "CreatePrograms";
                break;

            case R.id.layout_view_exercise:
                // SearchExercise_Fragment receives name "Exercise" in its arguments.
                Bundle bundle = new Bundle();
                bundle.putString("name", "Exercise");
                Fragment viewExerciseFragment = new SearchExercise_Fragment();
                viewExerciseFragment.setArguments(bundle);
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, viewExerciseFragment);
                tag_name = "ViewExercise";
                break;

            default:
                return;
        }
        // Recording the replacement on the back stack lets a back press or popBackStack return to
        // this menu.
        fragmentTransaction.addToBackStack(tag_name);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hydrawalk_exercisehome_fragment, container, false);
        return rootView;
    }

    /**
     * Reports the fragment's simple class name on every resume, including returns from the screens
     * opened here.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }
}
