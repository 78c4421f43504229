/*
 * Lets the user filter an exercise list fetched from a server, then either append a result to the
 * lists held by CreateProgram_Fragment or open its details. init wires the views and starts
 * getFilterOption, which fills four index-aligned pairs of name and item lists behind the
 * category, difficulty, equipment and body-part spinners. Each spinner pick, and each editor
 * action in the keyword or calorie box, starts getFilterCall. That task posts the current ids and
 * texts, parses the returned exercises and hands them to displayExercises through the shared
 * exercises list. Selections are written into the id fields on the main thread and read by the
 * search task when it runs.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.Hydrawalk_Exercise_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExercise_Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated layout; every view lookup in init goes through it.
	 */
	View rootView;
	TextView backText;
	/**
	 * Spinner labels; index 0 of each is the "Select" placeholder added by getFilterOption, so
	 * spinner position k shows the entry at index k here.
	 */
	ArrayList<String> categoryNames = new ArrayList<String>();
	ArrayList<String> difficultyNames = new ArrayList<String>();
	ArrayList<String> equipmentNames = new ArrayList<String>();
	ArrayList<String> bodyPartNames = new ArrayList<String>();
	/**
	 * Id/name maps index-aligned with the name lists above. Index 0 holds an empty id, so spinner
	 * position k maps to the id in categoryItems.get(k). Example: with server categories A and B
	 * the names are Select, A, B, and picking B (position 2) sends B's id.
	 */
	ArrayList<HashMap<String, String>> categoryItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> difficultyItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> equipmentItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> bodyPartItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Results of the last finished search; displayExercises draws from it and the ADD and MORE
	 * buttons index into it.
	 */
	ArrayList<Hydrawalk_Exercise_Model> exercises = new ArrayList<Hydrawalk_Exercise_Model>();
	RelativeLayout categoryLayout, difficultyLayout, creatorLayout,
			bodyPartLayout;
	Spinner categorySpinner, difficultySpinner, equipmentSpinner,
			bodyPartSpinner;
	LinearLayout exerciseListLayout;
	EditText keywordEdit;
	EditText caloriesEdit;
	TextView titleText;

	/**
	 * Each id starts empty (any), since a search may run before its spinner reports a selection.
	 */
	String categoryId = "", equipmentId = "", difficultyId = "", bodyPartId = "";
	/**
	 * Title from the "name" argument. The value "Exercise" hides the ADD button on every row;
	 * without arguments it stays empty and ADD is shown.
	 */
	String exerciseName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here, because the fragment manager adds the returned view to the container
		// itself.
		rootView = inflater.inflate(
				R.layout.hydrawalk_exercise_searchexercise_fragment, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after the view exists. When the fragment returns from the back stack its view is
		// rebuilt and init runs again, which refetches the filter options.
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set on every pause, so leaving by back, by ADD or by opening details all set this static
		// flag.
		CreateProgram_Fragment.isRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen under its class name each time it becomes visible.
		Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
	}

	private void init() {

		// getArguments is null when the fragment was created without a bundle, which leaves
		// exerciseName empty.
		Bundle args = getArguments();
		if (args != null) {
			exerciseName = args.getString("name");
		}

		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		titleText.setText(exerciseName);
		categoryLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_category);
		categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_category);
		keywordEdit = (EditText) rootView.findViewById(R.id.edt_keyword);
		difficultyLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_of_difficulty);
		difficultySpinner = (Spinner) rootView
				.findViewById(R.id.spinner_difficulty);
		creatorLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_of_hbpcreator);
		equipmentSpinner = (Spinner) rootView
				.findViewById(R.id.spinner_equipment);
		bodyPartSpinner = (Spinner) rootView.findViewById(R.id.spinner_bodypart);
		exerciseListLayout = (LinearLayout) rootView
				.findViewById(R.id.list_of_exercise);
		backText = (TextView) rootView.findViewById(R.id.tv_back);
		bodyPartLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_bodypart);
		caloriesEdit = (EditText) rootView.findViewById(R.id.edt_total_calories);

		// The spinners stay empty until the filter options arrive. Without a network only a toast
		// is shown, and no retry is scheduled.
		if (Utils.isNetworkAvailable(getActivity())) {
			new getFilterOption().execute();
		} else {
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT)
					.show();
		}

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// For an ArrayAdapter the item id equals the position. Id 0 is the placeholder and
				// maps to an empty id, meaning no filter; any other position indexes the aligned
				// item list.
				categoryId = (categorySpinner.getSelectedItemId() != 0) ? categoryItems
						.get((int) categorySpinner.getSelectedItemId()).get(
								"id") : "";

				// Each selection starts a fresh search task with all current filters, not only the
				// one that changed.
				if (Utils.isNetworkAvailable(getActivity())) {
					new getFilterCall().execute();
				} else {
					Toast.makeText(getActivity(), "No Internet",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		difficultySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Same position-to-id mapping as the category spinner, applied to
						// difficultyItems.
						difficultyId = (difficultySpinner.getSelectedItemId() != 0) ? difficultyItems
								.get((int) difficultySpinner.getSelectedItemId()).get(
										"id") : "";

						if (Utils.isNetworkAvailable(getActivity())) {
							new getFilterCall().execute();
						} else {
							Toast.makeText(getActivity(), "No Internet",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		equipmentSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The label shown came from equipment_name in the response, but the id is
						// taken from the same index in equipmentItems.
						equipmentId = (equipmentSpinner.getSelectedItemId() != 0) ? equipmentItems
								.get((int) equipmentSpinner.getSelectedItemId()).get(
										"id") : "";

						if (Utils.isNetworkAvailable(getActivity())) {
							new getFilterCall().execute();
						} else {
							Toast.makeText(getActivity(), "No Internet",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		bodyPartSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Same mapping for body parts; the id is sent as bmuscle_id.
						bodyPartId = (bodyPartSpinner.getSelectedItemId() != 0) ? bodyPartItems
								.get((int) bodyPartSpinner.getSelectedItemId()).get(
										"id") : "";

						if (Utils.isNetworkAvailable(getActivity())) {
							new getFilterCall().execute();
						} else {
							Toast.makeText(getActivity(), "No Internet",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Any editor action triggers a search with the current keyword. Returning false lets the
		// framework's default handling for the action still run.
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (Utils.isNetworkAvailable(getActivity())) {
					new getFilterCall().execute();
				} else {
					Toast.makeText(getActivity(), "No Internet",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		// The calorie text is sent exactly as typed; it is not parsed or checked here.
		caloriesEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (Utils.isNetworkAvailable(getActivity())) {
					new getFilterCall().execute();
				} else {
					Toast.makeText(getActivity(), "No Internet",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		// The surrounding layouts forward taps to onClick, so tapping anywhere in a row opens its
		// spinner.
		categoryLayout.setOnClickListener(this);
		difficultyLayout.setOnClickListener(this);
		creatorLayout.setOnClickListener(this);
		backText.setOnClickListener(this);
		bodyPartLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_category:
				categorySpinner.performClick();
				break;

			case R.id.layout_of_difficulty:
				difficultySpinner.performClick();
				break;

			// The creator layout opens the equipment spinner.
			case R.id.layout_of_hbpcreator:
				equipmentSpinner.performClick();
				break;

			case R.id.layout_bodypart:
				bodyPartSpinner.performClick();
				break;

			case R.id.tv_back:
				// Pops this screen off the back stack; onPause then sets the refresh flag.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
		}
	}

	/**
	 * Runs one search. It shows a blocking dialog and posts the filters off the main thread, then
	 * on the main thread swaps the results into exercises and redraws the rows.
	 */
	public class getFilterCall extends AsyncTask {

		String response;
		ProgressDialog progressDialog;
		/**
		 * Private to this task instance, so parsing never writes to the list that displayExercises
		 * reads.
		 */
		ArrayList<Hydrawalk_Exercise_Model> results = new ArrayList<Hydrawalk_Exercise_Model>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {

			// The previous results are replaced when the search finishes, so a failed or non-200
			// search leaves the list empty and displayExercises shows no rows.
			results.clear();

			// The credentials travel in the URL as a JSON object appended to the endpoint, while
			// the filters go in the POST body.
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("apik", Constant.Apik);
				jsonObj.put("apip", Constant.Apip);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String urlString = Constant.HYDRAWALK_SEARCH_EXERCISE
					+ jsonObj.toString();

			// the full URL carries the API credentials, so only the endpoint is logged
			Log.e("SEARCH_EXERCISE = ", Constant.HYDRAWALK_SEARCH_EXERCISE);

			try {
				URL url = new URL(urlString);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Both waits are 20 seconds. A timeout surfaces as an IOException caught below,
				// leaving results empty.
				conn.setReadTimeout(20000);
				conn.setConnectTimeout(20000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");

				DataOutputStream localDataOutputStream = new DataOutputStream(
						conn.getOutputStream());

				// Empty strings are sent for spinners left on "Select", and the keyword and
				// calorie texts are sent even when blank, so every request carries all six fields.
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("category", categoryId));
				param.add(new BasicNameValuePair("equipments_id", equipmentId));
				param.add(new BasicNameValuePair("difficulty_id", difficultyId));
				param.add(new BasicNameValuePair("bmuscle_id", bodyPartId));
				param.add(new BasicNameValuePair("keyword", keywordEdit
						.getText().toString()));
				param.add(new BasicNameValuePair("calorie_burn", caloriesEdit
						.getText().toString()));

				// Utils.getQuery turns the pairs into the body text written to the connection.
				localDataOutputStream.writeBytes(Utils.getQuery(param));

				Log.e("JSON Input", param.toString());

				localDataOutputStream.flush();
				localDataOutputStream.close();

				// getOutputStream has already opened the connection. getResponseCode then
				// completes the request and reads the status.
				conn.connect();

				// Any status other than 200 leaves response null, so nothing is parsed and results
				// stays empty.
				int CheckCode = conn.getResponseCode();
				if (CheckCode == 200) {
					response = Utils.readStream(conn.getInputStream());
				}

				if (response != null && !response.equals(null)) {

					// The body must be a JSON array of exercise objects. Anything else throws
					// JSONException, which is caught below and leaves no results.
					JSONArray array = new JSONArray(response);

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Hydrawalk_Exercise_Model exercise = new Hydrawalk_Exercise_Model();
						// optString yields an empty string for a missing key, so every model field
						// is non-null even when the server omits it.
						exercise.setId(object.optString("id"));
						exercise.setCategory(object.optString("category"));
						exercise.setName(object.optString("name"));
						exercise.setDefault_cal_burn(object.optString("default_cal_burn"));
						exercise.setMale_commentary(object.optString("male_commentary"));
						exercise.setFemale_commentary(object.optString("female_commentary"));
						exercise.setDificulty(object.optString("dificulty"));
						exercise.setOverview(object.optString("overview"));
						exercise.setMeta_tags(object.optString("meta_tags"));
						exercise.setImage1(object.optString("image1"));
						exercise.setImage2(object.optString("image2"));
						exercise.setVideo(object.optString("video"));
						exercise.setCreated(object.optString("created"));
						exercise.setModified_date(object.optString("modified_date"));
						// The default_* values become the sets, reps, rests and durations that
						// displayExercises shows on each row.
						exercise.setTotal_sets(object.optString("default_sets"));
						exercise.setReps_per_set(object.optString("default_reps"));
						exercise.setRest_between_set(object.optString("default_rep_rest"));
						exercise.setRep_duration(object.optString("default_duration"));
						exercise.setRest_before_next_exrcise(object.optString("default_rest"));
						// A missing nested array becomes an empty list, so the model holds a list
						// for body parts, equipment and steps in every case.
						JSONArray bodyList = object.optJSONArray("body_part_data");
						ArrayList<String> body = new ArrayList<String>();
						if (bodyList != null) {
							for (int j = 0; j < bodyList.length(); j++) {
								body.add(bodyList.optString(j));
							}
						}
						exercise.setBody_part_data(body);
						JSONArray equipList = object.optJSONArray("equipment_data");
						ArrayList<String> equipment = new ArrayList<String>();
						if (equipList != null) {
							for (int j = 0; j < equipList.length(); j++) {
								equipment.add(equipList.optString(j));
							}
						}
						exercise.setEquipment_data(equipment);
						JSONArray stepList = object.optJSONArray("exercise_step_data");
						ArrayList<String> steps = new ArrayList<String>();
						if (stepList != null) {
							for (int j = 0; j < stepList.length(); j++) {
								steps.add(stepList.optString(j));
							}
						}
						exercise.setExercise_step_data(steps);

						results.add(exercise);
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Runs on the main thread, so replacing exercises and rebuilding the rows here does
			// not overlap the background work.
			progressDialog.dismiss();
			// Refilled in place. The rows rebuilt next, and their buttons, index into this same
			// list object.
			exercises.clear();
			exercises.addAll(results);
			displayExercises();
		}
	}

	/**
	 * Loads the four filter lists once per init and binds them to the spinners.
	 */
	class getFilterOption extends AsyncTask {

		String response;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Each list is reset and seeded with its placeholder first, so a failed request still
			// leaves every spinner holding just "Select".
			categoryNames.clear();
			equipmentNames.clear();
			difficultyNames.clear();
			bodyPartNames.clear();

			categoryNames.add("Select");
			equipmentNames.add("Select");
			difficultyNames.add("Select");
			bodyPartNames.add("Select");

			categoryItems.clear();
			equipmentItems.clear();
			difficultyItems.clear();
			bodyPartItems.clear();

			// One map with an empty id and name is the index-0 entry of all four item lists.
			// Nothing writes to it after this.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id", "");
			hashMap.put("name", "");

			categoryItems.add(hashMap);
			equipmentItems.add(hashMap);
			difficultyItems.add(hashMap);
			bodyPartItems.add(hashMap);

			JSONObject jsonObjData = null;

			// Built as JSON text with unquoted keys and values, which the org.json parser accepts
			// leniently. The user id comes from preferences, with an empty default.
			String inputStr = "{apik:" + Constant.Apik + ",apip:"
					+ Constant.Apip
					+ ",user_id:"
					+ Pref.getValue(getActivity(), Constant.PREF_USERID, "")
					+ "}?debug=0";
			try {
				jsonObjData = new JSONObject(inputStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String urlString = Constant.HYDRAWALK_GET_FILTEROPTION
					+ jsonObjData.toString();

			// the full URL carries the API credentials, so only the endpoint is logged
			Log.e("FILTEROPTION", Constant.HYDRAWALK_GET_FILTEROPTION);

			try {
				URL url = new URL(urlString);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 60-second waits, longer than the search's 20, for the single request that fills
				// every spinner.
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(60000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				// Nothing is written to the body; the only input is the JSON in the URL.
				conn.connect();

				int CheckCode = conn.getResponseCode();
				if (CheckCode == 200) {
					response = Utils.readStream(conn.getInputStream());
				}

				// response stays null on any status other than 200, which leaves only the
				// placeholders.
				if (response != null) {
					JSONObject json = new JSONObject(response);
					// Each array is optional. A missing key skips that filter and leaves its
					// spinner with the placeholder alone.
					JSONArray categoryArray = json.optJSONArray("category");
					if (categoryArray != null) {
						for (int i = 0; i < categoryArray.length(); i++) {
							JSONObject object = categoryArray.optJSONObject(i);
							// The name and its map are appended together, so index k in
							// categoryNames and categoryItems is the same entry.
							categoryNames.add(object.optString("name"));

							HashMap<String, String> categories = new HashMap<String, String>();
							categories.put("id", object.optString("id"));
							categories.put("name", object.optString("name"));
							categoryItems.add(categories);
						}
					}

					JSONArray difficultyArray = json.optJSONArray("difficulty");
					if (difficultyArray != null) {
						for (int i = 0; i < difficultyArray.length(); i++) {
							JSONObject object = difficultyArray.optJSONObject(i);
							difficultyNames.add(object.optString("name"));

							HashMap<String, String> levels = new HashMap<String, String>();
							levels.put("id", object.optString("id"));
							levels.put("name", object.optString("name"));
							difficultyItems.add(levels);
						}
					}

					JSONArray equipementArray = json
							.optJSONArray("equipment_list");
					if (equipementArray != null) {
						for (int i = 0; i < equipementArray.length(); i++) {
							JSONObject object = equipementArray.optJSONObject(i);
							// Equipment entries carry their label in equipment_name, unlike the
							// other three arrays. It is stored under "name" so all the maps have
							// the same shape.
							equipmentNames.add(object.optString("equipment_name"));

							HashMap<String, String> equipment = new HashMap<String, String>();
							equipment.put("id", object.optString("id"));
							equipment.put("name", object.optString("equipment_name"));
							equipmentItems.add(equipment);
						}
					}

					JSONArray bodyPartArray = json.optJSONArray("body_part_list");
					if (bodyPartArray != null) {
						for (int i = 0; i < bodyPartArray.length(); i++) {
							JSONObject object = bodyPartArray.optJSONObject(i);
							bodyPartNames.add(object.optString("name"));

							HashMap<String, String> bodyPart = new HashMap<String, String>();
							bodyPart.put("id", object.optString("id"));
							bodyPart.put("name", object.optString("name"));
							bodyPartItems.add(bodyPart);
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			progressDialog.dismiss();

			// The adapters are made here because the lists are complete only after doInBackground.
			// Each uses R.layout.text for its rows and reads its name list directly.
			ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.text, categoryNames);
			categorySpinner.setAdapter(categoryAdapter);

			ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.text, difficultyNames);
			difficultySpinner.setAdapter(difficultyAdapter);

			ArrayAdapter<String> equipmentAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.text, equipmentNames);
			equipmentSpinner.setAdapter(equipmentAdapter);

			ArrayAdapter<String> bodyPartAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.text, bodyPartNames);
			bodyPartSpinner.setAdapter(bodyPartAdapter);

		}
	}

	/**
	 * Rebuilds the result list from exercises: one inflated row per exercise, filled with its
	 * default values, with an ADD and a MORE button.
	 */
	void displayExercises() {
		// Old rows are removed first, so an empty result leaves the list blank.
		exerciseListLayout.removeAllViews();
		if (exercises.size() > 0) {
			for (int i = 0; i < exercises.size(); i++) {

				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so the row gets the container's default layout
				// parameters when addView adds it.
				View v = inflater.inflate(R.layout.hw_raw_exercise, null);
				final TextView title = (TextView) v
						.findViewById(R.id.tv_program_name);
				TextView sets = (TextView) v.findViewById(R.id.tv_sets);
				TextView repsPerSet = (TextView) v
						.findViewById(R.id.tv_set_reps);
				TextView restBetweenSet = (TextView) v
						.findViewById(R.id.tv_set_rest);
				TextView useProgram = (TextView) v
						.findViewById(R.id.use_program);
				TextView editProgram = (TextView) v
						.findViewById(R.id.edit_program);
				ImageView deleteProgram = (ImageView) v
						.findViewById(R.id.iv_delete_program);
				TextView perRepTime = (TextView) v
						.findViewById(R.id.tv_rep_duration);
				final TextView restTime = (TextView) v
						.findViewById(R.id.tv_total_duration);

				ImageView dragImage = (ImageView) v.findViewById(R.id.iv_drag);
				ImageView itemImage = (ImageView) v
						.findViewById(R.id.iv_exercise);

				// The drag handle and delete button are part of the row layout and are hidden on
				// every row here.
				dragImage.setVisibility(View.GONE);
				deleteProgram.setVisibility(View.GONE);

				GlideDrawableImageViewTarget glideImage = new GlideDrawableImageViewTarget(
						itemImage);

				// bundled drawable first, otherwise the downloaded file on external storage
				try {
					// Looks for a bundled drawable named like image1 without its .gif suffix;
					// getIdentifier returns 0 when none exists. Example: image1 "squat.gif" tries
					// drawable squat, and if that is absent loads hb_squat.gif from a fixed folder
					// on external storage.
					int imageId = getResources().getIdentifier(
							exercises.get(i).getImage1().replace(".gif", ""),
							"drawable", getActivity().getPackageName());
					if (imageId != 0) {
						Glide.with(getActivity())
								.load(imageId).into(glideImage);
					} else {
						String filepath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/UnlockingLife/hb_"
								+ exercises.get(i).getImage1();
						// The file is loaded with the source cached on disk and the memory cache
						// skipped. A thumbnail at a tenth of full size is requested alongside the
						// full image.
						Glide.with(getActivity()).load(Uri.fromFile(new File(filepath)))
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.thumbnail(0.1F).crossFade().dontAnimate()
								.skipMemoryCache(true).into(glideImage);
					}

				} catch (Exception e) {

				}
				// Any exception while choosing or loading the image is swallowed above, so the row
				// still gets its texts.
				title.setText(exercises.get(i).getName());
				sets.setText(exercises.get(i).getTotal_sets());
				repsPerSet.setText(exercises.get(i).getReps_per_set());
				restBetweenSet.setText(exercises.get(i).getRest_between_set());

				perRepTime.setText(exercises.get(i).getRep_duration());
				restTime.setText(exercises.get(i).getRest_before_next_exrcise());
				editProgram.setText("MORE");
				useProgram.setText("ADD");


				// Compared against the title argument: "Exercise" hides ADD, and any other title
				// shows it.
				if (exerciseName.equals("Exercise")) {
					useProgram.setVisibility(View.GONE);
				} else {
					useProgram.setVisibility(View.VISIBLE);
				}


				// Copied to a final local because the click listeners read it later, after the
				// loop has moved on.
				final int index = i;

				useProgram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Appends the exercise to both static lists of CreateProgram_Fragment,
						// sets its refresh flag and returns to the previous screen.
						CreateProgram_Fragment.isRefresh = true;
						CreateProgram_Fragment.existingExerciseList
								.add(exercises.get(index));
						CreateProgram_Fragment.defaultExerciseList
								.add(exercises.get(index));
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});

				editProgram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bundle carries only the exercise's id and name.
						Bundle b = new Bundle();
						b.putString("id", exercises.get(index).getId());
						b.putString("name", exercises.get(index).getName());

						ExerciseDetails_fragment details_fragment = new ExerciseDetails_fragment();
						details_fragment.setArguments(b);

						FragmentTransaction fragmentTransaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						// Replaces the fragment in the shared container and adds a back-stack
						// entry. Pressing back returns to this search, whose view and filters init
						// rebuilds.
						fragmentTransaction.replace(
								R.id.my_dynamic_fragment,
								details_fragment);
						fragmentTransaction.addToBackStack("ExerciseDetails");
						fragmentTransaction.commit();
					}
				});

				// Rows are added in result order, so the list matches the order of the server's
				// array.
				exerciseListLayout.addView(v);
			}
		}
	}

}
