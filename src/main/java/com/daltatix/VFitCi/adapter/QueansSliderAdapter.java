/*
 * Backs a ViewPager of questions, inflating one page per Queans_model with the question drawable
 * as the page background and four answer texts. Tapping an answer stores "1" to "4" in the model.
 * The tap then re-lays out all four answers with three LayoutParams objects shared across the
 * page's views, so the chosen one is larger and its text is 23sp against 18sp for the others. When
 * a page is created, the stored choice is replayed with performClick. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the model.
 */
package com.daltatix.VFitCi.adapter;

import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.Queans_model;

import java.util.ArrayList;

public class QueansSliderAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Queans_model> list;

	public QueansSliderAdapter(Context context, ArrayList<Queans_model> list) {
		this.context = context;
		this.list = list;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private int convertPxToDp(int px){
		// Treats the argument as dp and returns pixels. For example, at density 2.0 an input of
		// 170 gives 340.
		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The first argument is the chosen answer; each listener passes its own view first and the
	 * other three after it.
	 */
	private void selectAnsText(AppCompatTextView ans_1, AppCompatTextView ans_2, AppCompatTextView ans_3, AppCompatTextView ans_4){
		try {
			ans_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			ans_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			ans_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			ans_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = mLayoutInflater.inflate(R.layout.raw_question_viewpager, container, false);
		ConstraintLayout parent_bg = (ConstraintLayout)itemView.findViewById(R.id.parent_queans_slider);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// setBackgroundDrawable is used below Jelly Bean, where setBackground does not exist.
			// getQue() supplies a drawable resource id.
			parent_bg.setBackgroundDrawable(ContextCompat.getDrawable(context,list.get(position).getQue()));
		} else {
			parent_bg.setBackground(ContextCompat.getDrawable(context,list.get(position).getQue()));
		}

		final AppCompatTextView ans_1 = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_1);
		final AppCompatTextView ans_2 = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_2);
		final AppCompatTextView ans_3 = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_3);
		final AppCompatTextView ans_4 = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_4);

		ans_1.setText(list.get(position).getAns1());
		ans_2.setText(list.get(position).getAns2());
		ans_3.setText(list.get(position).getAns3());
		ans_4.setText(list.get(position).getAns4());

		// The chosen answer gets 170x50 dp. The others get 120 dp width with a zero height and
		// weight 1, so the parent's weights decide their size.
		final LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(convertPxToDp(170),convertPxToDp(50),1);
		final LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(convertPxToDp(120),0,1);
		final LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(convertPxToDp(120),0,1);

		Log.e("Selected", list.get(position).getSelected_ans());


		ans_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				list.get(position).setSelected_ans("1");
				// defaultParams is one object given to three views, so this margin applies to all
				// three. selectedParams keeps whatever margins an earlier tap set on it.
				defaultParams.setMargins(0, convertPxToDp(5), 0, 0);

				ans_1.setLayoutParams(selectedParams);
				ans_2.setLayoutParams(defaultParams);
				ans_3.setLayoutParams(defaultParams);

				// Only the last answer gets a 5 dp bottom margin as well as the top one.
				lastParams.setMargins(0, convertPxToDp(5), 0, convertPxToDp(5));
				ans_4.setLayoutParams(lastParams);

				selectAnsText(ans_1, ans_2, ans_3, ans_4);
			}
		});

		ans_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				list.get(position).setSelected_ans("2");
				selectedParams.setMargins(0, convertPxToDp(5), 0, 0);
				defaultParams.setMargins(0, convertPxToDp(5), 0, 0);

				ans_1.setLayoutParams(defaultParams);
				ans_2.setLayoutParams(selectedParams);
				ans_3.setLayoutParams(defaultParams);

				lastParams.setMargins(0, convertPxToDp(5), 0, convertPxToDp(5));
				ans_4.setLayoutParams(lastParams);

				selectAnsText(ans_2, ans_1, ans_3, ans_4);
			}
		});

		ans_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				list.get(position).setSelected_ans("3");
				selectedParams.setMargins(0, convertPxToDp(5), 0, 0);
				defaultParams.setMargins(0, convertPxToDp(5), 0, 0);

				ans_1.setLayoutParams(defaultParams);
				ans_2.setLayoutParams(defaultParams);
				ans_3.setLayoutParams(selectedParams);

				lastParams.setMargins(0, convertPxToDp(5), 0, convertPxToDp(5));
				ans_4.setLayoutParams(lastParams);

				selectAnsText(ans_3, ans_2, ans_1, ans_4);
			}
		});

		ans_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				list.get(position).setSelected_ans("4");
				selectedParams.setMargins(0, convertPxToDp(5), 0, 0);
				defaultParams.setMargins(0, convertPxToDp(5), 0, 0);

				ans_2.setLayoutParams(defaultParams);
				ans_1.setLayoutParams(defaultParams);
				ans_3.setLayoutParams(defaultParams);
				// Here the chosen answer is the last one, so selectedParams takes the extra bottom
				// margin instead of lastParams.
				selectedParams.setMargins(0, convertPxToDp(5), 0, convertPxToDp(5));
				ans_4.setLayoutParams(selectedParams);

				selectAnsText(ans_4, ans_2, ans_3, ans_1);
			}
		});

		// restore the previously selected answer once the click listeners are in place
		if (list.get(position).getSelected_ans().equals("1")){
			// performClick runs the listener at once, rewriting the same choice and applying its
			// layout. A stored value other than "1" to "4" leaves every answer with its inflated
			// layout.
			ans_1.performClick();
		} else if (list.get(position).getSelected_ans().equals("2")){
			ans_2.performClick();
		} else if (list.get(position).getSelected_ans().equals("3")){
			ans_3.performClick();
		} else if (list.get(position).getSelected_ans().equals("4")){
			ans_4.performClick();
		}

		// The pager does not attach pages itself, so the view must be added here before it is
		// returned as the key.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view, so removing it detaches the page.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
