/*
 * A ListView adapter that renders one AchievementModel per row. Each row shows the type as its
 * name plus four rule slots, and each slot has a title, a logo and a background layout. The same
 * icon URL is loaded into all four logos. Icons whose URL contains ".svg" go through a Glide SVG
 * pipeline and others go through Picasso, while an empty icon clears all four. A rule value of
 * "true" highlights its slot. Rows are recycled through a ViewHolder kept in the view's tag, so
 * every bind rewrites each text, image and background.
 */
package com.daltatix.VFitCi.fragments.hbapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.AchievementModel;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.InputStream;
import java.util.ArrayList;

public class AchievementAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context context;
    /**
     * Kept as the caller's list without copying. getCount, getItem and getItemId tolerate null,
     * and getView only receives positions below getCount.
     */
    ArrayList<AchievementModel> items;

    public AchievementAdapter(Context context, ArrayList<AchievementModel> overviewlist) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = overviewlist;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list or an index outside 0..getCount()-1.
        if (items != null && i >= 0 && i < getCount())
            return items.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is the type parsed as an integer. "12" gives 12, while a non-numeric type
        // such as "Steps" throws NumberFormatException, which is caught and gives 0.
        try {
            if (items != null && i >= 0 && i < getCount())
                return Integer.parseInt(items.get(i).getType());
            else
                return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vholder;
        // Inflates and looks up the thirteen views once per new row, then reuses them through the
        // tag when the list recycles the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.raw_achievement, parent, false);
            vholder = new ViewHolder();
            vholder.nameText = (TextView) convertView.findViewById(R.id.tv_goal_name);
            vholder.logo = (ImageView) convertView.findViewById(R.id.goal_iv_logo);
            vholder.logo1 = (ImageView) convertView.findViewById(R.id.goal_iv_logo1);
            vholder.logo2 = (ImageView) convertView.findViewById(R.id.goal_iv_logo2);
            vholder.logo3 = (ImageView) convertView.findViewById(R.id.goal_iv_logo3);
            vholder.title = (TextView) convertView.findViewById(R.id.goal_tv_title);
            vholder.title1 = (TextView) convertView.findViewById(R.id.goal_tv_title1);
            vholder.title2 = (TextView) convertView.findViewById(R.id.goal_tv_title2);
            vholder.title3 = (TextView) convertView.findViewById(R.id.goal_tv_title3);
            vholder.layout = (RelativeLayout) convertView.findViewById(R.id.goal_layout);
            vholder.layout1 = (RelativeLayout) convertView.findViewById(R.id.goal_layout1);
            vholder.layout2 = (RelativeLayout) convertView.findViewById(R.id.goal_layout2);
            vholder.layout3 = (RelativeLayout) convertView.findViewById(R.id.goal_layout3);

            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        AchievementModel achieve_Details=items.get(position);

        vholder.nameText.setText(achieve_Details.getType());

        // Empty text or the literal string "null" is shown as blank. The else branches also clear
        // text left over from a recycled row.
        if (!achieve_Details.getRule1text().equals("") && !achieve_Details.getRule1text().equals(null) && !achieve_Details.getRule1text().equals("null")) {
            vholder.title.setText(achieve_Details.getRule1text());
        } else {
            vholder.title.setText("");
        }
        if (!achieve_Details.getRule2text().equals("") && !achieve_Details.getRule2text().equals(null) && !achieve_Details.getRule2text().equals("null")) {
            vholder.title1.setText(achieve_Details.getRule2text());
        } else {
            vholder.title1.setText("");
        }
        if (!achieve_Details.getRule3text().equals("") && !achieve_Details.getRule3text().equals(null) && !achieve_Details.getRule3text().equals("null")) {
            vholder.title2.setText(achieve_Details.getRule3text());
        } else {
            vholder.title2.setText("");
        }
        if (!achieve_Details.getRule4text().equals("") && !achieve_Details.getRule4text().equals(null) && !achieve_Details.getRule4text().equals("null")) {
            vholder.title3.setText(achieve_Details.getRule4text());
        } else {
            vholder.title3.setText("");
        }

        // With an empty icon all four logos are cleared.
        if (!achieve_Details.getIcon().equals("") && !achieve_Details.getIcon().equals(null)) {

            // A ".svg" anywhere in the URL, not only at the end, selects the SVG pipeline.
            if (achieve_Details.getIcon().contains(".svg")) {
                GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;
                // Loads the Uri as an InputStream, decodes it to SVG and transcodes it to a
                // PictureDrawable. The cache decoder reads the SVG back from a disk-cache file
                // through the same SvgDecoder.
                requestBuilder = Glide.with(context)
                        .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                        .from(Uri.class)
                        .as(SVG.class)
                        .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                        .sourceEncoder(new StreamEncoder())
                        .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                        .decoder(new SvgDecoder())
                        .animate(android.R.anim.fade_in)
                        .listener(new SvgSoftwareLayerSetter<Uri>());
                Uri uri = Uri.parse((achieve_Details.getIcon()));
                // One builder serves all four targets, and each load(...).into(...) call starts a
                // separate request. SOURCE disk caching stores the downloaded data, so the later
                // three can be served from the cache.
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(vholder.logo);
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(vholder.logo1);
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(vholder.logo2);
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(vholder.logo3);
            } else {
                // Only spaces are encoded, for example "a b.png" becomes "a%20b.png". Other
                // characters pass through unchanged.
                Picasso.with(context).load(achieve_Details.getIcon().replace(" ", "%20")).into(vholder.logo);
                Picasso.with(context).load(achieve_Details.getIcon().replace(" ", "%20")).into(vholder.logo1);
                Picasso.with(context).load(achieve_Details.getIcon().replace(" ", "%20")).into(vholder.logo2);
                Picasso.with(context).load(achieve_Details.getIcon().replace(" ", "%20")).into(vholder.logo3);
            }
        } else {
            // Cancels pending requests from both libraries before clearing the images, so a
            // recycled row does not later receive the previous row's icon.
            clearLogo(vholder.logo);
            clearLogo(vholder.logo1);
            clearLogo(vholder.logo2);
            clearLogo(vholder.logo3);
        }

        // Only the exact lowercase string "true" highlights a slot; any other value, including
        // "TRUE", gives a white background.
        if (achieve_Details.getRule1().equals("true")) {
            vholder.layout.setBackgroundColor(Color.parseColor("#c8d83a"));
        } else {
            vholder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (achieve_Details.getRule2().equals("true")) {
            vholder.layout1.setBackgroundColor(Color.parseColor("#c8d83a"));
        } else {
            vholder.layout1.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (achieve_Details.getRule3().equals("true")) {
            vholder.layout2.setBackgroundColor(Color.parseColor("#c8d83a"));
        } else {
            vholder.layout2.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (achieve_Details.getRule4().equals("true")) {
            vholder.layout3.setBackgroundColor(Color.parseColor("#c8d83a"));
        } else {
            vholder.layout3.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    /**
     * Cancelling the Picasso request and clearing the Glide target come before nulling the
     * drawable, so neither library can set an image after the clear.
     */
    private void clearLogo(ImageView logo) {
        Picasso.with(context).cancelRequest(logo);
        Glide.clear(logo);
        logo.setImageDrawable(null);
    }

    /**
     * Slots map by suffix: no suffix holds rule 1, suffix 1 holds rule 2, suffix 2 holds rule 3
     * and suffix 3 holds rule 4.
     */
    public class ViewHolder {
        TextView nameText;
        ImageView logo;
        ImageView logo1;
        ImageView logo2;
        ImageView logo3;
        TextView title;
        TextView title1;
        TextView title2;
        TextView title3;
        RelativeLayout layout;
        RelativeLayout layout1;
        RelativeLayout layout2;
        RelativeLayout layout3;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
