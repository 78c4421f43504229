/*
 * Shows one message thread picked elsewhere and lets the user reply to it or delete it, taking the
 * thread and message ids from the static MessageFragment.msgBoxDetails and the API keys from
 * SessionManager. When the view is created, init binds the layout and, if a network is available,
 * starts two background tasks: one loads the thread's messages into the list adapter and one
 * reports the message as read. Reply and delete open dialogs that start their own tasks. Each task
 * appends a JSON query to a WebFields URL, POSTs it and parses the JSON reply. A successful reply
 * stores the returned thread id and reloads the details, while a successful delete puts a new
 * MessageFragment in the home container.
 */
package com.daltatix.VFitCi.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.model.MessageBox;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for the flag, reply and delete rows; onClick picks the
 * action by the clicked view's id.
 */
public class MessageDetailsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated layout kept so init can look up the child views after onCreateView.
	 */
	View rootView;
	/* UI objects */
	LinearLayout flagLayout, replyLayout, deleteLayout;
	ListView messageList;
	/* Data objects */
	String replyBody = "", replySubject = "";
	/**
	 * The one list instance handed to MessageAdapter; showMessages refills it in place rather than
	 * replacing it.
	 */
	ArrayList<MessageBox> messages = new ArrayList<MessageBox>();

	/**
	 * Must run after rootView is inflated, since every lookup here goes through it.
	 */
	private void init() {
		flagLayout = (LinearLayout) rootView.findViewById(R.id.layout_flag);
		replyLayout = (LinearLayout) rootView.findViewById(R.id.layout_reply);
		deleteLayout = (LinearLayout) rootView.findViewById(R.id.layout_delete);
		messageList = (ListView) rootView.findViewById(R.id.list_of_msg);

		// Without a network neither task starts, so the list stays empty and the message is not
		// marked read, but the click listeners are still set.
		if (Utils.isNetworkAvailable(getActivity())) {
			// Runs independently of the read-status call below; neither waits for the other.
			new messageDetails().execute(new String[0]);
			new readUnreadCall().execute(new String[0]);
		}

		// Set Listener
		flagLayout.setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.layout_flag:
			break;

		case R.id.layout_reply:
			final Dialog dialog = new Dialog(getActivity());
			try {
				// A window feature has to be requested before setContentView, so this call comes
				// first; any exception it throws is ignored and the dialog is shown anyway.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
			}
			dialog.setContentView(R.layout.raw_msg_replay);
			final EditText text = (EditText) dialog.findViewById(R.id.edt_replay);
			final EditText subjectEdit = (EditText) dialog.findViewById(R.id.edt_subject);
			TextView cancleButton = (TextView) dialog.findViewById(R.id.tv_cancel);
			TextView submitButton = (TextView) dialog.findViewById(R.id.tv_create);
			// Prefills the subject from the selected thread, so the subject check below passes
			// unless the user clears it.
			subjectEdit.setText(MessageFragment.msgBoxDetails.getSubject());

			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.isNetworkAvailable(getActivity())) {
						// Both values are stored before validation; sendReplyCall only starts when
						// both pass and reads these fields, not the dialog.
						replyBody = text.getText().toString();
						replySubject = subjectEdit.getText().toString();
						// Subject is checked before body, so if both are empty only "Enter
						// Subject." is shown. Failed checks leave the dialog open for correction.
						if (!replySubject.equals("")) {
							if (!text.getText().toString().equals("")) {
								// The dialog is dismissed only on a valid submit, just before the
								// task shows its own progress dialog.
								dialog.dismiss();
								new sendReplyCall().execute(new String[0]);
							} else {
								Toast.makeText(getActivity(), "Enter Message.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), "Enter Subject.", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show();
			break;

		case R.id.layout_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Not cancelable, so the user must answer Yes or No.
			builder.setCancelable(false);
			builder.setTitle("Alert");
			builder.setMessage("Are you sure want to delete this message?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The network is checked only after Yes; without one a dialog is shown and
					// nothing is sent.
					if (Utils.isNetworkAvailable(getActivity())) {
						new deleteMessageCall().execute(new String[0]);
					} else {
						Utils.showNoInternetDialog(getActivity());
					}
					return;
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.fragment_message_details, container, false);
		init();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
	}

	/**
	 * Deletes the current thread on the server, identified by its thread_id, and on success goes
	 * back to the message list. A blocking progress dialog is shown for the whole call.
	 */
	public class deleteMessageCall extends AsyncTask {
		ProgressDialog progressDialog;
		String response;
		boolean success = false;
		String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Always yields null; the outcome travels in the success and message fields, not in
			// the return value.
			return requestDelete((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showDeleteResult((String) result);
		}

		protected String requestDelete(String... params) {
			// Built as JSON text and parsed so the request URL carries the JSON form of the ids
			// and keys.
			String strEO = "{thread_id:" + MessageFragment.msgBoxDetails.getThread_id() + ",apik:" + SessionManager.apik + ",apip:"
					+ SessionManager.apip + "}?debug=0";

			JSONObject jsonObject = null;
			// If parsing fails, jsonObject stays null, the toString below throws, strReqUrl stays
			// empty and the URL constructor fails in the catch further down, leaving success
			// false.
			try {
				jsonObject = new JSONObject(strEO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strReqUrl = "";
			try {
				strReqUrl = WebFields.msg_delete + jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("reqURL=====", WebFields.msg_delete);
			URL url;
			try {
				url = new URL(strReqUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Both the connect and read timeouts are 30 seconds (30 * 1000 ms).
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.connect();
				// The body is read only on HTTP 200; on any other status response stays null,
				// parsing is skipped and success keeps its default of false.
				if (urlConnection.getResponseCode() == 200)
					response = Utils.readStream(urlConnection.getInputStream());
				if (response != null) {
					JSONObject objects = new JSONObject(response);
					// optBoolean yields false when the key is missing, so a reply without
					// "success" is treated as a failure.
					success = objects.optBoolean("success");
					message = objects.optString("Message");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. The progress dialog is dismissed first so it closes on both the
		 * failure and success paths.
		 */
		protected void showDeleteResult(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!success) {
				Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getActivity(), "Message delete successfully.", Toast.LENGTH_SHORT).show();
			// cur_fragment is updated together with the transaction so HomeActivity keeps track of
			// the fragment it now shows.
			HomeActivity.cur_fragment = new MessageFragment();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Replacing with a new MessageFragment tagged "msg_frag" removes this details screen
			// from the container.
			ft.replace(R.id.home_container, HomeActivity.cur_fragment, "msg_frag");
			ft.commit();

		}
	}

	/**
	 * Reports the selected message as read by its message_id. It shows no dialog and its result is
	 * not used on the UI thread.
	 */
	public class readUnreadCall extends AsyncTask {
		String response;
		boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestReadStatus((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleReadResult((String) result);
		}

		protected String requestReadStatus(String... params) {
			String strIO = "{message_id:" + MessageFragment.msgBoxDetails.getMessage_id() + ",apik:" + SessionManager.apik + ",apip:"
					+ SessionManager.apip + "}?debug=0";

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(strIO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strReqUrl = "";
			try {
				strReqUrl = WebFields.msg_read + jsonObject.toString();
			} catch (Exception e) {
			}

			Log.e("reqURL=====", WebFields.msg_read);
			URL url;
			try {
				url = new URL(strReqUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.connect();
				if (urlConnection.getResponseCode() == 200)
					response = Utils.readStream(urlConnection.getInputStream());
				if (response != null) {
					JSONObject objects = new JSONObject(response);
					// Stored but read nowhere in the shown code; handleReadResult does nothing
					// with it.
					success = objects.optBoolean("success");
				}

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void handleReadResult(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads every message in the thread for the selected thread and message ids and the session
	 * user, and shows them in messageList. It runs from init and again after a successful reply.
	 */
	public class messageDetails extends AsyncTask {
		ProgressDialog progressDialog;
		String response;
		ArrayList<MessageBox> loaded = new ArrayList<MessageBox>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Load Details...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchMessages((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showMessages((String) result);
		}

		protected String fetchMessages(String... params) {
			// Rows are collected into loaded here and copied into messages on the UI thread in
			// showMessages, since the adapter holds that same list instance.
			/*
			 * { apik:<>, apip:<>, user_id:<>, thread_id:<>, message_id:<>
			 * }?debug=0
			 */
			String strEO = "{thread_id:" + MessageFragment.msgBoxDetails.getThread_id() + ",message_id:"
					+ MessageFragment.msgBoxDetails.getMessage_id() + ",apik:" + SessionManager.apik + ",user_id:"
					+ SessionManager.getUserSession(getActivity(), SessionManager.id) + ",apip:" + SessionManager.apip + "}?debug=0";

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(strEO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strReqUrl = "";
			try {
				strReqUrl = WebFields.msg_details + jsonObject.toString();
			} catch (Exception e) {
			}

			Log.e("reqURL=====", WebFields.msg_details);
			URL url;
			try {
				url = new URL(strReqUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.connect();
				// As in the other tasks, a non-200 status leaves response null, so loaded stays
				// empty and the list is cleared.
				if (urlConnection.getResponseCode() == 200)
					response = Utils.readStream(urlConnection.getInputStream());
				if (response != null) {
					JSONObject object2 = new JSONObject(response);
					JSONArray msgArray = object2.optJSONArray("messages");
					// A reply with no "messages" array leaves loaded empty instead of failing.
					if (msgArray != null) {
						for (int i = 0; i < msgArray.length(); i++) {
							JSONObject msgObject = msgArray.optJSONObject(i);
							MessageBox messageBox = new MessageBox();
							messageBox.setMessage_id(msgObject.optString("message_id"));
							messageBox.setUser_id(msgObject.optString("user_id"));
							messageBox.setSender(msgObject.optString("sender"));
							messageBox.setFrom_user(msgObject.optString("from_user"));
							messageBox.setTo_user(msgObject.optString("to_user"));
							messageBox.setSite_name(msgObject.optString("site_name"));
							messageBox.setSubject(msgObject.optString("subject"));
							messageBox.setBody(msgObject.optString("body"));
							messageBox.setRead(msgObject.optString("read"));
							messageBox.setSending_date(msgObject.optString("sending_date"));
							// Every row is marked "inbox" whatever its sender, since the type is
							// not read from the reply.
							messageBox.setMsg_type("inbox");
							messageBox.setUser_profile(msgObject.optString("user_profile"));
							messageBox.setThread_id(msgObject.optString("thread_id"));
							// Rows keep the server's array order; index i becomes list position i.
							loaded.add(messageBox);
						}
					}
				}

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void showMessages(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Clear then addAll keeps the same list object the adapter wraps, so an empty load
			// shows an empty list instead of stale rows.
			messages.clear();
			messages.addAll(loaded);
			// A new adapter is set on each load, so the list redraws from the refreshed data
			// without calling notifyDataSetChanged.
			MessageDetailsFragment.MessageAdapter adapter = new MessageDetailsFragment.MessageAdapter(getActivity(), messages);
			messageList.setAdapter(adapter);
		}
	}

	/**
	 * Adapter over the fragment's message list that inflates raw_msg_thread rows and reuses them
	 * through ViewHolder tags.
	 */
	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<MessageBox> messages;
		Context context;

		public MessageAdapter(Context context, ArrayList<MessageBox> messages) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int pos) {
			// Positions outside 0..count-1 return null instead of throwing.
			return messages != null && pos >= 0 && pos < getCount() ? messages.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			try {
				// Uses the numeric message id as the row id: "42" gives 42. A non-numeric id such
				// as "abc" throws inside parseInt and gives 0.
				return messages != null && pos >= 0 && pos < getCount() ? Integer.parseInt(messages.get(pos).getMessage_id()) : 0;
			} catch (Exception e) {

				return 0;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; a recycled one already
			// carries its ViewHolder in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.raw_msg_thread, parent, false);
				holder = new ViewHolder();
				holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
				holder.senderName = (TextView) convertView.findViewById(R.id.msg_tv_sendername);
				holder.sendingDate = (TextView) convertView.findViewById(R.id.msg_tv_sending_date);
				holder.subject = (TextView) convertView.findViewById(R.id.msg_tv_subject);
				holder.body = (TextView) convertView.findViewById(R.id.msg_tv_body);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image loads only for a non-empty profile value that is not the text "null";
			// otherwise the row keeps whatever image its view already had.
			if (!(messages.get(position).getUser_profile().equals(null)) && !(messages.get(position).getUser_profile().equals(""))
					&& !(messages.get(position).getUser_profile().equals("null"))) {
				// Spaces are escaped for the URL, so "my pic.png" becomes "my%20pic.png"; if
				// loading fails, the app logo is shown.
				Picasso.with(getActivity()).load((messages.get(position).getUser_profile()).replace(" ", "%20")).error(R.drawable.logo_app)
						.into(holder.userIcon);
			}
			holder.senderName.setText(messages.get(position).getSender());

			String makeString = messages.get(position).getSending_date();

			// The raw sending_date is reformatted by Utils.ChangeDateFormate before display.
			String formatedDate = Utils.ChangeDateFormate(makeString);

			holder.sendingDate.setText(formatedDate);
			holder.subject.setText(messages.get(position).getSubject());
			// The body is rendered as HTML, so tags in it become styled text rather than being
			// shown literally.
			holder.body.setText(Html.fromHtml(messages.get(position).getBody()));

			if (!(messages.get(position).getUser_profile().equals(null)) && !(messages.get(position).getUser_profile().equals(""))
					&& !(messages.get(position).getUser_profile().equals("null"))) {
				Picasso.with(getActivity()).load((messages.get(position).getUser_profile()).replace(" ", "%20")).into(holder.userIcon);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById calls.
		 */
		public class ViewHolder {
			public TextView senderName, sendingDate, subject, body;
			public ImageView userIcon;
		}
	}

	/*********** Send Message Reply ************/
	public class sendReplyCall extends AsyncTask {
		ProgressDialog progressDialog;
		String response;
		boolean success = false;
		String message;
		/**
		 * Filled from the reply's "thread_id" and written back into msgBoxDetails on success, so
		 * the reload asks for that thread.
		 */
		String threadId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendReply((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleReplyResult((String) result);
		}

		protected String sendReply(String... params) {
			// Only the keys go into the URL; the reply content is sent as form fields in the
			// request body below.
			String strEO = "{apik:" + SessionManager.apik + ",apip:" + SessionManager.apip + "}?debug=0";

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(strEO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strReqUrl = "";
			List nameValuePairs;
			DataOutputStream wr;
			try {
				strReqUrl = WebFields.msg_replynew + jsonObject.toString();
			} catch (Exception e) {
			}

			Log.e("Message Reply=====", WebFields.msg_replynew);
			URL url;
			try {
				url = new URL(strReqUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");

				// Getting the output stream opens the connection, so the later connect call
				// changes nothing; the body must be written before the response is read.
				wr = new DataOutputStream(urlConnection.getOutputStream());
				// subject and body come from the dialog fields; user_id comes from the session,
				// and the other ids come from the selected thread.
				nameValuePairs = new ArrayList();
				nameValuePairs.add(new BasicNameValuePair("subject", replySubject));
				nameValuePairs.add(new BasicNameValuePair("body", replyBody));
				nameValuePairs.add(new BasicNameValuePair("user_id", SessionManager.getUserSession(getActivity(), SessionManager.id)));
				nameValuePairs.add(new BasicNameValuePair("to_user", MessageFragment.msgBoxDetails.getTo_user()));
				nameValuePairs.add(new BasicNameValuePair("message_id", MessageFragment.msgBoxDetails.getMessage_id()));
				nameValuePairs.add(new BasicNameValuePair("from_user", MessageFragment.msgBoxDetails.getFrom_user()));
				nameValuePairs.add(new BasicNameValuePair("thread_id", MessageFragment.msgBoxDetails.getThread_id()));
				// Utils.getQuery turns the pairs into the body text, and writeBytes sends it.
				wr.writeBytes(Utils.getQuery(nameValuePairs));
				Log.e("JSON Input", nameValuePairs.toString());
				wr.flush();
				wr.close();

				urlConnection.connect();
				if (urlConnection.getResponseCode() == 200)
					response = Utils.readStream(urlConnection.getInputStream());
				if (response != null) {
					JSONObject jobject = new JSONObject(response);
					success = jobject.optBoolean("success");
					message = jobject.optString("Message");
					threadId = jobject.optString("thread_id");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return null;
		}

		/**
		 * On the UI thread: closes the progress dialog, then on success saves the returned thread
		 * id and reloads the thread so the new reply appears.
		 */
		protected void handleReplyResult(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			/** Update the message details. */
			if (success) {
				// This runs before the reload because messageDetails reads the thread id from
				// msgBoxDetails; an absent "thread_id" key stores an empty string.
				MessageFragment.msgBoxDetails.setThread_id(threadId);
				if (Utils.isNetworkAvailable(getActivity())) {
					new messageDetails().execute(new String[0]);
				} else {
					Toast.makeText(getActivity(), "No internet.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
