/*
 * Runs the same WebView flow as HydraWalk_setting_Fragment, but as an activity. onCreate sets the
 * fragment_webview layout, then init either loads Constant.GUTLESS_URL with a progress-watching
 * WebChromeClient or, without a network, shows the no-data text. Reaching the blank-page URL
 * finishes the activity after setting isSyncDone and GC_New_GutlessClubFragment.user_access. The
 * challenge URL for an unregistered user instead starts an Intent for GC_New_GutlessClubFragment
 * and leaves this activity open.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

public class WebUnresister extends AppCompatActivity {

    /**
     * Static flag set to true when the blank-page URL is reached. It is separate from the
     * fragment's field of the same name.
     */
    public static boolean isSyncDone;
    TextView noDataText;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Set on the first progress callback of a load and cleared at 100, so the dialog shows once
     * per load.
     */
    boolean loadingInProgress = false;

    private void init() {
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        webView = (WebView) findViewById(R.id.webview_fragment1);
        progressDialog = new ProgressDialog(this);
        if (Utils.isNetworkAvailable(this)) {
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
                    try {
                        // Requires an exact match on the blank-page URL, fragment included. A null
                        // URL throws and is swallowed, which skips this check.
                        if (view.getUrl().equals(Constant.BASE_URL + "/users/blank_page#_=_")) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            webView.stopLoading();
                            webView.destroy();
                            isSyncDone = true;
                            GC_New_GutlessClubFragment.user_access="1";
                            // Closes this activity rather than popping a fragment, returning
                            // control to whatever started it.
                            finish();
                        }
                    } catch (Exception e) {

                    }
                    try {
                        // Applies only when Constant.Gutless_registered_user is "0". Unlike the
                        // first case, it sets user_access but not isSyncDone, and it starts the
                        // Intent without finishing.
                        if (Constant.Gutless_registered_user.equals("0") && view.getUrl().equals(Constant.DYNAMIC_CHALLENGES_URL + "/challenges/view/" + Constant.Gutless_challenge_name)) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            webView.stopLoading();
                            webView.destroy();
                            GC_New_GutlessClubFragment.user_access="1";
                            Intent intent = new Intent(WebUnresister.this, GC_New_GutlessClubFragment.class);
                            startActivity(intent);

                        }
                    } catch (Exception e) {

                    }
                    if (!loadingInProgress) {
                        loadingInProgress = true;
                        try {
                            // A null URL makes contains throw, and the outer try swallows it. No
                            // dialog is shown, but the flag stays set until progress reaches 100.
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
                    if (newProgress == 100) {
                        // The dismiss runs 2000 ms later on a Handler for the callback thread,
                        // while the flag resets at once. For example, callbacks of 10, 60 and 100
                        // for one page show the dialog once, and the next page can show it again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this, this.getClass().getSimpleName());
    }
}
