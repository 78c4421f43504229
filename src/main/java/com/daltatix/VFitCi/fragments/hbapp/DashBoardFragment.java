/*
 * Shows the signed-in home page in a WebView while a bundled intro video plays over it during
 * loading. With a network, onViewCreated starts the video and loads the login URL at the same
 * time. Progress events are ignored until the video's completion listener sets videoCompleted;
 * after that, the same random-message overlay logic as the booking screen runs. Without a network
 * only the no-data text is shown, and the video is never started. Pausing while the video is
 * playing pauses it and, unless the fragment is being removed, triggers the activity's back
 * handling.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.graphics.Color;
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

public class DashBoardFragment extends Fragment {

    View rootView;

    WebView webView;
    TextView noDataView;
    RelativeLayout loadingLayout;
    WebView loadingWebView;
    VideoView videoView;
    boolean loadingInProgress = false;
    /**
     * Set only by the completion listener; until then every progress event is dropped, so a page
     * that reaches 100 while the video plays gets no overlay at all.
     */
    boolean videoCompleted = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is bound in onViewCreated, which runs before any pause of this fragment.
        if (videoView.isPlaying()) {
            videoView.pause();
            // Skipped while the fragment is being removed, so back handling runs only when the
            // video is interrupted on a fragment that is staying.
            if (!isRemoving()) getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.dashboard_webview);
        noDataView = (TextView) view.findViewById(R.id.tv_nodata);

        loadingWebView = (WebView) view.findViewById(R.id.tv_loading);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        videoView = (VideoView) view.findViewById(R.id.videoview_loader);
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The overlay is made visible before the video starts, and the completion listener
            // hides it again.
            loadingLayout.setVisibility(View.VISIBLE);

            String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.home_page_video;
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();


            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView.
            webView.setWebViewClient(new WebViewClient());

            // Same login URL as the booking screen but without page_link, with the '@' in the
            // email left unencoded.
            String loadUrl = Constant.BASE_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app";
            Log.e("loadUrl ", "" + loadUrl);
            webView.loadUrl(loadUrl);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    /* The Progress Bar */
                    if (videoCompleted) {
                        // Hides the video view again on every event after completion, even though
                        // the completion listener already hid it.
                        videoView.setVisibility(View.GONE);
                        if (!loadingInProgress) {
                            // First progress event after the video ends: picks one message for
                            // this load and arms the ten-second fallback, which hides the overlay
                            // without resetting loadingInProgress.
                            loadingInProgress = true;
                            /* Show a Random Loading Message*/
                            Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                            try {
                                loadingWebView.getSettings().setJavaScriptEnabled(true);
                                loadingWebView.setBackgroundColor(Color.TRANSPARENT);
                                if (!Constant.SELECTED_LOADING_TEXT.equals("") && !Constant.SELECTED_LOADING_TEXT.equals(null)) {
                                    loadingWebView.loadData(Constant.SELECTED_LOADING_TEXT, "text/html", "UTF-8");
                                    loadingWebView.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    loadingWebView.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.GONE);

                                }
                            } catch (NullPointerException e) {
                            }
                            /* Incase onProgressChanged doesnt reach 100 in 10 seconds, remove the loading layout*/
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        loadingWebView.setVisibility(View.GONE);
                                        loadingWebView.loadData("", "text/html", "UTF-8");
                                    }
                                }, 10 * 1000);
                            } catch (Exception e) {
                            }
                        }
                        // At 100 the overlay is hidden two seconds later, while the flag is
                        // cleared at once so the next load shows a fresh message.
                        if (newProgress == 100) {
                            // Setting Fixed Delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    loadingWebView.loadData("", "text/html", "UTF-8");
                                }
                            }, 2 * 1000);
                            loadingInProgress = false;
                        }
                    }
                }
            });
        } else {
            // No network: the no-data text replaces the WebView and the video is never started, so
            // the completion listener below never fires.
            noDataView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        // Registered in both branches; on completion it hides the video and the overlay and opens
        // the gate for progress handling.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                videoCompleted = true;
            }
        });
    }
}
