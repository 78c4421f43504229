/*
 * Shows a challenge page in a WebView after checking the network and the configured challenge
 * link. The page URL logs the user in with the saved email and names the challenge through
 * Constant.DYNAMIC_CHALLENGE_LINK. While the page loads, a progress callback shows a random HTML
 * loading message over the page, hides it after a delay and opens OfferListActivity. A completion
 * listener hides the loader video and loading overlay when the clip ends, and pausing while the
 * video plays leaves the screen. When the network or the link is missing, a text view explains why
 * instead.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class DynamicChallengesFragment extends Fragment {

	View rootView;
	WebView challengeWebView;
	TextView noDataView;
	RelativeLayout loadingLayout;
	WebView loadingWebView;
	TextView titleView ;
	VideoView loaderVideo;
	/**
	 * Set by the first progress callback of a load and cleared at 100%. The loading message and
	 * the OfferListActivity launch happen once until progress reaches 100; a later callback after
	 * that repeats them.
	 */
	boolean loadingInProgress = false;
	boolean videoCompleted = false;
	boolean ready = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.fragment_dynamic_challenges, container, false);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

        // If the loader video is still playing when the fragment pauses, it is paused and the
        // activity's back action runs, leaving this screen.
        if(loaderVideo.isPlaying()){
            loaderVideo.pause();
			(getActivity()).onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());

	}
    
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		challengeWebView = (WebView) rootView
				.findViewById(R.id.challeges_webview);
		noDataView = (TextView) rootView.findViewById(R.id.tv_nodata);
		
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_loading);
		loadingWebView = (WebView) rootView.findViewById(R.id.tv_loading);

		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		// The title and link come from static values in Constant; an empty link leads to the "No
		// Data" branch.
		titleView.setText(Constant.DYNAMIC_CHALLENGE_NAME);
		loaderVideo = (VideoView) rootView.findViewById(R.id.videoview_loader);
		
		Log.e("Link ", Constant.DYNAMIC_CHALLENGE_LINK+"=--");
		if (Utils.isNetworkAvailable(getActivity())) {
			if (!Constant.DYNAMIC_CHALLENGE_LINK.equals("")) {
				noDataView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				challengeWebView.setVisibility(View.VISIBLE);
				challengeWebView.getSettings().setJavaScriptEnabled(true);

				challengeWebView.setWebViewClient(new WebViewClient());

				
				String loadUrl = Constant.DYNAMIC_CHALLENGES_URL
						+ "/users/login?ul2=true&email="
						+ Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@")
						+ "&force_login=app&page_link=challenge&page_name="+Constant.DYNAMIC_CHALLENGE_LINK;
				
				Log.e("loadUrl ", loadUrl+"");
								
				
				challengeWebView.loadUrl(loadUrl);

				challengeWebView.setWebChromeClient(new WebChromeClient() {

							@Override
							public void onProgressChanged(WebView view,
									int progress) {

								// The page can go on loading after the user has left this screen.
								if (getActivity() == null) {
									return;
								}
								// Every progress report hides the loader video.
								loaderVideo.setVisibility(View.GONE);
								if (!loadingInProgress) {
									loadingInProgress = true;
									// Stores a random HTML message in a shared static field. An
									// empty message hides the whole loading overlay instead of
									// showing it.
									Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
									try {
										loadingWebView.getSettings()
												.setJavaScriptEnabled(true);
										// make the webview transparent
										loadingWebView.setBackgroundColor(0x00000000);
										if (!Constant.SELECTED_LOADING_TEXT
												.equals("")
												&& !Constant.SELECTED_LOADING_TEXT
														.equals(null)) {
											loadingWebView
													.loadData(
															Constant.SELECTED_LOADING_TEXT,
															"text/html",
															"UTF-8");
											loadingWebView
													.setVisibility(View.VISIBLE);
											loadingLayout.setVisibility(View.VISIBLE);
										} else {
											loadingWebView.setVisibility(View.GONE);
											loadingLayout.setVisibility(View.GONE);
										}

									} catch (NullPointerException npe) {
									}
									try {
										// Clears the overlay ten seconds later, whatever the
										// progress is by then, using a Handler on the calling
										// thread's looper.
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												loadingLayout
														.setVisibility(View.GONE);
												loadingWebView
														.setVisibility(View.GONE);
												loadingWebView
														.loadData(
																"",
																"text/html",
																"UTF-8");
											}
										}, 10000L);

									} catch (Exception e) {
									}

									// Launched once per load cycle with the extra from=challenge,
									// while the page keeps loading behind it.
									Intent i = new Intent(getActivity(),OfferListActivity.class);
									i.putExtra("from", "challenge");
									startActivity(i);
								}
								// At full progress the overlay is hidden two seconds later and the
								// flag is reset, so a further load repeats the message and the
								// launch.
								if (progress == 100) {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											loadingLayout
													.setVisibility(View.GONE);
											loadingWebView.loadData("",
													"text/html", "UTF-8");
										}
									}, 2000L);

									loadingInProgress = false;

								}

							}

						});
			} else {
				noDataView.setText("No Data");
				noDataView.setVisibility(View.VISIBLE);
				challengeWebView.setVisibility(View.GONE);
			}
		} else {
			
			// Without a network connection nothing is loaded and only this message shows.
			noDataView.setText("The challenge site requires an internet connection, please refresh the page once a connection has been established");
			noDataView.setVisibility(View.VISIBLE);
			challengeWebView.setVisibility(View.GONE);
			
		}
		
        // Registered in every branch. When the clip ends, it hides the video and the overlay and
        // records that the video completed.
        loaderVideo
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						loaderVideo
								.setVisibility(View.GONE);
						loadingLayout
								.setVisibility(View.GONE);
						videoCompleted = true;
				
					}
				});
	}
}
