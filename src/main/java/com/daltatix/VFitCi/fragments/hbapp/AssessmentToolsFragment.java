/*
 * Shows three assessment tiles and opens the matching assessment screen only once both
 * write-storage and camera permission are held. When the view is created, the fragment asks for
 * write storage, read storage and camera together if any one of them is missing. That request goes
 * through the host activity, so its result reaches the activity and not this fragment. Each tile
 * click then checks write storage first and camera second, and asks only for the first one still
 * missing, so a user with neither granted may need to tap the same tile more than once before its
 * screen opens.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

/**
 * Handles clicks for all three tiles itself, so one onClick decides the target by view id.
 */
public class AssessmentToolsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Request code for the combined three-permission request; the clicks use 6432 for write
     * storage alone and 6732 for camera alone, so a result handler can tell the three requests
     * apart.
     */
    public static int PERMISSION_CODE = 6745;

    ImageView gridImage, handlingImage, ergonomicImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_assessment_tools, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the simple class name on every resume, so each return to this screen is counted,
        // not just the first showing.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A single missing permission is enough to request all three; the request is asynchronous,
        // so the listeners below are wired at once whatever the user later answers.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_CODE);

        }

        // These ids must exist in fragment_assessment_tools, otherwise findViewById yields null
        // and the setOnClickListener calls below throw.
        gridImage = (ImageView) view.findViewById(R.id.iv_grid_layout);
        handlingImage = (ImageView) view.findViewById(R.id.iv_handling_layout);
        ergonomicImage = (ImageView) view.findViewById(R.id.iv_ergonomic_layout);

        gridImage.setOnClickListener(this);
        handlingImage.setOnClickListener(this);
        ergonomicImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent newIntent;
        // All three cases use the same two-step check and differ only in the activity they start.
        switch (v.getId()) {
            case R.id.iv_grid_layout:
                // Write storage is checked before camera: with neither granted, the first tap asks
                // only for write storage with code 6432, a second tap asks for camera with 6732,
                // and only a third tap opens the screen.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        newIntent = new Intent(getActivity(), PostureGridActivity.class);
                        // Started from the host activity, so the new screen joins the activity's
                        // task and no result comes back to this fragment.
                        getActivity().startActivity(newIntent);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.CAMERA}, 6732);
                    }
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6432);
                }
                break;
            // Same permission sequence as the grid tile, leading to ManualHandlingScreen.
            case R.id.iv_handling_layout:
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        newIntent = new Intent(getActivity(), ManualHandlingScreen.class);
                        getActivity().startActivity(newIntent);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.CAMERA}, 6732);
                    }
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6432);
                }
                break;
            // Same permission sequence again, leading to ErgonomicScreen.
            case R.id.iv_ergonomic_layout:
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        newIntent = new Intent(getActivity(), ErgonomicScreen.class);
                        getActivity().startActivity(newIntent);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.CAMERA}, 6732);
                    }
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6432);
                }
                break;
        }
    }
}
