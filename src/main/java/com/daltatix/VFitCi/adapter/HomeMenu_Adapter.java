package com.daltatix.VFitCi.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.HomeMenu_Model;

import java.util.ArrayList;

/**
 * Shows one row per menu entry with its name and an optional icon; a tap anywhere on the row goes
 * to the click listener.
 */
public class HomeMenu_Adapter extends RecyclerView.Adapter<HomeMenu_Adapter.ViewHolder> {

	private ArrayList<HomeMenu_Model> list;
	private LayoutInflater inflater;
	private Context context;
	private ItemClickListener mClickListener;

	// data is passed into the constructor
	public HomeMenu_Adapter(Context context, ArrayList<HomeMenu_Model> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final HomeMenu_Model item = getItem(position);

		holder.titleText.setText(item.getName());

		// An empty icon name skips both the lookup and the load. A null icon name throws here.
		if (!item.getIcon().equals("")){
			// With a null type, the name itself must carry the resource type. The lookup returns 0
			// when no resource matches.
			int id = context.getResources().getIdentifier(item.getIcon(),null, context.getPackageName());
			Picasso.with(context).load(id).into(holder.iconImage);
		}
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.raw_home_menu, parent, false);
		return new ViewHolder(view);
	}

	// holds the views for each row and handles clicks
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		AppCompatTextView titleText;
		AppCompatImageView iconImage;

		ViewHolder(View itemView) {
			super(itemView);
			titleText = (AppCompatTextView) itemView.findViewById(R.id.raw_home_menuitem);
			iconImage = (AppCompatImageView)itemView.findViewById(R.id.raw_iv_home_menuitem);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition() is NO_POSITION (-1) while the row is being removed or before
			// layout, so listeners must handle -1.
			if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
		}


	}

	// allows clicks events to be caught
	public void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	// parent activity will implement this method to respond to click events
	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
}
