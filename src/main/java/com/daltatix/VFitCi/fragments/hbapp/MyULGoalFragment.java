/*
 * Shows the user's goals page in a WebView, or the no-data text when offline. The page is reached
 * through a login URL carrying the stored email. onCreateView keeps the inflated layout in view,
 * and init searches it, so init must run after onCreateView; onViewCreated calls it. While the
 * page loads, a chrome client shows an overlay with a randomly chosen HTML message. The overlay is
 * hidden two seconds after progress reaches 100.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class MyULGoalFragment extends Fragment {
    View view;
    RelativeLayout fragmentLayout, loadingLayout;
    WebView webView, loadingWebView;
    TextView noDataText,titleText;
    /**
     * Makes the loading message get picked once per load instead of on every progress callback. It
     * is cleared at progress 100, so the next load picks a fresh message.
     */
    boolean isPageLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_homework, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    private void init() {
        noDataText = view.findViewById(R.id.tv_no_data);
        fragmentLayout = view.findViewById(R.id.layout_fragment);
        titleText = view.findViewById(R.id.tv_title);
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingWebView = view.findViewById(R.id.tv_loading);

        titleText.setText("Goals");

        fragmentLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes no touch, so events still reach the views that would
                // get them anyway.
                return false;
            }
        });

        webView = view.findViewById(R.id.homework_webview);
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String url = Constant.BASE_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=goals&goals=true";
            Log.e("loadUrl ",""+url);
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (!isPageLoading) {
                        isPageLoading = true;
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                        try {
                            loadingWebView.getSettings().setJavaScriptEnabled(true);
                            loadingWebView.setBackgroundColor(0x00000000);
                            if (!Constant.SELECTED_LOADING_TEXT.equals("") && !Constant.SELECTED_LOADING_TEXT.equals(null)) {
                                loadingWebView.loadData(Constant.SELECTED_LOADING_TEXT, "text/html", "UTF-8");
                                loadingWebView.setVisibility(View.VISIBLE);
                            } else {
                                loadingWebView.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                    // Set visible on every progress callback, so the overlay stays up until the
                    // delayed hide after 100.
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (progress == 100) {
                        // The hide and the clearing of the message view run two seconds after
                        // progress 100. isPageLoading is reset at once, so a load that starts
                        // within those two seconds sets up its overlay and is then hidden by this
                        // pending runnable.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                loadingWebView.loadData("", "text/html", "UTF-8");
                            }
                        }, 2000);
                        isPageLoading = false;
                    }
                }
            });
        } else {
            noDataText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }


}
