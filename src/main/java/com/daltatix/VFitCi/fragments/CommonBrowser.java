/*
 * Shows a web page in a WebView, taking its address from the fragment's "url" argument, with a
 * loading overlay driven by page progress. onCreateView inflates the layout, reads the argument,
 * looks up the two views and then configures and loads the page, in that order. The lookups need
 * the inflated root, and the loading step needs the looked-up views. When no network is available
 * the WebView is hidden and nothing is loaded.
 */
package com.daltatix.VFitCi.fragments;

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
import android.widget.LinearLayout;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

public class CommonBrowser extends Fragment {
    View rootView;
    String url = "";
    WebView webView;
    LinearLayout loadingLayout;
    /**
     * Set on the first progress callback of a load and cleared when progress reaches 100, so the
     * overlay and its 10-second hide are triggered once per load rather than on every progress
     * update.
     */
    boolean progressShown = false;

    /*Display url*/
    public void displayUrl() {
        // Any exception, including a null view when getIds has not run first, is caught and
        // printed, and the screen is left as it was.
        try {
            if (Utils.isNetworkAvailable(getActivity())) {
                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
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
                Log.e("url ", "" + url);
                webView.loadUrl(url);
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (progressShown == false) {
                            progressShown = true;
                            loadingLayout.setVisibility(View.VISIBLE);
                            try {
                                // Fallback hide: if progress never reaches 100, the overlay still
                                // disappears 10 seconds after it was shown.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }, 10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // On completion the overlay is hidden 2 seconds later and the flag is
                        // reset, so the next page load, for example a followed link, shows the
                        // overlay again.
                        if (newProgress == 100) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 2000);
                            progressShown = false;
                        }
                    }
                });
            } else {
                // Offline, only the WebView is hidden; the overlay's visibility is left unchanged
                // and no load is attempted.
                webView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get id's*/
    public void getIds() {
        try {
            webView = rootView.findViewById(R.id.common_browser);
            loadingLayout = rootView.findViewById(R.id.loading_parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_browser, container, false);
        // Without arguments url stays the empty string; with arguments but no "url" key,
        // Bundle.getString returns null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            Log.e("Data", "=>" + url);
        }
        getIds();
        displayUrl();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view under this class name each time the fragment resumes.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }
}
