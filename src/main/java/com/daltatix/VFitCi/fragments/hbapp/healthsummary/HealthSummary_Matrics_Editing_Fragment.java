/*
 * Lets the user pick and order four health-summary metrics. getMetricsList fetches the catalogue
 * over HTTP into metricsList, and MatricsAdapter shows it in a grid. Tapping a grid cell appends
 * that metric's map to the static list HealthSummaryLandingPageFragment.arrayOfMatrics, which
 * holds the selection. After every add, delete or drag-and-drop reorder, refreshSelectedMetrics
 * rebuilds both the row of selected views and selectedIds from that list, tagging each row with
 * its index so drag events can locate it. saveMetrics sends selectedIds in order to the server and
 * pops the back stack when the server reports success.
 */
package com.daltatix.VFitCi.fragments.hbapp.healthsummary;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.svg.SvgDecoder;
import com.daltatix.VFitCi.utility.svg.SvgDrawableTranscoder;
import com.daltatix.VFitCi.utility.svg.SvgSoftwareLayerSetter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthSummary_Matrics_Editing_Fragment extends Fragment {

    /**
     * Container for the selected-metric rows; it is emptied and refilled on every
     * refreshSelectedMetrics call.
     */
    LinearLayout selectedLayout;
    View rootView;
    GridView gridView;
    /**
     * arrangeText blinks as a prompt, and saveButton triggers the upload once exactly four metrics
     * are chosen.
     */
    TextView noDataText, saveButton, arrangeText;
    /**
     * Stays null until the catalogue request returns at least one metric.
     */
    MatricsAdapter adapter;
    /**
     * Catalogue entries with keys metric_id, name and icon; the adapter holds this same list
     * object, which the fetch clears and refills.
     */
    ArrayList<HashMap<String, String>> metricsList = new ArrayList<>();
    /**
     * Metric ids of the current selection, in display order; rebuilt from arrayOfMatrics by
     * refreshSelectedMetrics and read by both the grid highlighting and the save request.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Index of the selected row the drag last entered; ACTION_DROP inserts the dragged item at
     * this position.
     */
    int dropIndex = 0;
    private GestureDetector mGestureDetector;
    /**
     * The row most recently touched; the gesture callbacks use it as the view to drag, because
     * GestureDetector callbacks do not receive the view.
     */
    private View mDrapView;
    /**
     * Reassigned for every SVG icon load; it carries no state between loads.
     */
    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> glideRequest;

    /**
     * Needs rootView, so it can only run after onCreateView has inflated the layout.
     */
    private void init() {
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        selectedLayout = (LinearLayout) rootView.findViewById(R.id.layout_selected_metrics);
        saveButton = (TextView) rootView.findViewById(R.id.tv_save_metrics);
        mGestureDetector = new GestureDetector(getActivity(), new DrapGestureListener());
        arrangeText = (TextView) rootView.findViewById(R.id.tv_arrange);
        // The blink animation is started once, when the view is created.
        blink(arrangeText);
        // The catalogue is fetched only when a connection is available; otherwise the no-data text
        // stays visible and the grid stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            new getMetricsList(Pref.getValue(getActivity(), Constant.PREF_USERID, "")).execute(new String[0]);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
        // The selected row is drawn from arrayOfMatrics right away, so it does not depend on the
        // fetch result.
        refreshSelectedMetrics();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is only allowed with exactly four metrics; fewer or more gives a toast
                // and sends nothing.
                if (HealthSummaryLandingPageFragment.arrayOfMatrics.size() == 4) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new saveMetrics().execute(new String[0]);
                    } else {
                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please choose 4 metrics.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads R.anim.blink with the application context and starts it on the given view.
     */
    public void blink(View view) {
        Animation startAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.blink);
        view.startAnimation(startAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is attached later by the fragment manager, so attachToRoot is false.
        rootView = inflater.inflate(R.layout.fragment_matrics_editing_healthsummary, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's simple class name to the app's analytics helper each time the
        // screen resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view lookups and listeners are set up here, after rootView exists.
        init();
    }

    /**
     * Discards every row and rebuilds it from arrayOfMatrics. Each row's tag is its list index,
     * and the row's close-button index is fixed when the row is built. Both stay valid only
     * because every change to the list ends with a call here.
     */
    void refreshSelectedMetrics() {
        selectedLayout.removeAllViews();
        selectedIds.clear();
        // With an empty selection the row stays empty and selectedIds stays cleared.
        if (HealthSummaryLandingPageFragment.arrayOfMatrics.size() > 0) {
            for (int i = 0; i < HealthSummaryLandingPageFragment.arrayOfMatrics.size(); i++) {
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout
                        .raw_selected_metrics, selectedLayout, false);
                ImageView healthImage = (ImageView) view.findViewById(R.id.health_image_1);
                TextView healthText = (TextView) view.findViewById(R.id.health_text_1);
                ImageView closeIcon = (ImageView) view.findViewById(R.id.iv_close);
                RelativeLayout healthLayout = (RelativeLayout) view.findViewById(R.id.layout_matric_1);
                // The drag listener reads this index from both the dragged row and the drop target
                // to reorder the list.
                healthLayout.setTag(i);
                healthLayout.setOnTouchListener(mOnTouchListener);
                healthLayout.setOnDragListener(mOnDragListener);
                // selectedIds is filled in the same order as arrayOfMatrics, so the positions sent
                // by saveMetrics follow the on-screen order.
                selectedIds.add((HealthSummaryLandingPageFragment.arrayOfMatrics.get(i).get("metric_id")));

                // An icon value that is empty or the text "null" shows the no_img drawable instead
                // of loading a URL.
                if ((HealthSummaryLandingPageFragment.arrayOfMatrics.get(i).get("icon")).equals
                        (null)
                        || (HealthSummaryLandingPageFragment.arrayOfMatrics.get(i).get
                        ("icon")).equals("") || (HealthSummaryLandingPageFragment
                        .arrayOfMatrics.get(i).get("icon")).equals("null")) {
                    healthImage.setImageDrawable(getActivity().getResources().getDrawable(R
                            .drawable.no_img));
                } else {
                    // Spaces are encoded as %20 before the URL is used. Any URL containing ".svg"
                    // goes through the Glide SVG pipeline; all other icons are loaded by Picasso.
                    if ((HealthSummaryLandingPageFragment.arrayOfMatrics.get(i).get("icon"))
                            .replace(" ", "%20").contains(".svg")) {
                        // The pipeline loads the Uri as a stream, decodes it to an SVG and
                        // transcodes it to a PictureDrawable. The software-layer listener is
                        // attached because PictureDrawable is drawn through a Picture.
                        glideRequest = Glide.with(getActivity()).using(Glide.buildStreamModelLoader
                                (Uri.class, getActivity()), InputStream.class).from(Uri
                                .class).as(SVG.class).transcode(new SvgDrawableTranscoder(),
                                PictureDrawable.class)
                                .sourceEncoder(new StreamEncoder())
                                .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                                .decoder(new SvgDecoder())
                                .placeholder(R.drawable.no_img).error(R.drawable.no_img).animate
                                        (android.R.anim.fade_in)
                                .listener(new SvgSoftwareLayerSetter<Uri>());
                        Uri uri = Uri.parse(HealthSummaryLandingPageFragment
                                .arrayOfMatrics.get(i).get("icon")
                                .replace(" ", "%20"));
                        // SOURCE caches the downloaded SVG file itself, which cacheDecoder turns
                        // back into an SVG on a cache hit.
                        glideRequest.diskCacheStrategy(DiskCacheStrategy
                                        .SOURCE)
                                .load(uri)
                                .into(healthImage);
                    } else {
                        Picasso.with(getActivity()).load(HealthSummaryLandingPageFragment
                                .arrayOfMatrics.get(i).get("icon")
                                .replace(" ", "%20")).error(R.drawable.no_img).into(healthImage);
                    }
                }
                healthText.setText((HealthSummaryLandingPageFragment.arrayOfMatrics.get(i).get
                        ("name")));

                // Captured copy of the loop index, so each close button removes its own row.
                final int index = i;
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Alert");
                        builder.setMessage("Are you sure want to delete this metric ?").setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The entry is removed from a copy and the shared list is
                                        // then cleared and refilled. The same list object stays in
                                        // place for HealthSummaryLandingPageFragment and the
                                        // adapter's click handlers. For example, with [A,B,C,D]
                                        // and index 1, the list ends as [A,C,D].
                                        ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                        list.addAll(HealthSummaryLandingPageFragment.arrayOfMatrics);
                                        list.remove(index);
                                        HealthSummaryLandingPageFragment.arrayOfMatrics.clear();
                                        HealthSummaryLandingPageFragment.arrayOfMatrics.addAll(list);
                                        // The rows are rebuilt so that tags and close indexes
                                        // match the shortened list.
                                        refreshSelectedMetrics();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                // This re-renders the grid so its grey highlight follows selectedIds. adapter is
                // still null before the catalogue loads, and the empty catch absorbs that case.
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
                selectedLayout.addView(view);
            }
        }
    }

    /**
     * Every event goes to the gesture detector first. onDown returns true, so ACTION_DOWN is
     * consumed and the row keeps receiving the rest of the gesture.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            mDrapView = v;
            boolean gestureResult = mGestureDetector.onTouchEvent(motionEvent);
            if (gestureResult) {
                return true;
            } else {
                // When the detector does not consume an ACTION_UP, a drag of the touched row is
                // started here as well. The empty ClipData carries nothing; the row itself travels
                // as local state.
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    ClipData data = ClipData.newPlainText("", "");
                    MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
                    mDrapView.startDrag(data, shadowBuilder, mDrapView, 0);
                }
                // Returning false lets the event continue to the view's own handling.
                return false;
            }
        }
    };

    /**
     * Attached to every selected row, so each row is both a drag source and a drop target.
     */
    private View.OnDragListener mOnDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                // The entered row is dimmed, and its index is remembered as the drop position.
                case DragEvent.ACTION_DRAG_ENTERED: {
                    v.setAlpha(0.5f);
                    dropIndex = (int) v.getTag();
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED:
                // Restores full opacity when the drag leaves this row or ends anywhere.
                case DragEvent.ACTION_DRAG_EXITED: {
                    v.setAlpha(1.0f);
                    break;
                }
                case DragEvent.ACTION_DROP: {
                    // The local state is the row passed to startDrag; its tag gives the index the
                    // item is moved from.
                    View dragView = (View) event.getLocalState();
                    int dragIndex = (int) dragView.getTag();
                    HashMap<String, String> itemMap = HealthSummaryLandingPageFragment.arrayOfMatrics.get(dragIndex);
                    // The item is removed by object and then inserted at dropIndex. For example,
                    // dragging index 0 onto index 2 in [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
                    // Removal by equality relies on the selection holding no duplicate maps, which
                    // the grid's already-selected check keeps.
                    HealthSummaryLandingPageFragment.arrayOfMatrics.remove(itemMap);
                    HealthSummaryLandingPageFragment.arrayOfMatrics.add(dropIndex, itemMap);
                    // Rebuilding the rows refreshes every tag, so the next drag reads correct
                    // indexes.
                    refreshSelectedMetrics();
                    break;
                }
                default: {
                    break;
                }
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
            // registered for the rest of the drag, including the drop.
            return true;
        }
    };

    private class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the detector report ACTION_DOWN as handled, which keeps
            // the row receiving later events.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        /**
         * onShowPress fires once a press has been held briefly without moving, so a short hold
         * starts the drag before the finger is lifted.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
            ClipData data = ClipData.newPlainText("", "");
            MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
            mDrapView.startDrag(data, shadowBuilder, mDrapView, 0);
        }
    }

    /**
     * Draws the drag shadow at one and a half times the row's size, centered under the finger.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {
        /**
         * Held weakly so that a pending shadow does not keep a removed row alive.
         */
        private final WeakReference<View> mView;

        public MyDragShadowBuilder(View v) {
            super(v);
            mView = new WeakReference<View>(v);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            float scaleFactor = 1.5f;
            // The canvas is scaled before the default drawing, so the normal-size view fills the
            // enlarged shadow.
            canvas.scale(scaleFactor, scaleFactor);
            super.onDrawShadow(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // For a 200 by 100 row the shadow is 300 by 150 with the touch point at 150, 75. If
            // the view is gone, both points are left as the system supplied them.
            float scaleFactor = 1.5f;
            View view = mView.get();
            if (view != null) {
                int shadowWidth = (int) (view.getWidth() * scaleFactor);
                int shadowHeight = (int) (view.getHeight() * scaleFactor);
                outShadowSize.set(shadowWidth, shadowHeight);
                outShadowTouchPoint.set(shadowWidth / 2, shadowHeight / 2);
            }
        }
    }

    /**
     * The raw AsyncTask type forces the Object-based overrides at the bottom of this class, which
     * forward to the typed helpers.
     */
    public class getMetricsList extends AsyncTask {
        String response;
        String userId = "";

        public getMetricsList(String userId) {
            this.userId = userId;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the background thread. The parameters are ignored; the user id comes from the
         * constructor.
         */
        protected String onReceiveMetrics(String... param) {
            // Cleared first so that a failed request leaves an empty catalogue rather than stale
            // entries.
            metricsList.clear();
            String url = Constant.HEALTH_SUMMARY_METRIC_LIST;
            // The unquoted key-value text is parsed into a JSONObject, and the object's string
            // form is appended to the endpoint constant to make the request URL.
            String apiparam = "{" + "apik" + ":" + Constant.Apik + "," +
                    "apip" + ":" + Constant.Apip + "," +
                    "user_id" + ":" + userId + "" +
                    "}?debug=0";
            JSONObject object = null;
            try {
                object = new JSONObject(apiparam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = url + object;
            // Only the endpoint is logged; the full URL carries the API credentials
            Log.e("METRIC_LIST ", Constant.HEALTH_SUMMARY_METRIC_LIST);
            URL serviceUrl = null;
            try {
                serviceUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) serviceUrl.openConnection();
                // Both the connect and read timeouts are 40 seconds; a timeout surfaces as an
                // IOException and leaves the list empty.
                connection.setReadTimeout(40000);
                connection.setConnectTimeout(40000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                int responseCode = connection.getResponseCode();
                // The body is read only on HTTP 200; for any other status response stays null and
                // nothing is parsed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connection.getInputStream());
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray metricsArray = jsonObject.optJSONArray("data");
                    // A missing "data" array ends the loop at once. Each entry's id is stored
                    // under the key metric_id, which the selection and the save request use.
                    for (int i = 0; metricsArray != null && i < metricsArray.length(); i++) {
                        JSONObject metricsObj = metricsArray.optJSONObject(i);
                        HashMap<String, String> tempMap = new HashMap<>();
                        tempMap.put("metric_id", metricsObj.optString("id"));
                        tempMap.put("name", metricsObj.optString("name"));
                        tempMap.put("icon", metricsObj.optString("icon"));
                        metricsList.add(tempMap);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is always null; the parsed entries reach the UI through metricsList
            // instead.
            return null;
        }

        /**
         * Runs on the main thread. The adapter is created only for a non-empty catalogue;
         * otherwise the no-data text is shown.
         */
        protected void onMetricsFetched(String result) {
            super.onPostExecute(result);
            if (metricsList.size() > 0) {
                noDataText.setVisibility(View.GONE);
                adapter = new MatricsAdapter(getActivity(), metricsList);
                gridView.setAdapter(adapter);
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return onReceiveMetrics((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMetricsFetched((String) o);
        }
    }

    /**
     * Grid adapter over the catalogue. A cell's highlight and its click both consult the
     * fragment's selectedIds and arrayOfMatrics, so it reflects the live selection.
     */
    public class MatricsAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, String>> items;
        private LayoutInflater mInflater;

        public MatricsAdapter(Context _context, ArrayList<HashMap<String, String>> itemList) {

            try {
                mInflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
            }
            this.context = _context;
            this.items = itemList;
        }

        @Override
        public int getCount() {
            return null != items ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list return null instead of throwing.
            return (items == null || position < 0 || position >= getCount()) ? null : items.get
                    (position);
        }

        @Override
        public long getItemId(int position) {
            // Reads the entry's "id" value as an integer; any lookup or parse failure gives 0.
            try {
                return (items == null || position < 0 || position >= getCount()) ? 0 : Integer
                        .parseInt
                                (items.get(position).get("id"));
            } catch (NumberFormatException e) {
                return 0;
            } catch (NullPointerException e) {
                return 0;
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            View vi = convertView;

            // A new cell is inflated only when there is no recycled view; a recycled cell reuses
            // the ViewHolder stored in its tag.
            if (vi == null) {

                vi = mInflater.inflate(R.layout.raw_metrics_data, parent, false);

                holder = new ViewHolder();

                holder.icon = (ImageView) vi.findViewById(R.id.matric_image);
                holder.title = (TextView) vi.findViewById(R.id.matric_text);

                holder.container = (RelativeLayout) vi.findViewById(R.id.matric_layout);

                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }

            // Selected metrics get a grey background and all others white. The background is set
            // on every bind so that recycled cells do not keep an old state.
            if (selectedIds.contains(items.get(position).get("metric_id"))) {
                holder.container.setBackgroundColor(Color.parseColor("#CDCDCD"));
            } else {
                holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            if ((items.get(position).get("icon")).equals(null)
                    || (items.get(position).get("icon")).equals("") || (items.get
                    (position).get("icon")).equals("null")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R
                        .drawable.no_img));
                // INVISIBLE rather than GONE keeps the cell layout the same size when there is no
                // icon.
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // Same icon rule as the selected row: spaces become %20, and SVG URLs go through
                // Glide while other URLs go through Picasso.
                if ((items.get(position).get("icon")).replace(" ", "%20").contains(".svg")) {
                    glideRequest = Glide.with(getActivity()).using(Glide.buildStreamModelLoader
                            (Uri.class, getActivity()), InputStream.class).from(Uri
                            .class).as(SVG.class).transcode(new SvgDrawableTranscoder(),
                            PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .placeholder(R.drawable.no_img).error(R.drawable.no_img).animate
                                    (android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());
                    Uri uri = Uri.parse(items.get(position).get("icon").replace
                            (" ", "%20"));
                    glideRequest.diskCacheStrategy(DiskCacheStrategy
                                    .SOURCE)
                            .load(uri)
                            .into(holder.icon);
                } else {
                    Picasso.with(getActivity()).load(items.get(position).get("icon")
                            .replace(" ", "%20"))
                            .error(R.drawable.no_img).into(holder.icon);
                }
            }

            holder.title.setText((items.get(position).get("name")));

            // The listener is reset on each bind, so its position always matches the bound item.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: a full selection of four is refused first, then a
                    // duplicate id. Only then is the catalogue map itself appended and the row
                    // rebuilt.
                    if (HealthSummaryLandingPageFragment.arrayOfMatrics.size() >= 4) {
                        Toast.makeText(getActivity(), "Please choose only 4 Metrics.", Toast
                                .LENGTH_LONG).show();
                    } else if (selectedIds.contains(items.get(position).get("metric_id"))) {
                        Toast.makeText(getActivity(), "Already Selected.", Toast
                                .LENGTH_LONG).show();
                    } else {
                        HealthSummaryLandingPageFragment.arrayOfMatrics.add(items.get(position));
                        refreshSelectedMetrics();
                    }
                }
            });

            return vi;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Caches a cell's subviews in the view tag to avoid repeated findViewById calls.
         */
        public class ViewHolder {
            RelativeLayout container;
            TextView title;
            ImageView icon;
        }
    }

    /**
     * Raw AsyncTask like getMetricsList. The outcome is passed through the success field rather
     * than the return value.
     */
    public class saveMetrics extends AsyncTask {
        String response;
        String success = "";
        ProgressDialog progressDialog;

        /**
         * A non-cancelable progress dialog blocks the screen until onSaveResult dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Save Matrics...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String onSaveRequest(String... param) {
            String url = Constant.HEALTH_SUMMARY_METRIC_SAVE;
            // Each entry is "<metric id>-<1-based position>"
            List<String> allIds = new ArrayList<>();
            // Counting starts at 1, so selectedIds of [7,3,9,12] becomes 7-1,3-2,9-3,12-4.
            int count = 1;
            for (String id : selectedIds) {
                allIds.add(id + "-" + (count++));
            }
            // The joined list is wrapped in double quotes so that the commas stay inside one
            // string value when the text is parsed as JSON.
            String metricsList = "\"" + TextUtils.join(",", allIds) + "\"";
            String apiparam = "{" + "apik" + ":" + Constant.Apik + "," +
                    "apip" + ":" + Constant.Apip + "," +
                    "user_id" + ":" + Pref.getValue(getActivity(), Constant.PREF_USERID, "") + "," +
                    "metrics_list:" + metricsList + "" +
                    "}?debug=0";
            JSONObject object = null;
            try {
                object = new JSONObject(apiparam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = url + object;
            // Only the endpoint is logged; the full URL carries the API credentials
            Log.e("METRIC_SAVE ", Constant.HEALTH_SUMMARY_METRIC_SAVE);
            URL serviceUrl = null;
            try {
                serviceUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) serviceUrl.openConnection();
                connection.setReadTimeout(40000);
                connection.setConnectTimeout(40000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only an HTTP 200 body is parsed; in any other case success stays empty, and the
                // save is reported as failed.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response = Utils.readStream(connection.getInputStream());
                }
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "true" for either a boolean or a string true, and an empty
                    // string when the key is missing.
                    success = jsonObject.optString("success");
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

        /**
         * Runs on the main thread. The dialog is dismissed before the outcome is checked. Only a
         * "true" success closes the screen, by popping the back stack; anything else shows a toast
         * and keeps the current selection for another try.
         */
        protected void onSaveResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (success.equals("true")) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast
                        .LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return onSaveRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveResult((String) o);
        }
    }
}
