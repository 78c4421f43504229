/*
 * Shows first-visit offer pages in a ViewPager with a dot indicator, choosing two images from the
 * "from" extra. For "challenge", a saved flag makes later fresh starts finish at once, before any
 * layout is set. The flag is written on the first visit, even if the user closes right away. Any
 * other value, or no extra at all, shows the club pages without checking or setting a flag.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.adapter.SlidingImage_Adapter_Offer;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The offers shown on a first visit: a pager of offer pages for the Gutless Club (extra "from" =
 * "gc"; the club marks the visit in OFFER_SCREEN itself) or for a dynamic challenge ("challenge").
 * The challenge page starts this screen on every page load, so the challenge visit is marked here,
 * under OFFER_SCREEN + "_challenge", and later starts close at once.
 */
public class OfferListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is null, which falls into the club branch.
        String from = getIntent().getStringExtra("from");
        ArrayList<Integer> images = new ArrayList<>();
        if ("challenge".equals(from)) {
            // On a recreate, such as after rotation, savedInstanceState is not null and the flag
            // was set by this same visit, so the screen stays open.
            if (savedInstanceState == null
                    && Pref.getValue(this, Constant.OFFER_SCREEN + "_challenge", "").equals("1")) {
                finish();
                return;
            }
            // The flag is set before the pages are shown, so the visit counts as seen even if it
            // closes at once.
            Pref.setValue(this, Constant.OFFER_SCREEN + "_challenge", "1");
            images.add(R.drawable.offer_challenge_1);
            images.add(R.drawable.offer_challenge_2);
        } else {
            images.add(R.drawable.offer_gc_1);
            images.add(R.drawable.offer_gc_2);
        }
        // The layout is set only after the early finish, so a screen that closes inflates nothing.
        setContentView(R.layout.activity_offer_list);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_offer);
        // The indicator is bound after the adapter, because it reads the pages from the pager's
        // adapter.
        pager.setAdapter(new SlidingImage_Adapter_Offer(this, images));
        ((CirclePageIndicator) findViewById(R.id.indicator_offer)).setViewPager(pager);
        findViewById(R.id.tv_offer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }
}
