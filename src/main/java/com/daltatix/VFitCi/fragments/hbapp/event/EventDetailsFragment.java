package com.daltatix.VFitCi.fragments.hbapp.event;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call runs in an inner AsyncTask: doInBackground fills fragment fields, and
 * onPostExecute reads them on the main thread. The inner classes reach fragment state through the
 * implicit outer reference, so they rely on the fragment still being attached when they finish.
 */
public class EventDetailsFragment extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView backButton, bannerImage;
    TextView imInButton, maybeButton;
    TextView titleText, locationText, startTimeText, endTimeText, descriptionText;
    String eventId = "", serverEventId = "", eventName = "", eventDescription = "", eventImageUrl = "", eventDate = "", eventStartTime = "", eventEndTime = "", eventLocation = "", eventLatitude = "", eventLongitude = "", eventMessage = "", joinStatus = "";

    /**
     * Starts the details request before looking up the views. This order still works because
     * execute runs only onPreExecute at once and posts onPostExecute to the main thread, which
     * runs after init and onCreateView have returned. Without arguments nothing is fetched, and
     * the views keep their layout text.
     */
    public void init() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing id becomes "", and that empty value is still sent as event_id.
            eventId = bundle.getString("event_id", "");
            if (Utils.isNetworkAvailable(getActivity())) {
                new getEventDetails().execute(new String[0]);
            } else {
                Utils.showNoInternetDialog(getActivity());
            }
        }

        // findViewById returns null for an id absent from the layout, and the setOnClickListener
        // call on it then throws. The empty catch stops the remaining wiring silently, so later
        // buttons get no listener.
        try {
            bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);
            titleText = (TextView) rootView.findViewById(R.id.tv_event_title_desc);
            locationText = (TextView) rootView.findViewById(R.id.tv_location);
            startTimeText = (TextView) rootView.findViewById(R.id.tv_start_time);
            endTimeText = (TextView) rootView.findViewById(R.id.tv_end_time);
            descriptionText = (TextView) rootView.findViewById(R.id.tv_desc_event);
            backButton = (ImageView) rootView.findViewById(R.id.iv_back_event_details);
            imInButton = (TextView) rootView.findViewById(R.id.tv_iamin);
            maybeButton = (TextView) rootView.findViewById(R.id.tv_maybe);
            // bookingLayout is declared near the end of the class; showEventDetails appends one
            // row per booking to it.
            bookingLayout = (LinearLayout) rootView.findViewById(R.id.layout_of_booking);

            backButton.setOnClickListener(this);
            imInButton.setOnClickListener(this);
            maybeButton.setOnClickListener(this);

        } catch (Exception e) {
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_event_details:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_iamin:
                // When bookings exist the user must pick one from a list dialog, and that row's
                // button starts joinEvent with its booking id. The dialog is kept in a field so
                // the row can dismiss it.
                if (bookingList.size() > 0) {
                    bookingListDialog = new Dialog(getActivity());
                    bookingListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    bookingListDialog.setContentView(R.layout.event_raw_bookinglist);
                    ListView listView = (ListView) bookingListDialog.findViewById(R.id.list_of_booking);
                    EventBookingAdapter adapter = new EventBookingAdapter(getActivity(), bookingList);
                    listView.setAdapter(adapter);
                    bookingListDialog.show();
                } else {
                    // An event with no bookings is joined at once, as "maybe" is below.
                    joinStatus = "1";
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // An empty booking id makes the request carry booking_id "".
                        new joinEvent("").execute(new String[0]);
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }
                }
                break;
            case R.id.tv_maybe:

                // "Maybe" never goes through the booking list, even when bookings exist.
                joinStatus = "2";
                if (Utils.isNetworkAvailable(getActivity())) {
                    new joinEvent("").execute(new String[0]);
                } else {
                    Utils.showNoInternetDialog(getActivity());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_details_fragment, container,
                false);
        // init reads rootView, so inflation must come first.
        init();

        return rootView;
    }

    /**
     * Fetches the event and its bookings in the background, then fills the views. It is a raw
     * AsyncTask, so params and the result travel as Object and are cast in the overrides.
     */
    public class getEventDetails extends AsyncTask {

        ProgressDialog progressDialog;
        String response;

        /**
         * Clears bookingList first so a rerun does not keep old entries. It builds a JSON request
         * from the user, the event and the two constant keys, appends its text to the details
         * endpoint, and reads the body only on HTTP 200. A non-200 reply leaves response null, so
         * every field keeps its earlier value. It always returns null; results reach the main
         * thread only through fields.
         */
        protected String loadEventDetails(String... params) {
            bookingList.clear();

            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                requestObject.put("event_id", eventId);
                requestObject.put("apik", Constant.Apik);
                requestObject.put("apip", Constant.Apip);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is concatenated onto the endpoint string, and nothing is written to
            // the connection body even though output is enabled.
            String REQUEST_PARAMETER = Constant.EVENTS_DETAILS + requestObject.toString();
            try {
                URL url = new URL(REQUEST_PARAMETER);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setReadTimeout(60000);
                urlConn.setConnectTimeout(60000);
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.connect();
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //read the result from the server
                    response = Utils.readStream(urlConn.getInputStream());
                }
                if (response != null) {

                    JSONObject jsonObj = new JSONObject(response);
                    serverEventId = jsonObj.optString("id");
                    eventName = jsonObj.optString("name");
                    eventDescription = jsonObj.optString("description");
                    eventImageUrl = jsonObj.optString("image");
                    eventDate = jsonObj.optString("date");
                    eventStartTime = jsonObj.optString("start_time");
                    eventEndTime = jsonObj.optString("end_time");
                    eventLocation = jsonObj.optString("location");
                    eventLatitude = jsonObj.optString("latitude");
                    eventLongitude = jsonObj.optString("longitude");
                    eventMessage = jsonObj.optString("Message");
                    joinStatus = jsonObj.optString("join_status");
                    // Each booking becomes a map with the keys booking_id, manager, location and
                    // date. showEventDetails, the list adapter and the Book now handler read these
                    // keys; missing keys become "".
                    JSONArray bookings = jsonObj.optJSONArray("booking_detail");
                    if (bookings != null) {
                        for (int i = 0; i < bookings.length(); i++) {
                            JSONObject jsonObject = bookings.optJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("booking_id", jsonObject.optString("booking_id"));
                            hashMap.put("manager", jsonObject.optString("manager"));
                            hashMap.put("location", jsonObject.optString("location"));
                            hashMap.put("date", jsonObject.optString("date"));
                            bookingList.add(hashMap);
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

        protected void showEventDetails(String result) {

            super.onPostExecute(result);
            progressDialog.dismiss();

            if (bookingList.size() > 0) {
                imInButton.setText("Book Now");
            } else {
                imInButton.setText("I'm in");
            }

            titleText.setText(eventName);
            descriptionText.setText(Html.fromHtml(eventDescription));
            locationText.setText(eventLocation);
            startTimeText.setText(eventStartTime);
            endTimeText.setText(eventEndTime);

            Picasso.with(getActivity())
                    .load(eventImageUrl)
                    .into(bannerImage);

            // The button matching the saved answer is disabled and drawn with blue_green_bg, while
            // the other stays enabled with green_shadow. A "0" enables both, and any other value
            // leaves both as they were.
            if (joinStatus.equals("0")) {
                imInButton.setEnabled(true);
                maybeButton.setEnabled(true);
                imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
            } else if (joinStatus.equals("1")) {
                imInButton.setEnabled(false);
                maybeButton.setEnabled(true);
                imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
                maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
            } else if (joinStatus.equals("2")) {
                imInButton.setEnabled(true);
                maybeButton.setEnabled(false);
                imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
            }

            // Inflates one read-only row per booking, with its Book now button hidden, and appends
            // it to bookingLayout. Rows are only ever added here, never removed.
            if (bookingList.size() > 0) {

                for (int i = 0; i < bookingList.size(); i++) {

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view = inflater.inflate(R.layout.event_raw_list, bookingLayout, false);

                    TextView managerText, bookingLocationText, dateText, bookNowButton;
                    managerText = (TextView) view.findViewById(R.id.tv_manager);
                    bookingLocationText = (TextView) view.findViewById(R.id.tv_location);
                    dateText = (TextView) view.findViewById(R.id.tv_date);
                    bookNowButton = (TextView) view.findViewById(R.id.tv_book_now);
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.main_layout);

                    linearLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_boader));
                    bookNowButton.setVisibility(View.GONE);
                    managerText.setText(bookingList.get(i).get("manager"));
                    bookingLocationText.setText(bookingList.get(i).get("location"));
                    dateText.setText(bookingList.get(i).get("date"));

                    bookingLayout.addView(view);
                }

            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every shown execute call passes a String[], which arrives as
            // the objects array.
            return loadEventDetails((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showEventDetails((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside execute, so the non-cancelable dialog is showing before
            // the background work starts. Only the post-execute method dismisses it.
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * bookingId here is the booking the server returned in a joinEvent reply, and it is what
     * afterjoinEvent sends. joinEvent's own field of the same name holds the id the user tapped.
     * bookingDialog is created by joinEvent and closed by afterjoinEvent.
     */
    String bookingId = "", bookingLocation = "";
    Dialog bookingDialog = null;
    /**
     * Each joinEvent run refills the three lists. bookingDurations feeds the duration spinner,
     * bookingTimes holds the full time strings sent on submit, and bookingTimeLabels holds the
     * part of each that is shown. The entries share an index, so one spinner position selects the
     * matching full time.
     */
    ArrayList<String> bookingDurations = new ArrayList<>();
    ArrayList<String> bookingTimes = new ArrayList<>();
    ArrayList<String> bookingTimeLabels = new ArrayList<>();

    /**
     * Sends the user's answer for the event. With joinStatus "1" the reply may carry booking
     * options, and then a duration-and-time dialog opens instead of finishing.
     */
    public class joinEvent extends AsyncTask {

        ProgressDialog progressDialog;
        String response, message = "", status = "";

        /**
         * Shadows the fragment's bookingId, so unqualified uses inside this class mean this field.
         * The value from the response is therefore stored through EventDetailsFragment.this.
         */
        String bookingId = "";

        public joinEvent(String bookingId) {
            this.bookingId = bookingId;
        }

        protected String loadBookingOptions(String... params) {

            // Clearing first means a failed or option-free reply leaves the lists empty rather
            // than holding the previous run's options.
            bookingTimes.clear();
            bookingTimeLabels.clear();
            bookingDurations.clear();

            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                requestObject.put("event_id", eventId);
                requestObject.put("apik", Constant.Apik);
                requestObject.put("apip", Constant.Apip);
                // The caller must already have set joinStatus, because it is read here on the
                // background thread.
                requestObject.put("join_status", joinStatus);
                requestObject.put("booking_id", bookingId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String REQUEST_PARAMETER = Constant.EVENTS_JOIN + requestObject.toString();
            try {
                URL url = new URL(REQUEST_PARAMETER);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setReadTimeout(60000);
                urlConn.setConnectTimeout(60000);
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.connect();
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //read the result from the server
                    response = Utils.readStream(urlConn.getInputStream());
                }
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);
                    message = jsonObj.optString("Message");
                    status = jsonObj.optString("status");

                    // optJSONObject gives null when the key is absent or is not an object. Calling
                    // equals on that null throws, and the empty catch skips the update, so
                    // bookingId and bookingLocation keep whatever an earlier run stored.
                    JSONObject booking_detail = jsonObj.optJSONObject("booking_detail");
                    try {
                        if (!booking_detail.equals(null) && !booking_detail.equals("null")) {
                            EventDetailsFragment.this.bookingId = booking_detail.optString("booking_id");
                            bookingLocation = booking_detail.optString("location");
                        }
                    } catch (Exception e) {
                    }


                    // A missing array makes length() throw on null. The catch absorbs it and
                    // leaves bookingDurations empty.
                    JSONArray booking_durations = jsonObj.optJSONArray("booking_durations");
                    try {
                        if (booking_durations.length() > 0) {
                            for (int i = 0; i < booking_durations.length(); i++) {
                                bookingDurations.add(booking_durations.optString(i));
                            }
                        }
                    } catch (Exception e) {
                    }

                    JSONArray times = jsonObj.optJSONArray("times");
                    try {
                        if (times.length() > 0) {
                            for (int i = 0; i < times.length(); i++) {
                                bookingTimes.add(times.optString(i));
                                // Characters 11 to 18 are shown, so a value like "xxxx-xx-xx
                                // 09:30:00" shows as "09:30:00". A string shorter than 19
                                // characters throws after its full value was added, and the catch
                                // ends the loop at that item.
                                bookingTimeLabels.add(times.optString(i).substring(11, 19));
                            }
                        }
                    } catch (Exception e) {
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

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void checkBookingStatus(String result) {

            super.onPostExecute(result);
            progressDialog.dismiss();

            if (joinStatus.equals("1") && status.equals("2")) {

                bookingDialog = new Dialog(getActivity());
                bookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                bookingDialog.setContentView(R.layout.event_raw_booking);

                TextView title = (TextView) bookingDialog.findViewById(R.id.tv_title);
                Spinner durationSpinner = (Spinner) bookingDialog.findViewById(R.id.spn_duration);
                ImageView durationArrow = (ImageView) bookingDialog.findViewById(R.id.iv_arrow1);
                Spinner timeSpinner = (Spinner) bookingDialog.findViewById(R.id.spn_time);
                ImageView timeArrow = (ImageView) bookingDialog.findViewById(R.id.iv_arrow2);
                TextView submitButton = (TextView) bookingDialog.findViewById(R.id.tv_submit);

                // The title keeps its layout text only when the location is the literal text
                // "null". An empty location still replaces it with "".
                if (!bookingLocation.equals(null) && !bookingLocation.equals("null")) {
                    title.setText(bookingLocation);
                }

                ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.text, bookingDurations);
                ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.text, bookingTimeLabels);

                durationSpinner.setAdapter(arrayAdapter1);
                timeSpinner.setAdapter(arrayAdapter2);

                // The arrow images only open their spinners, so each arrow and spinner act as one
                // control.
                durationArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        durationSpinner.performClick();
                    }
                });

                timeArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSpinner.performClick();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // ArrayAdapter item ids equal positions, so the selected id indexes
                            // bookingDurations and bookingTimes directly. An empty list makes get
                            // throw, and the catch closes the dialog without sending a request.
                            new afterjoinEvent(bookingDurations.get((int) durationSpinner.getSelectedItemId()), bookingTimes.get((int) timeSpinner.getSelectedItemId()))
                                    .execute(new String[0]);
                        } catch (Exception e) {
                            bookingDialog.dismiss();
                        }

                    }
                });

                bookingDialog.show();

            } else {
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                // h is the hour 1 to 12. Commas are removed from the date first, so "05 Mar, 2019"
                // plus "9:30 AM" parses as "05 Mar 2019 9:30 AM".
                String pattern = "dd MMM yyyy h:mm a";
                // The start time is read back from the view that showEventDetails filled. Joining
                // before the details arrive gives text that fails to parse, and then no reminder
                // is set. SimpleDateFormat uses the device's default locale, so the month name
                // must match it.
                String compDate = eventDate.replace(",", "") + " " + startTimeText.getText().toString();
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                Date date = null;
                try {
                    date = format.parse(compDate);
                } catch (ParseException e) {

                }

                if (date != null) {
                    long millis = date.getTime();
                    // 86,400,000 ms is 24 × 60 × 60 × 1000, one day, so the alarm is set for the
                    // same clock time on the day before the event. For a start less than a day
                    // away that time is already past, and AlarmManager delivers it right away.
                    long beforedays = 86400000;


                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                    String action = "android.media.action.DISPLAY_NOTIFICATION";
                    Intent intent = new Intent(action);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("name", titleText.getText().toString());
                    intent.putExtra("title", "Event Reminder");
                    // Request code 540 with FLAG_CANCEL_CURRENT replaces any pending reminder
                    // built from the same intent. Only the most recently joined event keeps a
                    // reminder set by this code.
                    PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 540, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // setExact needs API 19, which is why the post-execute methods carry the
                    // KITKAT annotation. The broadcast is limited to this app's package and
                    // carries the event name and a fixed title.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis - beforedays, sender);
                }

                // Same button rule as in showEventDetails, now applied to the answer just sent.
                if (joinStatus.equals("0")) {
                    imInButton.setEnabled(true);
                    maybeButton.setEnabled(true);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                } else if (joinStatus.equals("1")) {
                    imInButton.setEnabled(false);
                    maybeButton.setEnabled(true);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                } else if (joinStatus.equals("2")) {
                    imInButton.setEnabled(true);
                    maybeButton.setEnabled(false);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The same String[] cast as in getEventDetails; the result is always null.
            return loadBookingOptions((String[]) objects);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(Object o) {
            checkBookingStatus((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    public class afterjoinEvent extends AsyncTask {

        ProgressDialog progressDialog;
        String response, message = "", status = "";
        /**
         * time is the full string taken from bookingTimes, not the shown label.
         */
        String duration = "", time = "";

        public afterjoinEvent(String duration, String time) {

            this.time = time;
            this.duration = duration;
        }

        protected String sendJoinRequest(String... params) {

            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                requestObject.put("event_id", eventId);
                requestObject.put("apik", Constant.Apik);
                requestObject.put("apip", Constant.Apip);
                requestObject.put("join_status", joinStatus);
                // Spaces in the time become "+" before the JSON text is appended to the URL.
                requestObject.put("time", time.replace(" ", "+"));
                requestObject.put("duration", duration);
                // This reads the fragment field stored from the joinEvent reply, not the id the
                // user tapped in the list.
                requestObject.put("booking_id", bookingId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String REQUEST_PARAMETER = Constant.EVENTS_JOIN + requestObject.toString();
            try {
                URL url = new URL(REQUEST_PARAMETER);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setReadTimeout(60000);
                urlConn.setConnectTimeout(60000);
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.connect();
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //read the result from the server
                    response = Utils.readStream(urlConn.getInputStream());
                }

                // Logs the raw body, or "null" when the reply was not HTTP 200.
                Log.e("server_response ", String.valueOf(response));
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);
                    message = jsonObj.optString("Message");
                    status = jsonObj.optString("status");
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

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void checkBookingStatus(String result) {

            super.onPostExecute(result);
            progressDialog.dismiss();

            // Only this exact rejection text keeps the dialog open so another time can be picked.
            // Any other message, including "" after a failed request, closes it and continues.
            if (message.equals("Time not available, Please select different time.")) {
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            } else {
                // joinEvent assigns bookingDialog before its submit button can start this task.
                bookingDialog.dismiss();

                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                // Same reminder steps as in joinEvent: one day before the start time shown on
                // screen, replacing any earlier reminder.
                String pattern = "dd MMM yyyy h:mm a";
                String compDate = eventDate.replace(",", "") + " " + startTimeText.getText().toString();
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                Date date = null;
                try {
                    date = format.parse(compDate);
                } catch (ParseException e) {

                }

                if (date != null) {
                    long millis = date.getTime();
                    long beforedays = 86400000;


                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
                    String action = "android.media.action.DISPLAY_NOTIFICATION";
                    Intent intent = new Intent(action);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("name", titleText.getText().toString());
                    intent.putExtra("title", "Event Reminder");
                    PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 540, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis - beforedays, sender);
                }

                // Same button rule as above, using the joinStatus that was sent, which is "1" on
                // this path.
                if (joinStatus.equals("0")) {
                    imInButton.setEnabled(true);
                    maybeButton.setEnabled(true);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                } else if (joinStatus.equals("1")) {
                    imInButton.setEnabled(false);
                    maybeButton.setEnabled(true);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                } else if (joinStatus.equals("2")) {
                    imInButton.setEnabled(true);
                    maybeButton.setEnabled(false);
                    imInButton.setBackground(getActivity().getResources().getDrawable(R.drawable.green_shadow));
                    maybeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_green_bg));
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendJoinRequest((String[]) objects);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(Object o) {
            checkBookingStatus((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }


    Dialog bookingListDialog = null;
    /**
     * getEventDetails fills bookingList, and EventBookingAdapter shares it by reference, so the
     * list dialog shows the latest fetch. bookingListDialog is kept as a field so a row's Book now
     * button can close it.
     */
    ArrayList<HashMap<String, String>> bookingList = new ArrayList<>();
    LinearLayout bookingLayout;

    class EventBookingAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> bookings;
        Context context;
        private LayoutInflater mInflater;

        public EventBookingAdapter(Context context, ArrayList<HashMap<String, String>> bookings) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.bookings = bookings;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never asked for a row.
            if (bookings != null)
                return bookings.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (bookings != null && position >= 0 && position < getCount())
                return bookings.get(position);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the manager value as a number when it parses as an int, otherwise 0. The
            // Book now handler does not use this id; it reads booking_id from the map.
            try {
                if (bookings != null && position >= 0 && position < getCount())
                    return Integer.parseInt(bookings.get(position).get("manager"));
                else return 0;
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView through its ViewHolder tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.event_raw_list, parent, false);
                holder = new ViewHolder();
                holder.managerText = (TextView) convertView.findViewById(R.id.tv_manager);
                holder.bookingLocationText = (TextView) convertView.findViewById(R.id.tv_location);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
                holder.bookNowButton = (TextView) convertView.findViewById(R.id.tv_book_now);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.managerText.setText(bookings.get(position).get("manager"));
            holder.bookingLocationText.setText(bookings.get(position).get("location"));
            holder.dateText.setText(bookings.get(position).get("date"));

            // A new listener is set on every bind, so a reused row captures its current position
            // rather than the one it was first built for.
            holder.bookNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    bookingListDialog.dismiss();

                    // joinStatus is set before the task starts because joinEvent reads it when it
                    // builds the request.
                    joinStatus = "1";
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new joinEvent(bookings.get(position).get("booking_id")).execute(new String[0]);
                    } else {
                        Utils.showNoInternetDialog(getActivity());
                    }

                }
            });


            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            TextView managerText, bookingLocationText, dateText, bookNowButton;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // getClass gives the runtime class, and the name is reported on every resume, not only on
        // first creation.
        Utils.firebaseAnalysis(getActivity(), this.getClass().getSimpleName());
    }

    /**
     * Turns text in "dd MMM yyyy hh:mm a" form into "yyyy/MM/dd HH:mm:ss". The hour switches to
     * the 24-hour clock and zero seconds are added, so "... 09:30 PM" ends as "... 21:30:00".
     * Returns null when parsing fails. Both formats use the default locale and time zone.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "dd MMM yyyy hh:mm a";
        String outputPattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


}
