/*
 * Shows the metrics of the health-summary category chosen earlier as a grid, reading the category
 * name and metric list from static fields of HealthSummaryLandingPageFragment. onCreateView
 * inflates the layout, and onViewCreated then calls init, which fills the title and either the
 * grid or an empty-state text. The adapter binds each metric's name and icon, loading SVG icons
 * through Glide and others through Picasso. A tap copies the metric's id, name, background name
 * and a bitmap of its icon into static fields of Constant, then swaps the details fragment into
 * home_container.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthsummary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.daltatix.VFitCi.fragments.hbapp.model.HealthSummaryCatMerticsModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.InputStream;
import java.util.ArrayList;

public class HealthSummaryCategoryMetricsFragment extends Fragment {
    /**
     * Inflated layout; init finds every view through it, so it must be set by onCreateView before
     * init runs.
     */
    View rootView;
    GridView metricsGrid;
    TextView emptyText,titleText;

    //------------------------------------------ init -----------------------------------------------
    private void init()
    {
        emptyText=(TextView)rootView.findViewById(R.id.tv_no_data);
        metricsGrid=(GridView)rootView.findViewById(R.id.gridview_of_metrics);
        titleText=(TextView)rootView.findViewById(R.id.tv_title);
        // String concatenation turns a null category name into the text "null" instead of
        // throwing.
        titleText.setText(""+HealthSummaryLandingPageFragment.CategoryName);

        // Only the count matters here: an empty list hides the grid and shows tv_no_data, while
        // one or more metrics do the reverse.
        if(HealthSummaryLandingPageFragment.CategoryMetrics.size()>0)
        {
            metricsGrid.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter keeps the same static list object, not a copy, so later edits to that
            // list appear after notifyDataSetChanged.
            MetricsAdapter adapter=new MetricsAdapter(getActivity(),HealthSummaryLandingPageFragment.CategoryMetrics);
            metricsGrid.setAdapter(adapter);
        }else
        {
            emptyText.setVisibility(View.VISIBLE);
            metricsGrid.setVisibility(View.GONE);
        }
    }

    //----------------------- onCreateView --------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_healthsummary_category_metrics, container, false);
        return rootView;
    }
    //----------------------- onViewCreated -------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here because the views looked up in init exist only once onCreateView has returned
        // rootView.
        init();
    }
    //----------------------- Adapter -------------------------------------------------------------
    public class MetricsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        ArrayList<HealthSummaryCatMerticsModel>metrics;

        public MetricsAdapter(Context context,ArrayList<HealthSummaryCatMerticsModel>_metrics) {
            mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.context=context;
            this.metrics=_metrics;
        }
        public int getCount() {
            // A null list counts as zero items, so the grid draws nothing.
            if(metrics!=null)
                return metrics.size();
            else
                return 0;
        }
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing IndexOutOfBoundsException.
            if(metrics!=null&&position>=0&&position<getCount())
                return metrics.get(position);
            else
                return null;
        }

        /**
         * The string id is parsed to a number, so "12" gives 12, while "abc" or "3000000000"
         * (beyond int range) throw NumberFormatException and give 0.
         */
        public long getItemId(int position) {
            try {
                if (metrics != null && position >= 0 && position < getCount())
                    return Integer.parseInt(metrics.get(position).getId());
                else
                    return 0;
            }catch (Exception e)
            {
                return 0;
            }
        }

        public class ViewHolder {
            ImageView icon;
            TextView nameText;
            RelativeLayout itemLayout;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated once and its views are kept in the tag, so recycled rows skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.raw_healthsummary_category, parent, false);
                holder=new ViewHolder();
                holder.icon=(ImageView)convertView.findViewById(R.id.category_image);
                holder.nameText=(TextView)convertView.findViewById(R.id.category_text);
                holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.category_layout);
                convertView.setTag(holder);
            } else {

                holder=(ViewHolder)convertView.getTag();
            }
            // Final copy so the click listener below can reach this row's icon.
            final ViewHolder clickedHolder=holder;
            // Any exception while setting the name is swallowed, leaving the row's previous text.
            try{holder.nameText.setText(metrics.get(position).getName());} catch (Exception e){}
            // Icons that are empty or the literal text "null" are not loaded.
            if((!metrics.get(position).getIcon().equals(""))&&(!metrics.get(position).getIcon().equals("null"))&&(!metrics.get(position).getIcon().equals(null)))
            {
                // Spaces become %20 before the test, and the test uses contains, so a URL like
                // "a.svg?v=1" also takes the SVG path.
                if((metrics.get(position).getIcon().replace(" ", "%20")).contains(".svg"))
                {
                    // Glide reads the Uri as a stream, decodes it to SVG and transcodes it to a
                    // PictureDrawable, since SVG is not a bitmap format it decodes on its own.
                    GenericRequestBuilder requestBuilder=Glide.with(getActivity()) .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class).from(Uri.class).as(SVG.class).transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());
                    Uri _uri=Uri.parse((metrics.get(position).getIcon().replace(" ", "%20")));
                    // SOURCE caches the downloaded SVG data on disk, which cacheDecoder decodes
                    // again on later loads.
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(_uri)
                            .placeholder(R.drawable.no_img).into(holder.icon);
                    // SRC_IN keeps the icon's alpha but paints its pixels green.
                    holder.icon.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                }else
                {
                    // Non-SVG icons go through Picasso with the same no_img placeholder shown
                    // while loading.
                    Picasso.with(getActivity()).load((metrics.get(position).getIcon().replace(" ", "%20"))).placeholder(R.drawable.no_img).into(holder.icon);
                }
            }
            // The listener is set again on every bind, so a recycled row always opens the metric
            // at its current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These static fields carry the selection to
                    // HealthSummary_Matric_Details_Fragment.
                    Constant.SELECT_SUMMARY_METRICID= metrics.get(position).getId();
                    Constant.HEALTH_SUMMARY_METRIC_Text= metrics.get(position).getName();
                    Constant.HEALTH_SUMMARY_METRIC_BACKGROUND_NAME= metrics.get(position).getImage_name();
                    // Snapshot the rendered icon so the details screen can show it
                    Constant.HEALTH_SUMMARY_METRIC_Image= Bitmap.createBitmap(clickedHolder.icon.getLayoutParams().width, clickedHolder.icon.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                    // The bitmap takes its size from the layout params, so a non-positive width or
                    // height, such as MATCH_PARENT (-1), makes createBitmap throw
                    // IllegalArgumentException.
                    Canvas canvas = new Canvas(Constant.HEALTH_SUMMARY_METRIC_Image);
                    // Relayout with the current bounds and then draw copies whatever drawable the
                    // icon holds, placeholder included, into the bitmap.
                    clickedHolder.icon.layout(clickedHolder.icon.getLeft(), clickedHolder.icon.getTop(), clickedHolder.icon.getRight(), clickedHolder.icon.getBottom());
                    clickedHolder.icon.draw(canvas);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replace the contents of the container with the new fragment
                    ft.replace(R.id.home_container, new HealthSummary_Matric_Details_Fragment());
                    // Complete the changes added above
                    ft.addToBackStack("MatricsDetails");
                    // The replace is committed asynchronously, and back returns to this grid.
                    ft.commit();
                }
            });
            return convertView;
        }
        /**
         * Only calls super, so behaviour is that of BaseAdapter.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs this screen under its simple class name each time it resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());

    }
}
