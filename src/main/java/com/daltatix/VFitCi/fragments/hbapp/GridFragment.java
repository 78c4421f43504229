/*
 * Shows an array of GridItems as image tiles in a GridView, and opens a survey or an article
 * screen when a tile is clicked. onActivityCreated picks the column count, records the single-item
 * case in the static isOne and attaches a GridAdapter. It uses one column for a single item or
 * when the PREF_COLUMN preference is "1", and two otherwise. Creating the adapter also calls
 * delete() on a new QuestionAswerDatabase and clears Constant.selectData and
 * Constant.ComputedData. Each tile image loads with Picasso, or with Glide for GIFs. A click
 * stores the item id in Constant.Selected_ID, requests storage permissions if needed, and replaces
 * home_container with the next fragment.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.CommonWeb;
import com.daltatix.VFitCi.fragments.hbapp.db.QuestionAswerDatabase;
import com.daltatix.VFitCi.fragments.hbapp.db.SubQuestionDataBase;
import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.fragments.hbapp.model.GridItems;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.util.Random;

/**
 * The warning is suppressed because items and activity arrive through a constructor. If the system
 * re-creates the fragment through the empty constructor, items is empty and activity is null.
 */
@SuppressLint("ValidFragment")
public class GridFragment extends Fragment {
    View rootView;
    GridView gridView;
    /**
     * Static, so every instance shares it and it holds the value from the grid set up most
     * recently.
     */
    public static boolean isOne;
    /**
     * Defaults to an empty array, so items.length can be read when the empty constructor was used.
     */
    GridItems[] items = new GridItems[0];
    GridAdapter adapter;
    Random random;
    Activity activity;

