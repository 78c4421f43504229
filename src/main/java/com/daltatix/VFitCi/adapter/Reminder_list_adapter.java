package com.daltatix.VFitCi.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.Reminder_Model;

import java.util.ArrayList;

/**
 * Lists reminder names. Only the name text reports clicks.
 */
public class Reminder_list_adapter extends RecyclerView.Adapter<Reminder_list_adapter.ViewHolder> {

	private ArrayList<Reminder_Model> list;
	private ItemClickListener mClickListener;
	private LayoutInflater mInflater;
	private Context context;

	// data is passed into the constructor
	public Reminder_list_adapter(Context context, ArrayList<Reminder_Model> list) {
		// The caller's list is kept as is, not copied. Changes to it show after the caller
		// notifies the adapter.
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	// convenience method for getting data at click position
	public Reminder_Model getItem(int id) {
		return list.get(id);
	}

	// total number of rows
	@Override
	public int getItemCount() {
		return list.size();
	}

	// binds the data to the TextView in each row
	@Override
	public void onBindViewHolder(Reminder_list_adapter.ViewHolder holder, final int position) {
		holder.reminderText.setText(getItem(position).getReminder_name());
	}

	// inflates the row layout from xml when needed
	@Override
	public Reminder_list_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.raw_reminder_item, parent, false);
		return new ViewHolder(view);
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		AppCompatTextView reminderText;

		public ViewHolder(View itemView) {
			super(itemView);
			reminderText = (AppCompatTextView) itemView.findViewById(R.id.tv_reminder_text);
			// Listening on the text view alone means taps on other parts of the row are ignored.
			reminderText.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// May pass NO_POSITION (-1) while the row is being removed or before layout.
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
