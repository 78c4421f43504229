/*
 * Shows a chat thread with one partner. It reads the partner's id, type, name and image from the
 * launching intent, fetches messages in a background task, and adds unseen ones to the list
 * adapter on the main thread. Each finished fetch starts a five-second countdown whose end
 * triggers the next fetch, so the screen keeps polling. onPause cancels the countdown and onResume
 * restarts it. Sending posts the text in a second task and then always starts a fetch, so a sent
 * message reaches the list the same way as a received one. Fetches pass the last seen id, and a
 * list of seen ids keeps rows from repeating.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.model.UserMessage;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Ids already handed to the adapter. A fetched message whose id is here is skipped, so
     * overlapping fetches (poll, swipe, after-send) never add the same row twice.
     */
    ArrayList<String> messageIds = new ArrayList<>();
    ArrayList<UserMessage> messages = new ArrayList<>();
    /**
     * Dates that already own a visible date header. It is static, so it is shared by every
     * instance of the class, and init clears it so each opened chat starts with no dates claimed.
     */
    public static ArrayList<String> dateArray = new ArrayList<>();
    Bundle extras = null;
    boolean isRefreshing = false;
    /**
     * Set the first time the poll countdown fires and never reset. From then on, onPreExecute
     * skips the swipe spinner, so background polls stay silent.
     */
    boolean isTimerFinished = false;
    String toId = "";
    String messageType = "";
    /**
     * Sent as lastId on each fetch. It starts empty and is overwritten for every item parsed, so
     * after a fetch it holds the id of the response array's last element.
     */
    String lastMessageId = "";
    MyCounter refreshTimer;
    /**
     * True from onPause until onResume. onFetched checks it, so a fetch that ends while the screen
     * is hidden does not restart polling.
     */
    boolean isPaused = false;

    public static ListView chat_list;
    public static ChatArrayAdapter chatArrayAdapter;
    ImageView sendButton;
    EditText messageInput;
    SwipeRefreshLayout swipeRefresh;
    ImageView profileImage;
    TextView nameText;

    private void init() {
        messages.clear();
        dateArray.clear();
        messageIds.clear();

        // Five seconds in total with one-second ticks. onTick does nothing, so the timer acts only
        // as a five-second delay before onFinish.
        refreshTimer = new MyCounter(5000, 1000);

        sendButton = findViewById(R.id.iv_btnsend);
        messageInput = findViewById(R.id.edt_add_comment);
        profileImage = findViewById(R.id.iv_profile);
        nameText = findViewById(R.id.tv_name);
        chat_list = findViewById(R.id.chat_list);
        chatArrayAdapter = new ChatArrayAdapter(this, 0);
        chatArrayAdapter.notifyDataSetChanged();
        chat_list.setAdapter(chatArrayAdapter);

        extras = getIntent().getExtras();
        if (extras != null) {
            toId = extras.getString("id");
            messageType = extras.getString("type");
            // Upper-cases only the first letter, e.g. "anna" becomes "Anna" and "mary ann" becomes
            // "Mary ann".
            String Name = extras.getString("name").substring(0, 1).toUpperCase() + extras.getString("name").substring(1);
            nameText.setText(Name);
            String imagePath = extras.getString("image");
            try {
                if (!imagePath.equals("") && !imagePath.equals(null)) {
                    // Spaces are replaced with %20 so the path loads as a URL. On success the
                    // fitted image is redrawn as a circle; on error the default profile icon is
                    // shown.
                    Picasso.with(this).load(imagePath.replace(" ", "%20")).fit().into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // The cast expects Picasso to have set a BitmapDrawable. Any other
                                // drawable throws into the empty catch, and the square image
                                // stays.
                                Bitmap imageBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                                imageDrawable.setCircular(true);
                                profileImage.setImageDrawable(imageDrawable);
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onError() {
                            profileImage.setImageResource(R.drawable.pro_icon);
                        }
                    });
                } else {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.pro_icon));
                }
            } catch (Exception e) {
            }
        }
        // The first fetch runs only when online and a partner id is present. Without it, polling
        // starts only after a pause and resume, since onFetched and onResume are the only places
        // that start the countdown.
        if (Utils.isNetworkAvailable(MessageListActivity.this)) {
            if (!toId.equals("") && !toId.equals(null)) {
                new getMessage().execute();
            }
        }

        sendButton.setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(MessageListActivity.this);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the input holds text, so tapping it cannot
                // send an empty message.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_btnsend) {
            // The text is copied into the task before the field is cleared, which lets onSent
            // restore it if sending fails.
            new sendMessage(messageInput.getText().toString()).execute();
            messageInput.setText("");
        }
    }

    @Override
    public void onRefresh() {
        if (Utils.isNetworkAvailable(MessageListActivity.this)) {
            isRefreshing = true;
            // A swipe starts a fetch alongside any poll already in flight. messageIds filters the
            // rows both fetches return.
            new getMessage().execute();
        }

    }

    /**
     * Fetches messages for this partner and type, queues each unseen one onto the adapter, and on
     * completion restarts the poll countdown. That restart is what keeps polling alive.
     */
    public class getMessage extends AsyncTask<String, String, String> {
        String defaultError = "Something went to wrong. Please try again.";
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Only fetches that start before the first countdown finishes turn on the swipe
                // spinner.
                if (!isTimerFinished) {
                    swipeRefresh.setRefreshing(true);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchInBackground(params);
        }

        protected String fetchInBackground(String... params) {
            messages.clear();
            JSONObject myJSON = new JSONObject();
            try {
                // The whole request, including the key fields, is serialised as JSON and appended
                // to the URL. The POST itself carries no body.
                myJSON.put("to_id", toId);
                myJSON.put("from_id", Pref.getValue(MessageListActivity.this, Constant.PREF_USERID, ""));
                myJSON.put("apik", Constant.Apik);
                myJSON.put("apip", Constant.Apip);
                myJSON.put("type", messageType);
                myJSON.put("lastId", lastMessageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String Url = Constant.SOCIAL_CLUB_GET_MESSAGE + myJSON.toString();
            Log.e("GET_MESSAGE = ", Constant.SOCIAL_CLUB_GET_MESSAGE);
            try {
                URL url = new URL(Url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.connect();
                // Any status other than 200 leaves response null, so parsing is skipped and the
                // method ends quietly.
                int code = conn.getResponseCode();
                if (code == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }
                if (response != null) {
                    // The body must be a top-level JSON array. Anything else throws JSONException
                    // into the catch below, and the rows queued so far are kept.
                    JSONArray jsonarr = new JSONArray(response);
                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject object = jsonarr.optJSONObject(i);
                        final UserMessage userMessage = new UserMessage();
                        userMessage.setId(object.optString("id"));
                        lastMessageId = "" + object.optString("id");
                        userMessage.setFromid(object.optString("fromid"));
                        userMessage.setToid(object.optString("toid"));
                        userMessage.setMessage(object.optString("message"));
                        userMessage.setRead_status(object.optString("read_status"));
                        userMessage.setCreated_at(object.optString("created_at"));
                        userMessage.setDate(object.optString("date"));
                        userMessage.setTime(object.optString("time"));
                        userMessage.setName(object.optString("from_name"));
                        // The date header is shown only on the first message of each day
                        String visible = "";
                        // The header flag comes from dateArray, which persists across fetches.
                        // Three messages from one day get "1", "0", "0", and a fourth from that
                        // day in a later poll gets "0". A re-fetched duplicate also reads "0", but
                        // it is then skipped below.
                        if (dateArray.contains(object.optString("date"))) {
                            visible = "0";
                        } else {
                            visible = "1";
                            dateArray.add(object.optString("date"));
                        }
                        userMessage.setDateVisible(visible);
                        // The adapter is changed only on the main thread. Each new message gets a
                        // Handler on the main looper, and the empty message makes it run the add
                        // there. The id is recorded at once on this thread, so the next item's
                        // check already sees it even before the add has run.
                        if (!messageIds.contains(object.optString("id"))) {
                            Handler h = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    chatArrayAdapter.add(userMessage);
                                    chatArrayAdapter.notifyDataSetChanged();
                                    // ALWAYS_SCROLL keeps the list scrolled to the newest row as
                                    // rows arrive.
                                    chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                }
                            };
                            h.sendEmptyMessage(1);
                            messageIds.add(object.optString("id"));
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
            // Always returns null. onFetched ignores its argument, so success and failure end the
            // same way.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onFetched(result);
        }

        protected void onFetched(String result) {
            super.onPostExecute(result);
            // Each fetch's end schedules the next fetch five seconds later, forming the polling
            // chain, unless the screen is paused.
            if (!isPaused) {
                refreshTimer.start();
            }
            try {
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps its own list instead of ArrayAdapter's storage, so add, getCount and getItem are
     * overridden to use it. Inherited methods such as clear or remove act on the parent's storage
     * and leave these rows alone.
     */
    public class ChatArrayAdapter extends ArrayAdapter<UserMessage> {
        private List<UserMessage> chatMessageList = new ArrayList<UserMessage>();
        private Context context;

        public ChatArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        @Override
        public void add(UserMessage object) {
            chatMessageList.add(object);
        }

        @Override
        public int getCount() {
            return this.chatMessageList.size();
        }

        @Override
        public UserMessage getItem(int index) {
            return this.chatMessageList.get(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is always inflated and convertView is ignored, so a recycled row of the
            // other kind (sent or received) is never reused.
            View row = convertView;
            UserMessage coment = getItem(position);
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A message whose fromid equals the stored user id was sent by this user. It is
            // right-aligned on green with the name hidden. Others are left-aligned on blue with
            // the name shown.
            if (coment.getFromid().equals(Pref.getValue(MessageListActivity.this, Constant.PREF_USERID, ""))) {
                row = inflater.inflate(R.layout.chat_item_message_send, parent, false);
            } else {
                row = inflater.inflate(R.layout.chat_item_message_received, parent, false);
            }

            LinearLayout messageLayout = (LinearLayout) row.findViewById(R.id.layout_main);
            TextView name = (TextView) row.findViewById(R.id.tv_name);
            TextView message = (TextView) row.findViewById(R.id.text_message);
            TextView messageTime = (TextView) row.findViewById(R.id.text_message_time);
            TextView messageDate = (TextView) row.findViewById(R.id.tv_msg_date);

            try {
                if (coment.getFromid().equals(Pref.getValue(MessageListActivity.this, Constant.PREF_USERID, ""))) {
                    name.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    messageLayout.setLayoutParams(params);
                    messageLayout.setBackground(getResources().getDrawable(R.drawable.chat_rounded_rectangle_green));
                } else {
                    name.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    messageLayout.setLayoutParams(params);
                    messageLayout.setBackground(getResources().getDrawable(R.drawable.chat_rounded_rectangle_blue));
                }

                // The message is rendered as HTML, so markup in the text is interpreted rather
                // than shown literally.
                message.setText(Html.fromHtml(coment.getMessage()));
                messageTime.setText(coment.getTime());
                // Reformats a yyyy-MM-dd date to dd MMM yyyy. The header is hidden for flag "0"
                // and shown for "1", the flag set during the fetch; any other value leaves the
                // layout's default.
                messageDate.setText(Utils.ChangeDateFormate(coment.getDate(), "yyyy-MM-dd", "dd MMM yyyy"));
                if (coment.getDateVisible().equals("0")) {
                    messageDate.setVisibility(View.GONE);
                } else if (coment.getDateVisible().equals("1")) {
                    messageDate.setVisibility(View.VISIBLE);
                }
                // Same capitalisation as the title. An empty name throws here, and the catch
                // returns the row with everything before this line already bound.
                name.setText(coment.getName().substring(0, 1).toUpperCase() + coment.getName().substring(1));
            } catch (Exception e) {
            }

            return row;
        }
    }

    /**
     * Posts one message, then always starts a fetch. The sent text therefore appears only once the
     * server returns it in a fetch.
     */
    public class sendMessage extends AsyncTask {

        String defaultError = "Something went to wrong. Please try again.";
        String messageText = "";
        String response;

        public sendMessage(String messageText) {
            this.messageText = messageText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendInBackground(params);
        }

        protected String sendInBackground(Object[] params) {
            // Only the key fields go into the URL's JSON. The message fields are written below as
            // a form-encoded body.
            JSONObject myJSON = new JSONObject();
            try {
                myJSON.put("apik", Constant.Apik);
                myJSON.put("apip", Constant.Apip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String Url = Constant.SOCIAL_CLUB_SEND_MESSAGE + myJSON.toString();
            Log.e("SEND_MESSAGE = ", Constant.SOCIAL_CLUB_SEND_MESSAGE);
            try {
                URL url = new URL(Url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // Getting the output stream opens the connection, and the body must be written and
                // closed before getResponseCode. The connect call afterwards has no further
                // effect.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("to_id", toId));
                nameValuePairs.add(new BasicNameValuePair("from_id", Pref.getValue(MessageListActivity.this, Constant.PREF_USERID, "")));
                nameValuePairs.add(new BasicNameValuePair("message", messageText));
                nameValuePairs.add(new BasicNameValuePair("type", messageType));
                wr.writeBytes(Utils.getQuery(nameValuePairs));
                Log.e("JSON Input", nameValuePairs.toString());
                wr.flush();
                wr.close();
                conn.connect();
                // response stays null on a non-200 status or an IOException. null is what onSent
                // treats as failure.
                int code = conn.getResponseCode();
                if (code == 200) {
                    response = Utils.readStream(conn.getInputStream());
                }

                if (response != null) {
                    Log.e("server_response ", "" + response);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * On failure a toast is shown and the text goes back into the input, but only if the user
         * has not typed something new since tapping send.
         */
        protected void onSent(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(MessageListActivity.this, defaultError, Toast.LENGTH_SHORT).show();
                if (messageInput.getText().length() == 0) {
                    messageInput.setText(messageText);
                }
            }
            // Runs on success and failure alike. Its completion also restarts the poll countdown.
            new getMessage().execute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The raw AsyncTask hands over an Object; it is always the String from
            // sendInBackground or null.
            onSent((String) result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up its views.
        setContentView(R.layout.chat_activity_message_list);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
        // Restarts only after a pause. On first start, the countdown is begun by the first fetch's
        // completion, not here.
        if (isPaused) {
            isPaused = false;
            refreshTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Cancelling drops the pending poll. A fetch already running still completes, but
        // onFetched sees isPaused and does not restart the countdown.
        refreshTimer.cancel();
    }

    class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When offline, no fetch runs and nothing restarts the countdown. Polling then stops
            // until a swipe refresh or a pause and resume.
            if (Utils.isNetworkAvailable(MessageListActivity.this)) {
                isTimerFinished = true;
                new getMessage().execute();
            }
        }
    }
}
