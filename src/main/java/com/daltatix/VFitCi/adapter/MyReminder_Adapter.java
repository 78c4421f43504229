package com.daltatix.VFitCi.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.Reminder_Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists reminders with name, date, time and repeat. Only the settings icon reports clicks.
 */
public class MyReminder_Adapter extends RecyclerView.Adapter<MyReminder_Adapter.ViewHolder> {

	private ArrayList<Reminder_Model> list;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;
	private Context context;

	// data is passed into the constructor
	public MyReminder_Adapter(Context context, ArrayList<Reminder_Model> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Rewrites "MM/dd/yyyy" as "dd MMM, yyyy". It returns null when parsing fails, and the row
	 * then shows the text "null".
	 */
	public String changeDateFormat(String date){
		String dateText = null;
		// Locale.US keeps month abbreviations in English on any device. The parser is lenient, so
		// a month of 13 rolls into the next year instead of failing.
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
		try {
			Date inputDate = inputFormat.parse(date);
			dateText = outputFormat.format(inputDate);

		}catch (Exception e){
			e.printStackTrace();
		}

		return dateText;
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
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.titleText.setText(list.get(position).getReminder_name());

		// Row text reads "<date> | <time> | Repeat : <repeat>".
		holder.dateText.setText(changeDateFormat(list.get(position).getReminder_date())+" | "+list.get(position).getReminder_time()+" | Repeat : "+ list.get(position).getReminder_repeat());
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.raw_my_reminders, parent, false);
		return new ViewHolder(view);
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		AppCompatTextView titleText,dateText;
		AppCompatImageView settingIcon;

		public ViewHolder(View itemView) {
			super(itemView);
			titleText = (AppCompatTextView) itemView.findViewById(R.id.tv_title_myreminder);
			dateText = (AppCompatTextView) itemView.findViewById(R.id.tv_data_myreminder);
			settingIcon = (AppCompatImageView) itemView.findViewById(R.id.iv_setting_myreminder);

			// Only the icon is wired, so taps elsewhere on the row do nothing.
			settingIcon.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// May pass NO_POSITION (-1) while the row is being removed.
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
