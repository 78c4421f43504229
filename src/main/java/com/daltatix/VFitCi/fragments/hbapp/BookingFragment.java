/*
 * Shows the user's bookings page in an embedded WebView, signed in through a login URL carrying
 * the stored email, and covers it with a loading overlay while pages load. init runs once the view
 * exists and binds every view from rootView. It then either configures and loads the WebView or,
 * with no network, shows only the no-data text. The WebChromeClient's progress callback drives the
 * overlay: the first progress event of a load stores a random message in the shared
 * Constant.SELECTED_LOADING_TEXT, shows it and arms a ten-second fallback hide. Reaching 100
 * schedules a hide two seconds later and clears loadingInProgress so the next load can show a
 * fresh message.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class BookingFragment extends Fragment {

    View rootView;

    WebView webView;
    TextView titleView, noDataView;
    LinearLayout bookingContainer;
    RelativeLayout loadingLayout;
    WebView loadingWebView;
    /**
     * True from the first progress event of a load until progress reaches 100; it makes the
     * message be picked and shown once per load rather than on every progress step.
     */
    boolean loadingInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init reads from rootView, which is set in onCreateView, so it has to run after that
        // method.
        init();
    }

    private void init() {
        titleView = (TextView) rootView.findViewById(R.id.booking_title);
        noDataView = (TextView) rootView.findViewById(R.id.tv_no_data);
        bookingContainer = (LinearLayout) rootView.findViewById(R.id.booking_fragment);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
        loadingWebView = (WebView) rootView.findViewById(R.id.tv_loading);
        webView = (WebView) rootView.findViewById(R.id.booking_webview);

        // Network is checked only here, so if the connection returns later the fragment stays on
        // the no-data text until its view is created again.
        if (Utils.isNetworkAvailable(getActivity())) {

            noDataView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            // Installing a plain WebViewClient keeps link navigation inside this WebView instead
            // of handing it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath("");
            // Caps the application cache at 5 * 1024 * 1024 = 5,242,880 bytes.
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);

            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            String loadUrl = Constant.BASE_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=bookings";
            Log.e("loadUrl ", "" + loadUrl);
            webView.loadUrl(loadUrl);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    /* The Progress Bar */
                    if (!loadingInProgress) {
                        // Reached only on the first progress event since the flag was last
                        // cleared, so one message serves the whole load.
                        loadingInProgress = true;
                        /* Show a Random Loading Message*/
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                        // Any NullPointerException while preparing the overlay is ignored, leaving
                        // the overlay as it was while the page keeps loading.
                        try {
                            loadingWebView.getSettings().setJavaScriptEnabled(true);
                            loadingWebView.setBackgroundColor(Color.TRANSPARENT);
                            // An empty message hides the overlay entirely instead of showing an
                            // empty box.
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
                            // The fallback is armed once per load and also clears the message
                            // page, but it does not reset loadingInProgress; if progress stalls at
                            // 80, the overlay vanishes after 10 s and no new message appears until
                            // progress reaches 100.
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
                    // Checked on every progress event, not only the first, so completion is seen
                    // even when the flag was already set.
                    if (newProgress == 100) {
                        // Setting Fixed Delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                loadingWebView.loadData("", "text/html", "UTF-8");
                            }
                        }, 2 * 1000);
                        // Cleared at once while the hide waits two seconds, so a navigation
                        // starting within that gap gets its own message, which the pending hide
                        // may then remove.
                        loadingInProgress = false;
                    }
                }
            });

        } else {
            // No network: only the no-data text is shown, and the WebView is never configured or
            // loaded.
            noDataView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the same overlay from page start and finish events instead of progress; unlike the
     * progress version it has no ten-second fallback and keeps loadingLayout visible even when the
     * message is empty.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            /* Setting Fixed Delay*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    loadingWebView.loadData("", "text/html", "UTF-8");
                }
            }, 2 * 1000);
            // Cleared when the page finishes, so the next onPageStarted picks a new message.
            loadingInProgress = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            /* The Progress Bar */
            if (!loadingInProgress) {
                loadingInProgress = true;
                /* Show a Random Loading Message*/
                Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                try {
                    loadingWebView.getSettings().setJavaScriptEnabled(true);
                    loadingWebView.setBackgroundColor(Color.TRANSPARENT);
                    if (!Constant.SELECTED_LOADING_TEXT.equals("") && !Constant.SELECTED_LOADING_TEXT.equals(null)) {
                        loadingWebView.loadData(Constant.SELECTED_LOADING_TEXT, "text/html", "UTF-8");
                        loadingWebView.setVisibility(View.VISIBLE);
                    } else {
                        loadingWebView.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                }
            }
            // Shown on every page start, including redirects, whether or not a new message was
            // picked.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Load errors produce nothing here; the overlay is cleared only through onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same view and returns true, so navigation never leaves the
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }

    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }

}
