/*
 * Fills one article screen entirely from its argument Bundle. Title and date are shown as text,
 * the favourite mark appears only for "1", an optional header image is loaded through Picasso, and
 * the HTML content goes into a WebView. Back pops the activity's back stack, returning to whatever
 * screen added this one.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthmatters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

/**
 * One health-matters article, from the String arguments title, image, content (HTML), id,
 * is_favourite ("1" = favourite) and created that the article list passes. There is no endpoint
 * to change the favourite, so the mark is shown only.
 */
public class HealthMatter_Article_details extends Fragment {

    View rootView;

    public HealthMatter_Article_details() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_healthmatter_article_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Missing arguments are treated as an empty Bundle, so every field falls back to its
        // default.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) rootView.findViewById(R.id.tv_article_title)).setText(bundle.getString("title", ""));
        ((TextView) rootView.findViewById(R.id.tv_article_created)).setText(bundle.getString("created", ""));
        // Any value other than "1", including a missing key, hides the mark.
        rootView.findViewById(R.id.tv_article_favourite).setVisibility("1".equals(bundle.getString("is_favourite")) ? View.VISIBLE : View.GONE);
        ImageView articleImage = (ImageView) rootView.findViewById(R.id.iv_article_image);
        String image = bundle.getString("image", "");
        // An empty or "null" image hides the ImageView instead of leaving a blank gap. A failed
        // download shows default_article.
        if (!image.equals("") && !image.equals("null")) {
            Picasso.with(getActivity()).load(image.replace(" ", "%20")).error(R.drawable.default_article).into(articleImage);
        } else {
            articleImage.setVisibility(View.GONE);
        }
        ((WebView) rootView.findViewById(R.id.webview_article_content)).loadDataWithBaseURL(null, bundle.getString("content", ""), "text/html", "UTF-8", null);
        rootView.findViewById(R.id.tv_article_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops from the activity's manager, the same stack the article was added to by the
                // list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }
}
