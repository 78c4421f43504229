/*
 * Shows a screen with a single select control that starts posting a photo. Tapping it resets
 * GC_MenuItemDetailsFragment.fromMyMenu to false, then either asks for storage and camera
 * permissions or opens ImageEditingScreen.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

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
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.ImageEditingScreen;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_MenuItemDetailsFragment;
import com.daltatix.VFitCi.utility.Utils;

public class Social_Post_Fragment extends Fragment {

    TextView selectText;
    View rootView;

    /**
     * Runs once from onViewCreated, after onCreateView has set rootView.
     */
    private void init() {
        selectText = (TextView) rootView.findViewById(R.id.tv_select);
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GC_MenuItemDetailsFragment.fromMyMenu = false;
                // The request is made only when all three permissions are denied; if any one of
                // them is granted, the editor opens directly.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The permission result goes to the activity with request code 6645; this
                    // fragment does not open the editor after the grant.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 6645);
                } else {
                    Intent intnt = new Intent(getActivity(), ImageEditingScreen.class);
                    startActivity(intnt);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_post, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Unlike init, this runs on every resume and passes the class's simple name to
        // Utils.firebaseAnalysis.
        super.onResume();
        Utils.firebaseAnalysis(getActivity(),this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }
}