    public GridFragment(){

    }
    public GridFragment(GridItems[] items, Activity activity){
        this.items=items;
        this.activity=activity;

    }
    /**
     * Returns a fragment with no items and no activity. Since activity stays null, no adapter is
     * attached.
     */
    public static GridFragment getInstance(){
        GridFragment fragment=new GridFragment();
        return  fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        random=new Random();
        gridView=(GridView)rootView.findViewById(R.id.gridView);
        Log.e("gridItems ",""+items.length);
        // A single item always takes the full width, whatever the column preference says.
        if(items.length==1){
            gridView.setNumColumns(1);
            isOne=true;
        }else{
            if (Pref.getValue(activity,Constant.PREF_COLUMN,"").equals("1")){
                gridView.setNumColumns(1);
                // One-column mode removes the vertical gap, while two-column mode keeps the
                // layout's spacing.
                gridView.setVerticalSpacing(0);
            }else{
                gridView.setNumColumns(2);
            }
            isOne=false;
        }
        // Without an activity no adapter is created and the grid shows nothing.
        if(activity!=null) {
            adapter = new GridAdapter(activity,items);
            if (gridView != null)
                gridView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.raw_gridview,container,false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    /**
     * Binds each GridItems entry to a raw_grid_item view and reuses views through ViewHolder tags.
     */
    public class GridAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private GridItems[] items;
        public class ViewHolder {
            public ImageView imageView,grid_item_image_single;
            public RelativeLayout main_layout;
        }
        QuestionAswerDatabase questionAnswerDatabase;
        SurveyDataBase surveyDatabase;
        SubQuestionDataBase subQuestionDatabase;
        Context context;
        /**
         * Built once per onActivityCreated. Each time the grid is set up, delete() runs and the
         * two shared lists are emptied before any tile is drawn.
         */
        public GridAdapter(Activity activity, GridItems[] items) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context=activity;
            this.items=items;
            questionAnswerDatabase=new QuestionAswerDatabase(activity);
            questionAnswerDatabase.delete();
            Constant.selectData.clear();
            Constant.ComputedData.clear();
            surveyDatabase=new SurveyDataBase(activity);
            subQuestionDatabase=new SubQuestionDataBase(activity);
        }

        @Override
        public int getCount() {
            // A null array counts as empty.
            if(items!=null)
                return items.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if(items!=null && position>=0 && position<getCount())
                return items[position];
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The id must be a numeric string: "42" gives 42, and a non-numeric id throws
            // NumberFormatException. Positions out of range give 0.
            if(items!=null && position>=0&& position<getCount())
                return Integer.parseInt(items[position].getSurveyarticle_id());
            else
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // The image view id is chosen from the column preference at inflation time and cached
            // in the holder. A recycled view therefore keeps the choice made when it was first
            // inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.raw_grid_item, parent, false);
                holder = new ViewHolder();
                int item_id;
                if(Pref.getValue(GridFragment.this.activity,Constant.PREF_COLUMN,"").equals("1")) {
                    item_id = R.id.grid_item_image_full;
                }else{
                    item_id = R.id.grid_item_image;
                }
                holder.imageView = (ImageView) convertView.findViewById(item_id);
                holder.grid_item_image_single = (ImageView) convertView.findViewById(R.id.grid_item_image_single);
                holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GridItems item = items[position];

            // Single-item mode shows the dedicated single image view and hides the normal one. The
            // other branch does the reverse, which matters because a recycled view may have had
            // either one visible.
            if(GridFragment.this.items.length==1){
                holder.grid_item_image_single.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // Only a non-empty name is loaded. Spaces become %20 first, so "my pic.jpg"
                // becomes "my%20pic.jpg". A name containing ".gif" anywhere goes to Glide as an
                // animated GIF, and any other name goes to Picasso.
                if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
                    if (item.getIs_suevey().equals("1")) {
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.default_survey).into(holder.grid_item_image_single);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ","%20")).asGif().placeholder(R.drawable.default_survey).into(holder.grid_item_image_single);
                        }
                    } else if (item.getIs_suevey().equals("0")) {
                        // The article default is set at once, before the load starts. Surveys get
                        // their default only through the error or placeholder drawable.
                        holder.grid_item_image_single.setImageResource(R.drawable.default_article);
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.default_article).into(holder.grid_item_image_single);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ", "%20")).asGif().placeholder(R.drawable.default_article).into(holder.grid_item_image_single);
                        }
                    }else{
                        // A flag other than "1" or "0" loads with no fallback image.
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ", "%20")).into(holder.grid_item_image_single);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ","%20")).asGif().into(holder.grid_item_image_single);
                        }
                    }
                }else{
                    // With an empty name and a flag other than "1" or "0", nothing is set, so a
                    // recycled view keeps its previous image.
                    if(item.getIs_suevey().equals("1")){
                        holder.grid_item_image_single.setImageDrawable(context.getResources().getDrawable(R.drawable.default_survey));
                    }else if(item.getIs_suevey().equals("0")){
                        holder.grid_item_image_single.setImageDrawable(context.getResources().getDrawable(R.drawable.default_article));
                    }
                }
            }else{
                // Same choices as the single-item branch, but targeting holder.imageView.
                holder.grid_item_image_single.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                if (!item.getImage_name().equals("") && !item.getImage_name().equals(null)) {
                    if (item.getIs_suevey().equals("1")) {
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.default_survey).into(holder.imageView);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ","%20")).asGif().placeholder(R.drawable.default_survey).into(holder.imageView);
                        }
                    } else if (item.getIs_suevey().equals("0")) {
                        holder.imageView.setImageResource(R.drawable.default_article);
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ", "%20")).error(R.drawable.default_article).into(holder.imageView);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ","%20")).asGif().placeholder(R.drawable.default_article).into(holder.imageView);
                        }
                    }else{
                        if (!item.getImage_name().contains(".gif")) {
                            Picasso.with(GridFragment.this.getActivity()).load(item.getImage_name().replace(" ","%20")).into(holder.imageView);
                        } else {
                            Glide.with(context).load(item.getImage_name().replace(" ","%20")).asGif().into(holder.imageView);
                        }
                    }
                }else{
                    if(item.getIs_suevey().equals("1")){
                        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_survey));
                    }else if(item.getIs_suevey().equals("0")){
                        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_article));
                    }
                }
            }

            // Returning false leaves the touch unconsumed, so the click listener below still gets
            // the tap.
            holder.main_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item whose id is "0" does nothing when clicked.
                    if(!item.getSurveyarticle_id().equals("0")) {
                        // Stored before the permission check, so it is set even when the click
                        // ends in a permission request.
                        Constant.Selected_ID = item.getSurveyarticle_id();


                        // The request is made only when neither storage permission is granted. If
                        // either one is granted, navigation goes ahead. When the request is made,
                        // this click does not navigate, and the user has to tap again after
                        // granting.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Code 6645 identifies this request in the hosting activity's
                            // permission result callback.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    6645);

                        } else {

                            if (item.getIs_suevey().equals("1")) {
                                // Reset before the survey screen is opened.
                                Constant.Survey_From_Where = "";
                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                // replace together with addToBackStack lets the back button return
                                // to this grid. "Survey" and "Article" name the back stack
                                // entries.
                                ft.replace(R.id.home_container, new New_Survey_Question_Fragment());
                                ft.addToBackStack("Survey");
                                ft.commit();
                            } else if (item.getIs_suevey().equals("0")) {
                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.home_container, new CommonWeb());
                                ft.addToBackStack("Article");
                                ft.commit();
                            } else {
                                // Any other flag value leaves the screen unchanged.
                                return;
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
