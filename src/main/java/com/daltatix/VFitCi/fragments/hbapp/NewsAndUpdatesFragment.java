/*
 * Shows the news and updates page in a WebView, or the no-data text when offline. The page is
 * reached through a login URL built from the stored email. A custom WebViewClient keeps all
 * navigation inside the WebView and picks a loading indicator per page. Tag and /string: links get
 * a blocking progress dialog; every other page gets an overlay with a randomly chosen HTML
 * message. onPageFinished hides the overlay and dismisses the dialog, so every page start is
 * matched by a finish that clears its indicator.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.HealthMattersDatabase;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class NewsAndUpdatesFragment extends Fragment {

    TextView noDataText;
    HealthMattersDatabase database;
    WebView webView, loadingWebView;
    RelativeLayout loadingLayout;
    ProgressDialog progressDialog;
    View view;
    boolean isPageLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_updates, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = view.findViewById(R.id.healthmatters_webview);
        noDataText = view.findViewById(R.id.tv_nodata);
        database = new HealthMattersDatabase(getActivity());
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingWebView = view.findViewById(R.id.tv_loading);

        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String url = Constant.BASE_URL + "/users/login?ul2=true&email=" + Uri.encode(Pref.getValue(getActivity(), Constant.PREF_EMAIL, ""), "@") + "&force_login=app&page_link=news_update";
            Log.e("loadUrl ",""+url);
            webView.loadUrl(url);
            // This client replaces the one set a few lines up. Returning false from
            // shouldOverrideUrlLoading lets every link load in this WebView instead of being
            // handed to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Pages whose URL contains either marker get a non-cancelable dialog that
                    // blocks input until onPageFinished dismisses it. All other pages get the
                    // lighter overlay.
                    if (url.contains("news/index/tag_id") || url.contains("/string:")) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();
                    }
                    else {
                        // A new random message is picked on every non-tag page start, so each
                        // navigation can show a different one.
                        Constant.SELECTED_LOADING_TEXT = Utils.randomMessageForWebview(getActivity());
                        try {
                            loadingWebView.getSettings().setJavaScriptEnabled(true);
                            loadingWebView.setBackgroundColor(0x00000000);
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
                        // Shows the overlay again even if the empty-message branch just hid it.
                        // The overlay therefore always appears for these pages, with or without
                        // the message view.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    Log.e("Link ",url.toString());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The overlay is hidden on every finish, tag page or not, so a page started
                    // with the dialog also clears any leftover overlay.
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        // progressDialog stays null until the first tag or /string: page starts.
                        // Until then this call throws into the empty catch, so ordinary pages
                        // finish with no effect here.
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            noDataText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }
}
