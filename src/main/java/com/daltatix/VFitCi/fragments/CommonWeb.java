/*
 * Shows an HTML string from the fragment arguments in a WebView, under a header bar that works in
 * one of two modes. In thanks mode the header shows a fixed thank-you text on a coloured
 * background and the back button is hidden. In the other mode it shows the passed title and a back
 * button that pops the back stack. onCreateView reads the arguments before calling getIds, because
 * getIds both finds the views and applies the mode and content read there.
 */
package com.daltatix.VFitCi.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

public class CommonWeb extends Fragment implements View.OnClickListener {
    View rootView;
    String data = "";
    WebView webView;
    ConstraintLayout parentLayout;
    AppCompatImageView backButton;
    AppCompatTextView thanksText;
    String title = "";
    /**
     * Stays true only when there are no arguments; Bundle.getBoolean returns false for a missing
     * "display" key, so any arguments without it select title mode.
     */
    boolean displayThanks = true;

    /*Get Id's*/
    public void getIds() {
        try {
            parentLayout = rootView.findViewById(R.id.parent_commonweb);
            webView = rootView.findViewById(R.id.common_web);
            thanksText = rootView.findViewById(R.id.tv_thanks);
            backButton = rootView.findViewById(R.id.back_commonweb);
            //thanks for completing text
            if (displayThanks) {
                thanksText.setTextColor(Color.parseColor("#14355E"));
                thanksText.setBackgroundColor(Color.parseColor("#BBD228"));
                thanksText.setText(getResources().getString(R.string.thank_you_for_completing));
                backButton.setVisibility(View.GONE);
                parentLayout.setBackgroundColor(Color.parseColor("#BBD228"));
            } else {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                thanksText.setTextColor(Color.parseColor("#ffffff"));
                thanksText.setBackgroundColor(Color.parseColor("#11B5EA"));
                thanksText.setText(title);
                thanksText.setTextSize(17);
                // Header padding above and below comes from a dimension resource in pixels,
                // truncated to int.
                int value = (int) (getResources().getDimension(R.dimen._9sdp));
                thanksText.setPadding(0, value, 0, value);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
            }
            thanksText.setVisibility(View.VISIBLE);
            //data
            if (data.equals("[]")) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
                // The default font size is a dimension resource converted to pixels and truncated,
                // for example 10.5 becomes 10.
                int value = (int) (getResources().getDimension(R.dimen._7sdp));
                Log.e("FOntSize", "" + value);
                webView.getSettings().setDefaultFontSize(value);
                webView.getSettings().setJavaScriptEnabled(true);
                // A null base URL loads the string itself as an HTML document encoded as UTF-8.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs after each page finish to give the body a 20% bottom margin. It
                        // needs JavaScript enabled above. The trailing void 0 keeps the
                        // javascript: URL from replacing the page with its result.
                        webView.loadUrl("javascript:document.body.style.marginBottom=\"20%\"; void 0");
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_web, container, false);
        if (getArguments() != null) {
            data = getArguments().getString("data");
            displayThanks = getArguments().getBoolean("display");
            Log.e("Data", "=>" + data);
            if (!displayThanks) {
                title = getArguments().getString("title");
            }
        }
        getIds();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back_commonweb:
                    // Pops the top entry of the activity's support back stack, returning to the
                    // previous screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }
}
