/*
 * Shows a chat page inside a WebView once the fragment's view exists. onCreateView inflates the
 * layout and sets the window to resize for the soft keyboard, then onViewCreated calls init, which
 * binds the views and builds a login URL carrying the saved email. init then either loads that URL
 * or, when the network check fails, hides the web view and shows a no-data text. A WebChromeClient
 * shows and hides a loading overlay, using the shared loadingInProgress flag and delayed Handler
 * posts.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class LiveChatFragment extends Fragment {

    View rootView;
    WebView webView;
    TextView noDataText;
    TextView titleText;
    String chatUrl = "";
    /**
     * Set on the first progress callback of a load and cleared when progress reaches 100, so the
     * overlay is shown and its 10-second timer posted once per load rather than on every progress
     * update.
     */
    boolean loadingInProgress = false;
    RelativeLayout loadingLayout;
    RelativeLayout bookingContainer;

    private void init() {
        noDataText =  rootView.findViewById(R.id.tv_no_data);
        bookingContainer =  rootView.findViewById(R.id.booking_fragment);
        titleText =  rootView.findViewById(R.id.tv_title);
        webView =  rootView.findViewById(R.id.booking_webview);

        titleText.setText("Live Chat");
        chatUrl = Constant.BASE_URL+"/users/login?ul2=true&email="+Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL,
                ""), "@")+"&force_login=app&page_link=chat_app";
        loadingLayout =  rootView.findViewById(R.id.layout_loading);

        // Connectivity is checked only here, when the view is created; when offline, no page is
        // loaded and nothing in this class tries again later.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath("");
            webView.getSettings().setAppCacheMaxSize(5*1024*1024);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            Log.e("loadUrl ", "" + chatUrl);
            webView.loadUrl(chatUrl);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only the first callback of a load enters this block, because the flag stays
                    // true until progress reaches 100.
                    if (!loadingInProgress) {
                        loadingInProgress = true;
                        Constant.SELECTED_LOADING_TEXT = "Please wait while one of our managers connect with you...";
                        try {
                            // The text was assigned a non-empty value just above, so this branch
                            // makes the overlay visible.
                            if ((!Constant.SELECTED_LOADING_TEXT.equals("")) && (!Constant.SELECTED_LOADING_TEXT.equals(null))) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {

                        }
                        try {
                            // Hides the overlay after 10 seconds even if the page never reports
                            // 100, so the overlay cannot stay up longer than that after a load
                            // starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 10000);
                        }catch (Exception e){}
                    }
                    // On completion the overlay is hidden 2 seconds later and the flag is reset,
                    // so the next load shows the overlay again; the earlier 10-second post is not
                    // cancelled and simply hides it a second time.
                    if (newProgress == 100) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                        loadingInProgress = false;
                    }
                }
            });
        }else {
            noDataText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the chat page's
        // input area on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's simple class name through Utils.firebaseAnalysis on every resume.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init reads rootView, which onCreateView has already set by the time this runs.
        init();
    }

}
