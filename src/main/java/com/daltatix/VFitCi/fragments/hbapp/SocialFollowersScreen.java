/*
 * Shows a list of people for one profile. onCreate reads the static name
 * Social_UserProfile_Fragment.FolloName and uses it both as the title and to choose between
 * Constant.followersId and Constant.followingId. It hands that list to FollowersAdapter, which
 * builds one row per entry. The screen keeps no state of its own, so it must be started after the
 * profile screen has set those static fields. Back only finishes the activity.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub.Social_UserProfile_Fragment;
import com.daltatix.VFitCi.fragments.hbapp.model.PostCommentModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

import java.util.ArrayList;

/**
 * Lists the followers or followings of the profile last shown by Social_UserProfile_Fragment,
 * which fills Constant.followersId / followingId and names the list in its static FolloName
 * ("Followers" or "Followings").
 */
public class SocialFollowersScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_followers);
        // Only the exact string "Followers" picks the followers list; any other name, such as
        // "Followings", shows followingId.
        boolean followers = Social_UserProfile_Fragment.FolloName.equals("Followers");
        ((TextView) findViewById(R.id.tv_followers_title)).setText(Social_UserProfile_Fragment.FolloName);
        ListView listView = (ListView) findViewById(R.id.list_followers);
        // The list is passed as it is, and the adapter shows its entries in list order.
        listView.setAdapter(new FollowersAdapter(this, followers ? Constant.followersId : Constant.followingId));
        findViewById(R.id.tv_followers_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics under its class name each time it comes to the front.
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }

    /**
     * One row per person: photo (pro_icon when missing) and user name.
     */
    class FollowersAdapter extends ArrayAdapter<PostCommentModel> {

        FollowersAdapter(Context context, ArrayList<PostCommentModel> items) {
            // Resource id 0 is passed because getView inflates the row layout itself.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as given, and its name and photo are both rewritten below,
            // so nothing from the earlier row stays visible.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.raw_social_followers, parent, false);
            }
            PostCommentModel item = getItem(position);
            ((TextView) view.findViewById(R.id.tv_follower_name)).setText(item.getUsername());
            ImageView photo = (ImageView) view.findViewById(R.id.iv_follower_photo);
            // A photo counts as missing when it is null, empty or the literal text "null"; both ""
            // and "null" fall back to pro_icon without a network request.
            if (item.getUser_photo() != null && !item.getUser_photo().equals("") && !item.getUser_photo().equals("null")) {
                // Spaces in the URL are encoded as %20 before loading. A failed download also
                // shows pro_icon, and fit() scales the image to the ImageView's size.
                Picasso.with(getContext()).load(item.getUser_photo().replace(" ", "%20")).error(R.drawable.pro_icon).fit().into(photo);
            } else {
                photo.setImageResource(R.drawable.pro_icon);
            }
            return view;
        }
    }
}
