/*
 * Shows a searchable list of users and lets the signed-in user send, cancel, accept, decline or
 * remove friend links from each row. Once the view exists, init wires the search field so that the
 * first load and every text change start a getUserList task. That task posts the query in the
 * background, then on the UI thread swaps the parsed users into friendList behind a fresh
 * SwipeListAdapter. Each row reads its post_id as a friendship state to choose its buttons, and a
 * button press starts an addToFriend task and at once replaces that row's model with the next
 * state. Tapping a row opens that user's profile fragment, and tapping the avatar opens an
 * enlarged photo dialog.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.SocialActivityModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.TouchImageView;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Social_FindFriends extends Fragment implements View.OnClickListener {
	SwipeListAdapter adapter;
	ListView friendsList;
	ImageView backButton;
	EditText searchEditText;
	View rootView;
	/**
	 * Replaced whole by each finished search rather than cleared or appended to; the adapter holds
	 * this same list, so row button edits land here.
	 */
	ArrayList<SocialActivityModel> friendList = new ArrayList<SocialActivityModel>();

	/**
	 * Reads views from rootView, so it runs from onViewCreated after onCreateView has inflated the
	 * layout; calling it earlier would hit a null rootView.
	 */
	private void init() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		searchEditText = (EditText) rootView.findViewById(R.id.edt_search_friend);
		friendsList = (ListView) rootView.findViewById(R.id.list_of_friends);
		backButton.setOnClickListener(this);
		if (Utils.isNetworkAvailable(getActivity())) {
			// Loads the list once with whatever the field holds at start, before any typing.
			new getUserList(searchEditText.getText().toString()).execute(new String[0]);
		} else
			Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG)
					.show();
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke starts its own task with the full current text, so several
				// searches can be in flight at once; whichever finishes last sets the list shown.
				if (Utils.isNetworkAvailable(getActivity())) {
					new getUserList(searchEditText.getText().toString())
							.execute(new String[0]);
				} else
					Toast.makeText(getActivity(), "No Internet.",
							Toast.LENGTH_LONG).show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_find_friends, container,
				false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen under its simple class name, "Social_FindFriends", each time the
		// fragment comes to the foreground.
		Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init();
	}

	/**
	 * The request and parsing run on a background thread, then onPostExecute runs on the UI
	 * thread; parsed rows travel through the found field, not through the return value.
	 */
	public class getUserList extends AsyncTask {
		String errorMessage = "Something went to wrong. Please try again.",
				response;
		String searchText = "";
		ArrayList<SocialActivityModel> found = new ArrayList<SocialActivityModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public getUserList(String searchText) {
			this.searchText = searchText;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchUsers((String[]) params);

		}

		/**
		 * Builds a JSON object with the user id from preferences (empty string if none is stored),
		 * the two API keys and the search text, appends its text form to the endpoint URL and
		 * sends it as a POST.
		 */
		protected String fetchUsers(String... param) {
			JSONObject params = new JSONObject();
			String url = null;
			try {
				params.put("user_id", Pref.getValue(getActivity(),
						Constant.PREF_USERID, ""));
				params.put("apik", Constant.Apik);
				params.put("apip", Constant.Apip);
				try {
					// The search is URL-encoded before going into the JSON, so "john doe" is sent
					// as "john+doe"; if encoding fails, the search key is left out.
					params.put("search", URLEncoder.encode(searchText, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			url = Constant.SOCIAL_SEARCH_FRIENDS + params.toString();
			// The full URL carries the API credentials, so only the endpoint is logged
			Log.e("SEARCH_FRIENDS = ", Constant.SOCIAL_SEARCH_FRIENDS);
			try {
				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();
				// Both timeouts are 20000 ms, that is 20 seconds each.
				con.setReadTimeout(20000);
				con.setConnectTimeout(20000);
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestMethod("POST");
				con.connect();
				int status = con.getResponseCode();
				// Any status other than 200 leaves response null, so no rows are parsed and the
				// list is shown empty.
				if (status == HttpURLConnection.HTTP_OK) {
					response = Utils.readStream(con.getInputStream());
				}
				if (response != null) {
					Log.e("server_response ", "" + response);
					// The body must be a JSON array, and a parse error is caught below, leaving
					// found with whatever was added so far. Each item's name goes into message and
					// its follow flag into post_id, which the adapter reads as the friendship
					// state.
					JSONArray jarray = new JSONArray(response);
					for (int indexPojo = 0; indexPojo < jarray.length(); indexPojo++) {
						JSONObject jobj = jarray.optJSONObject(indexPojo);
						SocialActivityModel model = new SocialActivityModel();
						model.setId(jobj.optString("id"));
						model.setMessage(jobj.optString("name"));
						model.setUser_id("");
						model.setUser_photo(jobj.optString("user_photo"));
						model.setCreated("");
						model.setPost_id(jobj.optString("follow"));
						found.add(model);

					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Always null; showResults uses the found field, not this value.
			return null;
		}

		protected void onPostExecute(Object result) {
			showResults((String) result);
		}

		protected void showResults(String result) {
			super.onPostExecute(result);
			// Each fetch fills its own list, so the list on screen never changes in the background.
			friendList = found;
			// A new adapter is built for each result instead of updating the old one, so every row
			// starts from the state the server sent.
			adapter = new SwipeListAdapter(getActivity(), friendList);
			adapter.notifyDataSetChanged();
			friendsList.setAdapter(adapter);

		}
	}

	/**
	 * Binds SocialActivityModel rows to raw_activity views. DataList is the list object passed in,
	 * so set calls from the row buttons change the fragment's friendList too.
	 */
	public class SwipeListAdapter extends BaseAdapter {
		private Context activity;
		private LayoutInflater inflater;
		private List<SocialActivityModel> DataList;
		/**
		 * Shared by all rows and reassigned on every getView, so it points at the last row bound;
		 * its click listener is attached later within the same call.
		 */
		TextView followButton;

		public SwipeListAdapter(Context activity, List<SocialActivityModel> data) {
			this.activity = activity;
			DataList = data;
		}

		@Override
		public int getCount() {
			return DataList.size();
		}

		@Override
		public Object getItem(int location) {
			return DataList.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions.
			return position;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {

			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows come back with their old text and visibility, so each state branch
			// below sets them again.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.raw_activity, null);

			final ImageView profile_photo = (ImageView) convertView
					.findViewById(R.id.iv_user_profile);
			TextView message = (TextView) convertView
					.findViewById(R.id.tv_message);
			TextView time = (TextView) convertView.findViewById(R.id.tv_time);

			ImageView clock_Date = (ImageView) convertView
					.findViewById(R.id.iv_clock);
			followButton = (TextView) convertView
					.findViewById(R.id.tv_follow);
			RelativeLayout mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.main_layout);
			final TextView tv_decline = (TextView) convertView
					.findViewById(R.id.tv_decline);
			final TextView tv_cancel = (TextView) convertView
					.findViewById(R.id.tv_cancel);
			followButton.setVisibility(View.VISIBLE);
			clock_Date.setVisibility(View.GONE);
			time.setVisibility(View.GONE);

			try {
				message.setText(DataList.get(i).getMessage());
				// States by post_id: "1" shows Unfriend on a filled background; "0" shows Add to
				// Friend; "2" shows Request Pending with a Cancel link; "3" shows Accept with both
				// tv_decline and tv_cancel, the latter relabelled Decline. Exceptions here are
				// swallowed.
				if (DataList.get(i).getPost_id().equals("1")) {
					tv_decline.setVisibility(View.GONE);
					followButton.setText("Unfriend");
					followButton.setTextColor(Color.WHITE);
					tv_cancel.setVisibility(View.GONE);
					followButton.setBackground(getActivity().getResources()
							.getDrawable(R.drawable.blue_bg));
				} else if (DataList.get(i).getPost_id().equals("0")) {
					tv_decline.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.GONE);
					followButton.setText("Add to Friend");
					followButton.setTextColor(Color.parseColor("#14355E"));
					followButton.setBackground(getActivity().getResources()
							.getDrawable(R.drawable.blue_brdr));
				} else if (DataList.get(i).getPost_id().equals("2")) {
					tv_decline.setVisibility(View.GONE);
					tv_cancel.setText("Cancel");
					tv_cancel.setVisibility(View.VISIBLE);
					followButton.setText("Request Pending");
					followButton.setTextColor(Color.parseColor("#14355E"));
					followButton.setBackground(getActivity().getResources()
							.getDrawable(R.drawable.blue_brdr));
				} else if (DataList.get(i).getPost_id().equals("3")) {
					tv_decline.setVisibility(View.VISIBLE);
					followButton.setText("Accept");
					tv_cancel.setText("Decline");
					tv_cancel.setVisibility(View.VISIBLE);
					followButton.setTextColor(Color.parseColor("#14355E"));
					followButton.setBackground(getActivity().getResources()
							.getDrawable(R.drawable.blue_brdr));
				}
			} catch (Exception e) {
			}
			try {
				if (!DataList.get(i).getUser_photo().equals("")
						&& !DataList.get(i).getUser_photo().equals(null)) {
					// Spaces in the photo URL become %20, so "a b.jpg" loads as "a%20b.jpg"; fit()
					// scales the image to the view's size.
					Picasso.with(getActivity())
							.load(DataList.get(i).getUser_photo()
									.replace(" ", "%20")).fit()
							.into(profile_photo, new Callback() {

								@Override
								public void onSuccess() {
									// Wraps the loaded bitmap in a circular drawable, which relies
									// on Picasso having set a BitmapDrawable.
									Bitmap imageBitmap = ((BitmapDrawable) profile_photo
											.getDrawable()).getBitmap();
									RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory
											.create(getResources(), imageBitmap);
									imageDrawable.setCircular(true);
									profile_photo.setImageDrawable(imageDrawable);
								}

								@Override
								public void onError() {
									profile_photo
											.setImageResource(R.drawable.pro_icon);
								}
							});

				} else {
					// An empty photo value falls back to the default pro_icon.
					profile_photo.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.pro_icon));
				}
			} catch (Exception e) {
			}
			profile_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!DataList.get(i).getUser_photo().equals("")
								&& !DataList.get(i).getUser_photo()
										.equals(null)) {
							// Opens an untitled dialog whose zoomable TouchImageView loads the
							// same photo, only when the row has a photo value.
							Dialog mDialog = new Dialog(getActivity());
							try {
								mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							} catch (Exception e) {
							}
							mDialog.setContentView(R.layout.raw_imageview);
							final TouchImageView image = (TouchImageView) mDialog
									.findViewById(R.id.image_user);
							Picasso.with(getActivity())
									.load(DataList.get(i).getUser_photo()
											.replace(" ", "%20")).fit()
									.into(image);
							mDialog.show();
						}
					} catch (Exception e) {
					}
				}
			});

			// Transitions: "0" sends status "0" and shows "2"; "1" sends "3" and shows "0"; "3"
			// sends "1" and shows "1"; a pending "2" row ignores the tap, since its Cancel link
			// handles it.
			followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SocialActivityModel model;
					if (!DataList.get(i).getPost_id().equals("2")) {
						// A fresh model copies id, name and photo and blanks user_id and created.
						// It replaces the row at once, before the request returns and also when no
						// request was sent for lack of network.
						model = new SocialActivityModel();
						model.setId(DataList.get(i).getId());
						model.setMessage(DataList.get(i).getMessage());
						model.setUser_id("");
						model.setUser_photo(DataList.get(i).getUser_photo());
						model.setCreated("");
						if (DataList.get(i).getPost_id().equals("0")) {
							if (Utils.isNetworkAvailable(getActivity())) {
								new addToFriend(DataList.get(i).getId(), "0")
										.execute(new String[0]);
							} else
								Toast.makeText(getActivity(),
										"No Internet.", Toast.LENGTH_LONG)
										.show();
							model.setPost_id("2");
						} else if (DataList.get(i).getPost_id().equals("1")) {
							if (Utils.isNetworkAvailable(getActivity())) {
								new addToFriend(DataList.get(i).getId(), "3")
										.execute(new String[0]);
							} else
								Toast.makeText(getActivity(),
										"No Internet.", Toast.LENGTH_LONG)
										.show();
							model.setPost_id("0");
						} else if (DataList.get(i).getPost_id().equals("3")) {
							if (Utils.isNetworkAvailable(getActivity())) {
								new addToFriend(DataList.get(i).getId(), "1")
										.execute(new String[0]);
							} else
								Toast.makeText(getActivity(),
										"No Internet.", Toast.LENGTH_LONG)
										.show();
							model.setPost_id("1");
						}
						// notifyDataSetChanged re-runs getView so the row shows the buttons of its
						// new state.
						DataList.set(i, model);
						notifyDataSetChanged();
					}
				}
			});
			// Decline sends status "2" and resets the row to "0", the Add to Friend state.
			tv_decline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SocialActivityModel model;
					model = new SocialActivityModel();
					model.setId(DataList.get(i).getId());
					model.setMessage(DataList.get(i).getMessage());
					model.setUser_id("");
					model.setUser_photo(DataList.get(i).getUser_photo());
					model.setCreated("");
					if (Utils.isNetworkAvailable(getActivity())) {
						new addToFriend(DataList.get(i).getId(), "2").execute(new String[0]);
					} else
						Toast.makeText(getActivity(), "No Internet.",
								Toast.LENGTH_LONG).show();
					model.setPost_id("0");
					DataList.set(i, model);
					notifyDataSetChanged();
				}
			});
			// Cancel does the same as Decline: sends status "2" and resets the row to "0".
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SocialActivityModel model = new SocialActivityModel();
					model.setId(DataList.get(i).getId());
					model.setMessage(DataList.get(i).getMessage());
					model.setUser_id("");
					model.setUser_photo(DataList.get(i).getUser_photo());
					model.setCreated("");
					if (Utils.isNetworkAvailable(getActivity())) {
						new addToFriend(DataList.get(i).getId(), "2").execute(new String[0]);
					} else
						Toast.makeText(getActivity(), "No Internet.",
								Toast.LENGTH_LONG).show();
					model.setPost_id("0");
					DataList.set(i, model);
					notifyDataSetChanged();
				}
			});

			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen id is handed over through a static field on
					// Social_Activity_Fragment, set before the profile fragment is created.
					Social_Activity_Fragment.UserId = DataList.get(i).getId();
					FragmentTransaction trans = getActivity()
							.getSupportFragmentManager().beginTransaction();
					trans.replace(R.id.my_findprofile_fragment,
							new Social_UserProfile_Fragment());
					// Added to the back stack so Back returns to this list.
					trans.addToBackStack("UserProfile");
					trans.commit();
				}
			});

			return convertView;

		}

		/**
		 * Sends one friend-state change for friendId with the given status code; the reply is only
		 * logged and never applied to the list.
		 */
		public class addToFriend extends AsyncTask {
			String errorMessage = "Something went to wrong. Please try again.",
					response;
			String friendId = "";
			String status = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			public addToFriend(String friendId, String status) {
				this.friendId = friendId;
				this.status = status;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return sendRequest((String[]) params);

			}

			/**
			 * Builds its JSON the same way as the search request, with friend_id and status in
			 * place of search.
			 */
			protected String sendRequest(String... param) {
				JSONObject params = new JSONObject();
				String url = null;
				try {
					params.put("apik", Constant.Apik);
					params.put("apip", Constant.Apip);
					params.put("user_id", Pref.getValue(getActivity(),
							Constant.PREF_USERID, ""));
					params.put("friend_id", friendId);
					params.put("status", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				url = Constant.SOCIAL_ADD_TO_FRIENDS + params.toString();
				// The full URL carries the API credentials, so only the endpoint is logged
				Log.e("SOCIAL_ADD_FOLLOW = ", Constant.SOCIAL_ADD_TO_FRIENDS);
				try {
					URL obj = new URL(url);
					HttpURLConnection con = (HttpURLConnection) obj
							.openConnection();
					con.setReadTimeout(20000);
					con.setConnectTimeout(20000);
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setRequestMethod("POST");
					con.connect();
					// This local int hides the status field from here on; the field was already
					// put into the JSON above, so that put must stay before this line.
					int status = con.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						response = Utils.readStream(con.getInputStream());
					}
					if (response != null) {
						Log.e("server_response ", "" + response);
					}

				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}

				// Returns null; onResult does nothing with the value.
				return null;
			}

			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			protected void onResult(String result) {
				super.onPostExecute(result);

			}
		}
	}

}
