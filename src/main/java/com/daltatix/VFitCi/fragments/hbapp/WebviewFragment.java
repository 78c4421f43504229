/*
 * Shows the web page at Constant.GUTLESS_URL in a WebView when the network is available, and shows
 * a no-data text otherwise. A WebChromeClient checks the current URL on every progress callback.
 * Reaching the blank-page URL sets the static isSyncDone flag, sets
 * GC_New_GutlessClubFragment.user_access to "1" and pops the back stack. For a user whose
 * registered flag is "0", reaching the challenge view URL also sets user_access and pops the back
 * stack. A progress dialog appears on the first callback of a load and is dismissed two seconds
 * after progress reaches 100. The pageLoading flag links these two steps.
 */
package com.daltatix.VFitCi.fragments.hbapp;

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

public class WebviewFragment extends Fragment {

    /**
     * Static, so it is shared by all instances. It is set to true here when the blank page is
     * reached and is never reset in this class.
     */
    public static boolean isSyncDone = false;
    WebView webView;
    TextView noDataView;
    ProgressDialog progressDialog;
    View rootView;
    /**
     * Makes sure the dialog is shown only once per load. It is set on the first progress callback
     * and cleared when progress reaches 100.
     */
    boolean pageLoading = false;

    public WebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Reads views from rootView, so it must run after onCreateView has inflated it, which is why
     * it is called from onViewCreated.
     */
    private void init() {
        noDataView = (TextView) rootView.findViewById(R.id.tv_no_data);
        webView = (WebView) rootView.findViewById(R.id.webview_fragment);
        progressDialog = new ProgressDialog(getActivity());

        if (Utils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.GONE);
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
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB

            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            String loadUrl = Constant.GUTLESS_URL;
            Log.e("loadUrl ", "" + loadUrl);
            webView.loadUrl(loadUrl);

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    Log.e("WebUrl===== ", "" + view.getUrl());

                    // getUrl() can return null early in a load. The resulting NullPointerException
                    // is swallowed by the surrounding catch.
                    try {
                        // An exact string match that includes the "#_=_" fragment, so the same
                        // page with any other suffix does not trigger it.
                        if (view.getUrl().equals(Constant.BASE_URL + "/users/blank_page#_=_")) {
                            try{ progressDialog.dismiss(); } catch (Exception e) {}
                            webView.stopLoading();
                            webView.destroy();
                            isSyncDone = true;
                            GC_New_GutlessClubFragment.user_access = "1";
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {}

                    try {
                        // The target is built as DYNAMIC_CHALLENGES_URL + "/challenges/view/" +
                        // the challenge name. For a name "abc", a page at that base followed by
                        // "/challenges/view/abc" matches.
                        if (Constant.Gutless_registered_user.equals("0") && view.getUrl().equals(Constant.DYNAMIC_CHALLENGES_URL + "/challenges/view/" + Constant.Gutless_challenge_name)) {
                            try{ progressDialog.dismiss(); } catch (Exception e) {}
                            webView.stopLoading();
                            webView.destroy();
                            GC_New_GutlessClubFragment.user_access = "1";
                            getActivity().getSupportFragmentManager().popBackStack();
                            Intent intent = new Intent(getActivity(),GC_New_GutlessClubFragment.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {}

                    // The first callback of a load picks a random loading message into the shared
                    // Constant field and then shows the dialog.
                    if (!pageLoading) {
                        pageLoading = true;
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());

                        try {
                            // Pages whose URL contains "/surveys/fill/" load without the blocking
                            // dialog.
                            if (!view.getUrl().contains("/surveys/fill/")) {
                                try {
                                    progressDialog.setMessage("Please wait...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } catch (NullPointerException e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (progress == 100) {
                        // A Handler created without arguments posts to the current thread's
                        // looper, so the dismiss runs on the UI thread 2000 ms later. pageLoading
                        // is cleared right away, so the next load shows the dialog again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        }, 2000);

                        pageLoading = false;
                    }
                }
            });
        } else {
            noDataView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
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
