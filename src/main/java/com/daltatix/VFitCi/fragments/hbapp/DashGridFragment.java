/*
 * Shows dashboard goals as a grid. The two-argument constructor supplies an array of
 * DashBoardModel objects and the host activity. onCreateView inflates the grid, and
 * onActivityCreated wraps the array in DashBoardAdapter and attaches it. The adapter inflates or
 * recycles one cell per model and fills its texts from the model's string fields. It animates a
 * SeekArc toward the goal percentage, loads the icon with Glide for .svg addresses or with Picasso
 * otherwise, and wires a link that swaps in TrackingFragment. Model fields that are empty or hold
 * the text "null" show as blank.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.triggertrap.seekarc.SeekArc;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.DashBoardModel;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.InputStream;

@SuppressLint("ValidFragment")
public class DashGridFragment extends Fragment {

	GridView gridView;
	DashBoardAdapter adapter;
	/**
	 * Starts as an empty array, so getCount returns 0 when no models are passed.
	 */
	DashBoardModel[] models = {};
	Activity activity;

	public DashGridFragment() {
	}

	/**
	 * Stores the models and activity for onActivityCreated. When the fragment is made through the
	 * empty constructor, activity stays null and no adapter is ever set, so the grid stays empty.
	 */
	public DashGridFragment(DashBoardModel[] models, Activity activity) {

		this.models = models;

		this.activity = activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onCreateView has already run by this point, so gridView is normally set; the null checks
		// leave the grid without an adapter when either value is missing.
		if (activity != null) {
			adapter = new DashBoardAdapter(activity, models);
			if (gridView != null) {
				adapter.notifyDataSetChanged();
				gridView.setAdapter(adapter);

			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.raw_dash_gridview, container,
				false);
		gridView = (GridView) rootView.findViewById(R.id.dash_gridView);
		// Returning false leaves every touch unconsumed, so the grid keeps its normal scrolling
		// and click handling.
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return false;
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the simple class name, here DashGridFragment, to the app's analytics helper each
		// time the fragment resumes.
		Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
	}

	public class DashBoardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DashBoardModel[] items;
		/**
		 * Rebuilt for every SVG icon in getView, so it only ever holds the settings of the latest
		 * request.
		 */
		private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;
		Context context;

		public DashBoardAdapter(Activity context, DashBoardModel[] array) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

			items = array;
		}

		@Override
		public int getCount() {
			// A null array counts as zero cells.
			if (items != null)
				return items.length;
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null) {
				// Out-of-range positions such as -1 or getCount() return null instead of throwing.
				if (position >= 0 && position < getCount()) {

					return items[position];
				} else
					return null;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (items != null)
				return items.length;
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// New cells are inflated once and their child views are looked up into a ViewHolder
			// stored as the tag; recycled cells take the holder from the tag and skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.raw_dashbord_view,
						parent, false);

				holder = new ViewHolder();

				holder.goalName = (TextView) convertView
						.findViewById(R.id.tv_goal_name);
				holder.goalImage = (ImageView) convertView
						.findViewById(R.id.iv_goal_image);
				holder.currentValue = (TextView) convertView
						.findViewById(R.id.tv_current_value);
				holder.startValue = (TextView) convertView
						.findViewById(R.id.tv_goal_start);
				holder.targetValue = (TextView) convertView
						.findViewById(R.id.tv_goal_target);
				holder.thresholdArc = (SeekArc) convertView
						.findViewById(R.id.bangThreshold);
				holder.logUpdate = (TextView) convertView
						.findViewById(R.id.tv_log_update);
				holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_dash);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DashBoardModel model = items[position];
			String type ="";
			String icon;
			String current = "";
			String units = "";

			// The percentage must parse as a float. It is rounded, then capped at 100 before the
			// arc animates for three seconds; for example, "87.6" rounds to 88 and the arc runs to
			// 88, while "140" rounds to 140 and the arc stops at 100.
			if (!model.getPercentage().equals("")
					&& !model.getPercentage().equals(null)) {
				String percentageString = String.valueOf(Math.round(Float
						.valueOf(model.getPercentage())));
				int percentageValue = Integer.parseInt(percentageString);
				if (percentageValue > 100) {
					ObjectAnimator anim = ObjectAnimator.ofInt(
							holder.thresholdArc, "progress", 100);
					anim.setDuration(3000);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.start();
				} else {
					ObjectAnimator anim = ObjectAnimator.ofInt(
							holder.thresholdArc, "progress", percentageValue);
					anim.setDuration(3000);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.start();
				}
			}
			// These arc settings are applied on every bind, whether the cell is new or recycled.
			holder.thresholdArc.setEnabled(false);
			holder.thresholdArc.setProgressWidth(10);
			holder.thresholdArc.setProgressColor(Color.parseColor("#649DD4"));

			if (!model.getType().equals("") && !model.getType().equals(null)
					&& !model.getType().equals("null")) {
				type = model.getType().toUpperCase();
				holder.goalName.setText(type);
			} else {
				holder.goalName.setText("");
			}

			// For addresses containing ".svg", Glide reads the Uri as a stream, decodes it with
			// SvgDecoder, transcodes the result into a PictureDrawable and caches the source data.
			// logo_app is shown while the image loads and on error.
			if (!model.getIcon().equals("") && !model.getIcon().equals(null)) {
				icon = model.getIcon();
				if (model.getIcon().contains(".svg")) {
					requestBuilder = Glide
							.with(context)
							.using(Glide.buildStreamModelLoader(Uri.class,
									context), InputStream.class).from(Uri.class)
							.as(SVG.class)
							.transcode(new SvgDrawableTranscoder(),
									PictureDrawable.class)
							.sourceEncoder(new StreamEncoder())
							.cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
							.decoder(new SvgDecoder())
							.placeholder(R.drawable.logo_app)
							.error(R.drawable.logo_app).animate(android.R.anim.fade_in)
							.listener(new SvgSoftwareLayerSetter<Uri>());
					Uri uri = Uri.parse(icon);
					requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.load(uri).into(holder.goalImage);
				} else {
					// Picasso handles all other addresses; spaces are escaped first, so "my
					// icon.png" becomes "my%20icon.png".
					Picasso.with(context)
							.load(icon.replace(" ", "%20"))
							.error(R.drawable.logo_app)
							.into(holder.goalImage);
				}
			}

			// Missing values, including the literal text "null", leave these strings empty.
			if (!model.getCurrent().equals("")
					&& !model.getCurrent().equals(null)
					&& !model.getCurrent().equals("null")) {
				current = model.getCurrent();
			}

			if (!model.getUnits().equals("") && !model.getUnits().equals(null)
					&& !model.getUnits().equals("null")) {
				units = model.getUnits();
			}

			String start = "";
			if (!model.getInitial().equals("")
					&& !model.getInitial().equals(null)
					&& !model.getInitial().equals("null")) {
				start = model.getInitial();
			}

			String target = "";
			if (!model.getTarget().equals("")
					&& !model.getTarget().equals(null)
					&& !model.getTarget().equals("null")) {
				target = model.getTarget();
			}

			// With current "72", units "kg", initial "80" and target "65", the cell shows "72"
			// above "KG", then "Start: 80kg" and "Target: 65kg".
			holder.currentValue.setText(current + "\n" + units.toUpperCase());
			holder.startValue.setText("Start: " + start + units);

			holder.targetValue.setText("Target: " + target + units);

			// Uses the enclosing fragment's activity to put TrackingFragment into home_container.
			// The swap is added to the back stack under "Tracking", so Back returns to the
			// dashboard.
			holder.logUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					// Replace the contents of the container with the new
					// fragment
					ft.replace(R.id.home_container, new TrackingFragment());

					// Complete the changes added above
					ft.addToBackStack("Tracking");
					ft.commit();

				}
			});

            holder.mainLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Holds one cell's child views so getView looks them up only when the cell is first
		 * inflated.
		 */
		public class ViewHolder {
			TextView goalName;
			ImageView goalImage;
			TextView currentValue;
			TextView startValue;
			TextView targetValue;
			SeekArc thresholdArc;
			TextView logUpdate;
			LinearLayout mainLayout;
		}
	}
	
}
