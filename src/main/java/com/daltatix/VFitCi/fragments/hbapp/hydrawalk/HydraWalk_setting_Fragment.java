/*
 * Loads the page at Constant.GUTLESS_URL in a WebView and leaves the screen once the page
 * navigates to one of two finishing URLs. init runs from onViewCreated, after onCreateView has
 * stored the inflated layout in rootView. With a network, init configures and loads the WebView;
 * without one, it shows the no-data text instead. A WebChromeClient checks every progress callback
 * against the finishing URLs, shows a blocking progress dialog at the start of each load, and
 * dismisses it two seconds after progress reaches 100.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

public class HydraWalk_setting_Fragment extends Fragment {
    /**
     * Static, so the true value set on reaching the blank-page URL can be read without an
     * instance; nothing in this class sets it back to false.
     */
    public static boolean isSyncDone;
    View rootView;
    TextView noDataText;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * True from the first progress callback of a load until a callback reports 100, so the dialog
     * is shown once per load rather than on every callback.
     */
    boolean loadingInProgress = false;

    private void init() {
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        webView = (WebView) rootView.findViewById(R.id.webview_fragment);
        progressDialog = new ProgressDialog(getActivity());
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath("");
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            String url = Constant.GUTLESS_URL;
            Log.e("loadUrl ", "" + url);
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.e("WebUrl===== ", "" + view.getUrl());
                    // The current URL must match the blank page exactly, including its fragment. A
                    // null URL throws inside this try and is swallowed, so the check is simply
                    // skipped for that callback.
                    try {
                        if (view.getUrl().equals(Constant.BASE_URL + "/users/blank_page#_=_")) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            // The WebView is stopped and destroyed before the flags are set and
                            // this fragment is popped off the hosting activity's back stack.
                            webView.stopLoading();
                            webView.destroy();
                            isSyncDone = true;
                            GC_New_GutlessClubFragment.user_access="1";
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {

                    }
                    try {
                        // Second finishing case, only when Constant.Gutless_registered_user is
                        // "0": reaching the view page of Constant.Gutless_challenge_name sets
                        // user_access, pops this fragment and starts an Intent for
                        // GC_New_GutlessClubFragment. isSyncDone is left unchanged here.
                        if (Constant.Gutless_registered_user.equals("0") && view.getUrl().equals(Constant.DYNAMIC_CHALLENGES_URL + "/challenges/view/" + Constant.Gutless_challenge_name)) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            webView.stopLoading();
                            webView.destroy();
                            GC_New_GutlessClubFragment.user_access="1";
                            getActivity().getSupportFragmentManager().popBackStack();
                            Intent intent = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                            startActivity(intent);

                        }
                    } catch (Exception e) {

                    }
                    // Example: callbacks of 10, 40 and 100 for one page show the dialog at 10,
                    // skip it at 40, and at 100 clear the flag so that the next page's first
                    // callback shows it again. A URL containing "/surveys/fill/", or a null URL,
                    // gets no dialog, although the flag is still set.
                    if (!loadingInProgress) {
                        loadingInProgress = true;
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                        if (view.getUrl() != null && !view.getUrl().contains("/surveys/fill/")) {
                            try {
                                progressDialog.setMessage("Please wait...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (NullPointerException e) {

                            }
                        }

                    }
                    if (newProgress == 100) {
                        // The dismiss runs 2000 ms later on a Handler for the calling thread,
                        // while the flag resets at once. A new load that starts within those two
                        // seconds shows the same dialog, which the pending dismiss then closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        }, 2000);
                        loadingInProgress = false;
                    }
                }
            });
        } else {
            noDataText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hw_setting, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }
}
