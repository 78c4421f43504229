/*
 * A RecyclerView adapter that shows each CommentModel's name, creation date, comment text and
 * profile picture. Picasso loads the picture scaled to the view. On success the bitmap is redrawn
 * as a circle, and on a load error or an exception the pro_icon drawable is shown instead.
 */
package com.daltatix.VFitCi.fragments.hbapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.CommentModel;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter <CommentAdapter.MyViewHolder>{

    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list are what the adapter shows.
     */
    ArrayList<CommentModel> comments = new ArrayList<>();
    Context context;

    public CommentAdapter(ArrayList<CommentModel> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_name, txt_date, txt_comment;
        public ImageView iv_user_profile;

        public MyViewHolder(View view) {
            super(view);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            iv_user_profile = (ImageView) view.findViewById(R.id.iv_user_profile);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            txt_comment = (TextView) view.findViewById(R.id.txt_comment);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CommentModel commentModel = comments.get(position);
        holder.txt_name.setText(commentModel.getName());
        holder.txt_date.setText(commentModel.getCreated());
        holder.txt_comment.setText(commentModel.getComments());
        try {
            Picasso.with(context)
                    .load(commentModel.getImage().replace(" ", "%20"))
                    .fit()
                    .into(holder.iv_user_profile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Picasso has already placed a bitmap drawable in the view, so its
                            // bitmap is taken and wrapped in a circular RoundedBitmapDrawable.
                            Bitmap imageBitmap = ((BitmapDrawable) holder.iv_user_profile.getDrawable()).getBitmap();
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                            imageDrawable.setCircular(true);
                            holder.iv_user_profile.setImageDrawable(imageDrawable);
                        }
                        @Override
                        public void onError() {
                            holder.iv_user_profile.setImageResource(R.drawable.pro_icon);
                        }
                    });
        } catch (Exception e) {
            // Cancels any request still pending on this recycled view, so it cannot overwrite the
            // placeholder afterwards.
            Picasso.with(context).cancelRequest(holder.iv_user_profile);
            holder.iv_user_profile.setImageResource(R.drawable.pro_icon);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_comment, parent, false);
        return new MyViewHolder(itemView);
    }
}
