/*
 * A ViewPager adapter that shows one drawable resource per page. instantiateItem inflates a page,
 * sets the image and adds it to the container. The page view itself is the key that
 * isViewFromObject matches and destroyItem removes. No pager state is saved or restored.
 */
package com.daltatix.VFitCi.fragments.hbapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltatix.VFitCi.R;

import java.util.ArrayList;

public class SlidingImage_Adapter_Offer extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> IMAGES;
    private LayoutInflater inflater;

    public SlidingImage_Adapter_Offer(Context context, ArrayList<Integer> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        // An exception here is swallowed and leaves the inflater null.
        try {
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.raw_slide_image_item_offer, view, false);

        assert imageLayout != null;
        final ImageView imageView = (ImageView) imageLayout
                .findViewById(R.id.image);

        imageView.setImageResource(IMAGES.get(position));

        // Adding at index 0 is fine, because pages are matched by object rather than by their
        // position among the children.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null means the pager keeps no adapter state, and restoreState above does nothing
     * with one.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
