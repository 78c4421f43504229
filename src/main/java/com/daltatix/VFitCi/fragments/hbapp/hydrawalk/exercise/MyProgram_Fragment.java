/*
 * Lists the current user's saved exercise programs and lets them view, edit, delete or create one.
 * On view creation it starts getMyProgram. That task posts the user id to the server off the UI
 * thread, fills myPrograms from the returned array, then sets a new ProgramAdapter on the list and
 * scrolls to selectedPosition. A row's delete button asks for confirmation and runs
 * deleteMyProgram, which posts the program id and then starts getMyProgram again, so the list is
 * rebuilt from the server after every delete attempt. The edit, view, find and create actions
 * replace the fragment in my_dynamic_fragment and add it to the back stack; edit and create first
 * reset CreateProgram_Fragment's static lists and set isEdit.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.exercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProgram_Fragment extends Fragment implements View.OnClickListener
{

    View rootView;
    ListView listView;
    TextView createButton, findButton;
    /**
     * Each ProgramAdapter is handed the list held here at the time. Every fetch or delete replaces
     * it with a new list at the start of its background work, and fetchPrograms fills it.
     */
    ArrayList<HashMap<String, String>> myPrograms = new ArrayList<>();
    /**
     * Set here before CreateProgram_Fragment is opened: true when editing an existing row, false
     * for a new program. Being static, the value outlives this fragment instance.
     */
    public static boolean isEdit = false;
    /**
     * Row the list scrolls to after each reload. It starts at 0 (the top) and is set to the row
     * above a deleted one before the reload that follows a delete.
     */
    int selectedPosition=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.hydrawalk_exercise_myprogram_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        init();
    }

    private void init()
    {
        listView = (ListView) rootView.findViewById(R.id.list_my_program);
        createButton = (TextView) rootView.findViewById(R.id.tv_create_program);
        findButton = (TextView) rootView.findViewById(R.id.tv_find_program);

        // The fetch only starts when a network is reported; otherwise the list stays empty until
        // the view is created again. The button listeners are set in both cases.
        if (Utils.isNetworkAvailable(getActivity()))
        {
            // The empty String[] is passed as the varargs array itself, which is why
            // doInBackground can cast its params to String[].
            new getMyProgram().execute(new String[0]);
        }
        else
        {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        createButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
    }

    /**
     * Binds one row per map in the list it was given. It keeps that list reference, so a later
     * replacement of myPrograms only reaches the screen when showPrograms sets a new adapter.
     */
    class ProgramAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> programs;
        Context context;

        ProgramAdapter(Context context, ArrayList<HashMap<String, String>> programs)
        {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.programs = programs;
            this.context = context;
        }


        @Override
        public int getCount()
        {
            return programs != null ? programs.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return (programs == null || (position < 0) || (position >= getCount())) ? null
                    : programs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            try
            {
                // The row's "id" string is parsed as an int. A missing id (optString gives "") or
                // non-numeric text lands in the catch and yields 0, as do out-of-range positions;
                // e.g. "42" gives 42 and "" gives 0.
                return (long) ((programs == null || (position < 0) || (position >= getCount())) ? 0
                        : Integer.parseInt(programs.get(position).get("id")));
            }
            catch (Exception e)
            {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;

            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.hw_raw_my_program, parent, false);
                holder = new ViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.tv_program_name);

                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_program);

                holder.useButton = (TextView) convertView.findViewById(R.id.use_program);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);

                holder.editButton = (TextView) convertView.findViewById(R.id.edit_program);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(holder.thumbnail);

            try
            {
                // The image name with ".gif" removed is looked up as a bundled drawable, e.g.
                // "walk.gif" becomes "walk"; getIdentifier returns 0 when no such drawable exists.
                int resID = getResources().getIdentifier(programs.get(position).get("image").replace(".gif", ""), "drawable", getActivity().getPackageName());

                if (resID != 0)
                {
                    Glide.with(getActivity()).load(resID).into(gifImage);
                }
                else
                {
                    // Otherwise the file is read from external storage with an hb_ prefix, e.g.
                    // <storage>/UnlockingLife/hb_walk.gif.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/UnlockingLife/hb_" + programs.get(position).get("image");

                    Glide.with(getActivity())
                            .load(Uri.fromFile(new File(path)))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .crossFade()
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .into(gifImage);
                }
            }
            catch (Exception ex)
            {
            }

            // Any failure while loading the image is swallowed above, so the name and buttons are
            // still set for the row.
            holder.name.setText(programs.get(position).get("program_name"));

            // Every row's second button reads VIEW and opens that program's details screen.
            holder.useButton.setText("VIEW");

            // Listeners are set on every getView call, not only on inflation, because a recycled
            // view must act on its new position.
            holder.editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The editor's static exercise lists are emptied and its refresh flag is
                    // cleared before it opens, so nothing from an earlier edit or create carries
                    // over.
                    CreateProgram_Fragment.existingExerciseList.clear();
                    CreateProgram_Fragment.defaultExerciseList.clear();
                    CreateProgram_Fragment.isRefresh = false;

                    isEdit = true;

                    Bundle bundle = new Bundle();
                    // The editor receives the program's id and name as arguments; isEdit marks
                    // this as an existing program.
                    bundle.putString("id", programs.get(position).get("id"));
                    bundle.putString("name", programs.get(position).get("program_name"));

                    CreateProgram_Fragment createProgramFragment = new CreateProgram_Fragment();
                    createProgramFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.my_dynamic_fragment, createProgramFragment);
                    // Added to the back stack so Back returns to this list. The view is then
                    // created again, and onViewCreated runs init and fetches the list again.
                    fragmentTransaction.addToBackStack("CreatePrograms");
                    fragmentTransaction.commit();
                }
            });

            holder.useButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", programs.get(position).get("id"));
                    bundle.putString("name", programs.get(position).get("program_name"));

                    ProgramDetails_fragment programDetailsFragment = new ProgramDetails_fragment();
                    programDetailsFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.my_dynamic_fragment, programDetailsFragment);
                    fragmentTransaction.addToBackStack("ProgramsDetails");
                    fragmentTransaction.commit();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The confirm dialog is not cancelable, so only Yes or No closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setCancelable(false);
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure want to delete this program?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            if (Utils.isNetworkAvailable(getActivity()))
                            {
                                // Chosen so the reload scrolls to the row just above the deleted
                                // one, e.g. deleting row 3 reselects row 2; for row 0 the value
                                // becomes -1.
                                selectedPosition=position-1;
                                // The id is read from the list this adapter holds, at the moment
                                // Yes is pressed.
                                new deleteMyProgram(programs.get(position).get("id")).execute(new String[0]);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            return convertView;
        }

        /**
         * Adds nothing to the base behaviour; the rows shown only change when showPrograms sets a
         * new adapter.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();

        }

        class ViewHolder
        {
            TextView name, useButton, editButton;
            ImageView thumbnail, deleteButton;
        }
    }


    /**
     * Deletes one program on the server and then reloads the list. The program id is fixed when
     * the task is constructed.
     */
    class deleteMyProgram extends AsyncTask
    {
        ProgressDialog progressDialog;
        String response;
        String programId = "";

        public deleteMyProgram(String programId)
        {
            this.programId = programId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // A non-cancelable progress dialog covers the screen until handleResult dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            String reqData = deleteProgram((String[]) params);

            return reqData;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            handleResult((String) o);
        }

        protected String deleteProgram(String... params)
        {
            // The adapter on screen still holds the previous list, so its rows stay visible until
            // the reload after this delete finishes.
            myPrograms = new ArrayList<>();

            // The request is a JSON object with the Apik and Apip constants, the program id and
            // the stored user id (empty string if none). It is appended directly after the
            // endpoint in the URL, and the call is a POST with no body.
            String jsonString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",program_id:" + programId + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";
            JSONObject newJsonObject = null;
            String reqUrl = null;
            HttpURLConnection urlConnection = null;

            try
            {
                newJsonObject = new JSONObject(jsonString);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            reqUrl = Constant.HYDRAWALK_DELETE_PROGRAM + newJsonObject.toString();

            Log.e("DELETE_PROGRAM", Constant.HYDRAWALK_DELETE_PROGRAM);

            try
            {
                URL url = new URL(reqUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading may each wait up to 60 seconds.
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");

                urlConnection.connect();

                // A non-200 status leaves response null, so nothing is parsed.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null)
                {
                    // The response is parsed only to check that it is JSON; its content is not
                    // used, and the method returns null in every case.
                    new JSONObject(response);
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        protected void handleResult(String result)
        {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // The list is fetched again whether or not the delete succeeded, so the screen
            // reflects what the server now holds.
            new getMyProgram().execute(new String[0]);
        }
    }


    //*****************************************************************fetch all Programs************************************************************************************************
    class getMyProgram extends AsyncTask
    {
        ProgressDialog progressDialog;
        String response;
        JSONArray jsonArray = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            String reqData = fetchPrograms((String[]) params);

            return reqData;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            showPrograms((String) o);
        }

        protected String fetchPrograms(String... params)
        {
            myPrograms = new ArrayList<>();

            // Same request shape as the delete, without a program id.
            String jsonString = "{apik:" + Constant.Apik + ",apip:" + Constant.Apip + ",user_id:" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "}?debug=0";

            JSONObject newJsonObject = null;
            String reqUrl = null;
            HttpURLConnection urlConnection = null;

            try
            {
                newJsonObject = new JSONObject(jsonString);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            reqUrl = Constant.HYDRAWALK_MY_PROGRAM + newJsonObject.toString();

            Log.e("HYDRAWALK_MY_PROGRAM", Constant.HYDRAWALK_MY_PROGRAM);

            try
            {
                URL url = new URL(reqUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(60000);
                urlConnection.setConnectTimeout(60000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");

                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    response = Utils.readStream(urlConnection.getInputStream());
                }

                if (response != null)
                {
                    // The body must be a JSON array whose elements each wrap their fields in a
                    // "program" object. A body that is not an array throws JSONException and
                    // leaves the list empty.
                    jsonArray = new JSONArray(response);

                    if (jsonArray != null)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            JSONObject program = jsonObj.optJSONObject("program");

                            HashMap<String, String> item = new HashMap<>();

                            // optString stores "" for a missing field; getItemId later turns an
                            // empty id into 0.
                            item.put("id", program.optString("id"));
                            item.put("program_name", program.optString("program_name"));
                            item.put("image", program.optString("image"));

                            myPrograms.add(item);
                        }
                    }
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Always returns null; the results reach showPrograms through myPrograms.
            return null;
        }

        protected void showPrograms(String result)
        {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // A new adapter is built on each load so that it holds the list this fetch filled.
            ProgramAdapter programAdapter = new ProgramAdapter(getActivity(), myPrograms);

            listView.setAdapter(programAdapter);
            // 0 on the first load; after a delete, the row above the deleted one.
            listView.setSelection(selectedPosition);
        }
    }

    @Override
    public void onClick(View v)
    {
        FragmentTransaction fragmentTransaction = null;
        String tag = "";

        // Only the two buttons are handled; any other view returns before the still-null
        // transaction is used.
        switch (v.getId())
        {
            case R.id.tv_find_program:
                FindProgram_Fragment findProgramFragment = new FindProgram_Fragment();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, findProgramFragment);
                tag = "FindPrograms";

                break;

            case R.id.tv_create_program:
                // Clears edit mode and empties the editor's static lists so the editor opens
                // blank.
                isEdit = false;
                CreateProgram_Fragment.existingExerciseList.clear();
                CreateProgram_Fragment.defaultExerciseList.clear();
                CreateProgram_Fragment createProgramFragment = new CreateProgram_Fragment();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.my_dynamic_fragment, createProgramFragment);
                tag = "CreatePrograms";
                break;

            default:
                return;
        }

        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view under this class's simple name each time the fragment resumes.
        Utils.firebaseAnalysis(getActivity(),getClass().getSimpleName());
    }
}
