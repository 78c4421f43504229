/*
 * Builds one row per menu item, each row a horizontal scroll view that rests at an offset of the
 * _125sdp dimension with the back image shown and the title empty. The offset is stored in
 * scroll_x_val, a single field shared by every row, and the touch listener compares against it.
 * Dragging a row hides the back image and shows the title. Releasing away from the offset snaps
 * the row to 0, then animates it back two seconds later. Tapping the title while a row sits at 0
 * opens a PhysicalHealth fragment for that item, while icon taps go to the ItemClickListener.
 */
package com.daltatix.VFitCi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.fragments.PhysicalHealth;
import com.daltatix.VFitCi.model.HomeMenu_Model;

import java.util.ArrayList;

public class Inventory_Menu_Adapter extends RecyclerView.Adapter<Inventory_Menu_Adapter.ViewHolder> {

	private ArrayList<HomeMenu_Model> list;
	private LayoutInflater inflater;
	private Context context;
	private ItemClickListener mClickListener;

	/**
	 * Scroll offset recorded by the last scrollHs or scrollHsWhenClick run; each bind overwrites
	 * it, so all rows compare against the same value.
	 */
	private int scroll_x_val=0;

	// data is passed into the constructor
	public Inventory_Menu_Adapter(Context context, ArrayList<HomeMenu_Model> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	private void scrollHs(final View parentLayout, final View scrollView, final View backImage){
		try {
			// Posted so the scroll runs after the row has been laid out; scrolling an unmeasured
			// view would have no effect.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo((int) context.getResources().getDimension(R.dimen._125sdp),0);
					// Reads back the actual position rather than the dimension, because the scroll
					// view may clamp the request to its content width.
					scroll_x_val=scrollView.getScrollX();

					backImage.setVisibility(View.VISIBLE);
					parentLayout.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Does the same reset as scrollHs, then adds the item's id, name, icon and main icon as
	 * fragment arguments and adds the fragment on top of home_container with a back-stack entry,
	 * so Back returns to this list.
	 */
	private void scrollHsWhenClick(final View parentLayout, final View scrollView, final View backImage, final HomeMenu_Model item){
		try {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo((int) context.getResources().getDimension(R.dimen._125sdp),0);
					scroll_x_val=scrollView.getScrollX();

					backImage.setVisibility(View.VISIBLE);
					parentLayout.setVisibility(View.VISIBLE);


					Bundle bundle = new Bundle();
					bundle.putString("menu_id", item.getId());
					bundle.putString("menu_name", item.getName());
					bundle.putString("menu_icon", item.getIcon());
					bundle.putString("menu_main_icon", item.getMain_icon());
					// The new fragment is also stored in the static HomeActivity.cur_fragment
					// before it is added.
					HomeActivity.cur_fragment = new PhysicalHealth();
					HomeActivity.cur_fragment.setArguments(bundle);

					FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
					transaction.add(R.id.home_container, HomeActivity.cur_fragment, "physical_health");
					transaction.addToBackStack("physical_health");
					transaction.commit();


				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void smoothScroll(final View scrollView, final View backImage){
		try {
			// Runs for 300 ms with a tick every 20 ms, where l is the milliseconds remaining.
			new CountDownTimer(300, 20){
				@Override
				public void onTick(long l) {
					if (scroll_x_val!=scrollView.getScrollX()){
						// The target is the offset minus the time left, so the row eases toward
						// the offset as l falls. For example, with an offset of 300 px and 200 ms
						// left it scrolls to 100. Once the position equals scroll_x_val, further
						// ticks leave it alone.
						scrollView.scrollTo((int)(context.getResources().getDimension(R.dimen._125sdp)-l),0);

					}
				}

				@Override
				public void onFinish() {
					backImage.setVisibility(View.VISIBLE);

				}
			}.start();
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	// convenience method for getting data at click position
	public HomeMenu_Model getItem(int id) {
		return list.get(id);
	}



	@Override
	public int getItemCount() {
		return list.size();
	}

	// binds the data to the TextView in each row
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final HomeMenu_Model item = getItem(position);

		scrollHs(holder.parentLayout, holder.scrollView, holder.backImage);

		// Splits the title onto two lines at its first space, e.g. "Physical Health" becomes
		// "Physical\nHealth".
		final String title = item.getName().replaceFirst(" ", "\n");


		setTouchOnScroll(holder.scrollView, holder.backImage, holder.titleText, title);

		// Rows start at the offset with the title hidden; it is only set while a row is dragged or
		// snapped open.
		holder.titleText.setText("");
		if (!item.getMain_icon().equals("")){
			int id = context.getResources().getIdentifier(item.getMain_icon(),null, context.getPackageName());
			Picasso.with(context).load(id).into(holder.iconImage);
		}

		holder.titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.scrollView.post(new Runnable() {
					@Override
					public void run() {
						// Posted so the check sees the settled position. The fragment opens only
						// when the row has been snapped to 0 and is showing its title.
						if (holder.scrollView.getScrollX()==0){
							scrollHsWhenClick(holder.parentLayout, holder.scrollView, holder.backImage, item);
						}
					}
				});

			}
		});

	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.raw_inventoryhome_menu, parent, false);
		return new ViewHolder(view);
	}

	// holds the views for each row and handles clicks
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ConstraintLayout parentLayout;
		HorizontalScrollView scrollView;
		AppCompatImageView backImage;
		AppCompatTextView titleText;
		AppCompatImageView iconImage;

		ViewHolder(View itemView) {
			super(itemView);
			parentLayout = (ConstraintLayout)itemView.findViewById(R.id.parent_inventoryhome_menu);
			scrollView = (HorizontalScrollView)itemView.findViewById(R.id.hs_1);
			backImage = (AppCompatImageView)itemView.findViewById(R.id.hs1_back_iv);
			titleText = (AppCompatTextView) itemView.findViewById(R.id.tv_inventory_menu_title);
			iconImage = (AppCompatImageView)itemView.findViewById(R.id.iv_inventory_menu_icon);

			// Only the icon forwards clicks to mClickListener; the title has its own listener in
			// onBindViewHolder.
			iconImage.setOnClickListener(this);

		}

		@Override
		public void onClick(View view) {
			if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
		}


	}

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setTouchOnScroll(final View scrollView, final View backImage, final View titleText, final String title){
		try {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(final View touchedView, MotionEvent event){
					switch(event.getAction())
					{
						case MotionEvent.ACTION_UP:
							// The release left the row where it rests, so the resting look is
							// restored.
							if (scroll_x_val==touchedView.getScrollX()){
								backImage.setVisibility(View.VISIBLE);
								((AppCompatTextView)titleText).setText("");
							} else {
								if (touchedView.getScrollX()>=0){
									// Snaps the row fully open to reveal the title. The posted
									// runnable closes it again after 2000 ms and clears the title.
									touchedView.scrollTo(0,0);
									((AppCompatTextView)titleText).setText(title);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											smoothScroll(touchedView, backImage);
											((AppCompatTextView)titleText).setText("");

										}
									}, 2000);

								}
							}
							break;

						case MotionEvent.ACTION_MOVE:
							backImage.setVisibility(View.GONE);
							((AppCompatTextView)titleText).setText(title);
							break;
					}
					// Returning false lets the scroll view still handle the event, so dragging
					// keeps scrolling it.
					return false;
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}


	}

}
