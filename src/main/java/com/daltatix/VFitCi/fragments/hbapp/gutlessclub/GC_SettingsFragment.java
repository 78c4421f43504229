/*
 * Shows a web page inside the fragment and watches each URL the WebView reaches to decide when to
 * close the fragment. onViewCreated calls init, which configures the WebView, loads
 * Constant.GUTLESS_URL and installs a WebChromeClient. Its onProgressChanged compares the current
 * URL with two exit pages, sets GC_New_GutlessClubFragment.user_access and pops the back stack.
 * The same callback shows a progress dialog once per load, guarded by isLoading, and hides it two
 * seconds after progress reaches 100. With no network the WebView is hidden and nothing loads.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub;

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
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

public class GC_SettingsFragment extends Fragment {

    View rootView;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * True from the first progress callback of a load until progress reaches 100, so the dialog is
     * shown once per load.
     */
    boolean isLoading = false;
    TextView settingText;

    private void init() {
        settingText = rootView.findViewById(R.id.tv_setting_text);
        webView = rootView.findViewById(R.id.webview_data);
        progressDialog = new ProgressDialog(getActivity());


        if (Utils.isNetworkAvailable(getActivity())) {
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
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
            String loadUrl = Constant.GUTLESS_URL;
            Log.e("loadUrl ", "" + loadUrl);
            webView.loadUrl(loadUrl);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // This callback runs on every progress step, so each check below can fire
                    // several times during one page load.
                    Log.e("WebUrl===== ", "" + view.getUrl());

                    // view.getUrl() can return null early in a load. The surrounding catch absorbs
                    // the resulting exception, and the next check still runs.
                    try {
                        // Reaching this page sets user_access to "1", tears down the WebView and
                        // returns to the previous fragment.
                        if (view.getUrl().equals(Constant.BASE_URL + "/users/blank_page#_=_")) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            webView.stopLoading();
                            webView.destroy();
                            GC_New_GutlessClubFragment.user_access = "1";
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // Only for users whose Gutless_registered_user flag is "0": reaching the
                        // challenge's view page runs the same teardown as above.
                        if (Constant.Gutless_registered_user.equals("0")) {
                            if (view.getUrl().equals(Constant.DYNAMIC_CHALLENGES_URL + "/challenges/view/" + Constant.Gutless_challenge_name)) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                webView.stopLoading();
                                webView.destroy();
                                GC_New_GutlessClubFragment.user_access = "1";
                                getActivity().getSupportFragmentManager().popBackStack();

                                Intent intent = new Intent(getActivity(), GC_New_GutlessClubFragment.class);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (!isLoading) {
                        isLoading = true;

                        // Stores a loading message in a shared static field once per load, before
                        // any dialog is shown.
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());

                        String webUrl = view.getUrl();
                        // Survey fill pages load without the blocking dialog.
                        if (webUrl != null && webUrl.contains("/surveys/fill/")) {
                            //No dialog open
                        } else {
                            try {
                                progressDialog.setMessage("Please wait...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (NullPointerException e) {
                            }
                        }
                    }

                    // The dialog stays up for two seconds after the page finishes. isLoading is
                    // reset at once, so the next load can show the dialog again.
                    if (progress == 100) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        }, 2000);

                        isLoading = false;
                    }
                }
            });
        } else {
            // Offline, the page is hidden, so no load and no exit check happen.
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the class's simple name to Utils.firebaseAnalysis every time the fragment
        // resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
