/*
 * Runs a questionnaire screen. It builds picture-backed multiple-choice pages from the survey JSON
 * in SessionManager.result, lets the user page through them, and on submit computes extra answers
 * with Lua before posting everything to the server. Each chosen option stores its score in
 * LuaCodeDatabase under the question's variable name, and afterEachAnswerCall later turns those
 * rows into Lua globals and evaluates every type "8" computation rule. SubmitReview then
 * serializes direct and computed answers through collectAns and, on success, opens CommonWeb with
 * the returned template. onCreateView calls addQueAns before getIds because the adapter and the
 * "1/N" counter read questionList.
 */
package com.daltatix.VFitCi.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.activity.RegisterActivity;
import com.daltatix.VFitCi.database.LuaCodeDatabase;
import com.daltatix.VFitCi.model.ComputedModel;
import com.daltatix.VFitCi.model.LuaModel;
import com.daltatix.VFitCi.model.Queans_model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.CustomViewPager;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.SwipeDirection;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Fragment that owns the question pager and handles clicks on the previous, next and
 * counter/submit controls. Those controls live in the host activity's layout rather than in this
 * fragment's view.
 */
public class StartTake extends Fragment implements View.OnClickListener {

    View rootView;

    ConstraintLayout queParent;

    /**
     * One model per displayed question, in the order of R.array.ques_id. The pager pages, the
     * chosen answers and the submitted "data" entries all come from this list.
     */
    ArrayList<Queans_model> questionList = new ArrayList<>();
    /**
     * One model per type "8" question. selected_ans_id starts empty and is replaced by the Lua
     * result in afterEachAnswerCall, and collectAns sends every entry whether or not a result was
     * computed.
     */
    ArrayList<Queans_model> ruleAnswers = new ArrayList<>();
    /**
     * Made visible while SubmitReview's request is in flight and hidden again when it finishes.
     */
    LinearLayout loadingLayout;

    // Image Array..
    Integer[] questionImages = {R.drawable.que_1, R.drawable.que_2, R.drawable.que_3, R.drawable.que_4,
            R.drawable.que_5, R.drawable.que_6, R.drawable.que_7, R.drawable.que_8, R.drawable.que_9,
            R.drawable.que_10, R.drawable.que_11, R.drawable.que_12, R.drawable.que_13, R.drawable.que_14,
            R.drawable.que_15, R.drawable.que_16, R.drawable.que_17, R.drawable.que_18, R.drawable.que_19,
            R.drawable.que_20};

    // Instruction
    ScrollView instructionScroll;

    // Slider Question Answer
    QueAnsSliderAdapter sliderAdapter;
    /**
     * Swiping is narrowed to SwipeDirection.left while the current question is unanswered and
     * widened to SwipeDirection.all once an option is chosen.
     */
    CustomViewPager questionPager;

    // Nav Button
    AppCompatImageView prevButton, nextButton;
    /**
     * Shows "position/total" while paging and the submit string on the last page. onClick compares
     * against that text to decide whether a tap submits.
     */
    AppCompatTextView totalText;

    // Database
    LuaCodeDatabase luaDb;

    // LuaCode
    final StringBuilder luaOutput = new StringBuilder();
    /**
     * Created afresh on every run of afterEachAnswerCall and used by evalLua. The print function
     * registered in it appends to luaOutput, which evalLua drains after each script.
     */
    LuaState luaState;
    /**
     * Each entry holds the keys "Que_id" and "Rule" for one type "8" question. addQueAns clears
     * and refills it.
     */
    ArrayList<HashMap<String, String>> computationRules = new ArrayList<>();
    /**
     * Gets one entry for every rule whose cleaned Lua output was neither empty nor "NaN".
     */
    ArrayList<ComputedModel> computedResults = new ArrayList<>();
    boolean submitRequested = false;

    int pendingAction = 0;
    /**
     * Email typed in the dialog when no user id is stored. Otherwise it keeps its current value
     * and is sent as the "email" field by collectAns.
     */
    String userEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_start_take, container,
                false);

        // Parsing runs first so that getIds can size the counter and the adapter from
        // questionList.
        addQueAns();

        getIds();

        clickEvent();

        return rootView;
    }

    /**
     * Parses SessionManager.result in two passes. The first pass collects every type "8" question
     * as a rule plus a placeholder answer. The second pass walks R.array.ques_id and, for each id,
     * finds the matching JSON question and copies its id, type, variable name, and its option
     * names, ids and scores. The question text and image come from resources at the same index i,
     * not from the JSON. Any parse failure is caught and printed, leaving whatever was built
     * before it.
     */
    public void addQueAns() {
        try {
            JSONArray surveyQuestionArray = new JSONObject(SessionManager.result)
                    .getJSONArray("survey_questions");
            // The two rule lists are rebuilt from scratch on each call.
            computationRules.clear();
            ruleAnswers.clear();
            for (int i = 0; i < surveyQuestionArray.length(); i++) {
                JSONObject jsonobject = surveyQuestionArray.optJSONObject(i);
                // Type "8" marks a question whose answer is produced by its computation_rule
                // rather than chosen by the user. These questions are gathered here for the Lua
                // step.
                if (jsonobject.optString("survey_question_type_id").equals("8")) {
                    // Rules
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("Que_id", jsonobject.optString("id"));
                    hashMap.put("Rule", jsonobject.optString("computation_rule"));
                    computationRules.add(hashMap);
                    Queans_model queans_model = new Queans_model();
                    queans_model.setQue_id(jsonobject.optString("id"));
                    queans_model.setQue_type(jsonobject.optString("survey_question_type_id"));
                    queans_model.setSelected_ans_id("");
                    ruleAnswers.add(queans_model);
                }
            }
            // The resource array fixes which questions appear and in what order. A JSON question
            // whose id is not listed there is never added to questionList.
            for (int i = 0; i < getResources().getStringArray(R.array.ques_id).length; i++) {
                for (int j = 0; j < surveyQuestionArray.length(); j++) {
                    Queans_model queans_model = new Queans_model();
                    // Only the first JSON question with a matching id is used, because the break
                    // below ends the inner search.
                    if (surveyQuestionArray.getJSONObject(j).getString("id")
                            .equals(getResources().getStringArray(R.array.ques_id)[i])) {
                        queans_model.setQue_id(surveyQuestionArray.getJSONObject(j).getString("id"));
                        Log.e("Id", surveyQuestionArray.getJSONObject(j).getString("id"));
                        queans_model
                                .setQue_type(surveyQuestionArray.getJSONObject(j).getString(
                                        "survey_question_type_id"));
                        queans_model
                                .setVariable_name(surveyQuestionArray.getJSONObject(j).getString(
                                        "variable_name"));
                        // The text comes from R.array.ques at the same index, so ques and ques_id
                        // must stay aligned entry by entry.
                        queans_model.setQuestion(getResources().getStringArray(R.array.ques)[i]);
                        // Options 0 to 2 are read unconditionally. A question with fewer than
                        // three options throws here, and the outer catch then stops the whole
                        // parse.
                        queans_model.setAns1(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(0).getString("name"));
                        queans_model.setAns2(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(1).getString("name"));
                        queans_model.setAns3(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(2).getString("name"));
                        // A fourth option is optional. When it is absent, its name, id and score
                        // all become "", and ans4View's click handler checks the empty id to
                        // ignore taps.
                        queans_model.setAns4(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").length() > 3 ? surveyQuestionArray
                                .getJSONObject(j).getJSONArray("options").getJSONObject(3)
                                .getString("name") : "");

                        queans_model.setAns1_id(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(0).getString("id"));
                        queans_model.setAns2_id(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(1).getString("id"));
                        queans_model.setAns3_id(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(2).getString("id"));
                        queans_model
                                .setAns4_id(surveyQuestionArray.getJSONObject(j)
                                        .getJSONArray("options").length() > 3 ? surveyQuestionArray
                                        .getJSONObject(j).getJSONArray("options")
                                        .getJSONObject(3).getString("id") : "");

                        queans_model.setScore_1(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(0).getString("score"));
                        queans_model.setScore_2(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(1).getString("score"));
                        queans_model.setScore_3(surveyQuestionArray.getJSONObject(j)
                                .getJSONArray("options").getJSONObject(2).getString("score"));
                        queans_model
                                .setScore_4(surveyQuestionArray.getJSONObject(j)
                                        .getJSONArray("options").length() > 3 ? surveyQuestionArray
                                        .getJSONObject(j).getJSONArray("options")
                                        .getJSONObject(3).getString("score") : "");
                        // The image is picked by position i, so questionImages needs at least as
                        // many entries as ques_id.
                        queans_model.setQue(questionImages[i]);
                        // Positions 0, 2, 4, 9, 12, 13, 14, 16, 17 and 18 get "b" and every other
                        // position gets "t". The adapter shows the title in tv_que_title_t for "t"
                        // and in tv_que_title_b otherwise. For example, i = 3 yields "t" and i = 4
                        // yields "b".
                        queans_model
                                .setQue_oreder(i == 0 || i == 4 || i == 2 || i == 9 || i == 12
                                        || i == 13 || i == 14 || i == 16 || i == 17 || i == 18 ? "b"
                                        : "t");
                        // Inserting at index i assumes every earlier id was found. If one was
                        // missing, i exceeds the list size and the insert throws. The catch then
                        // leaves only the questions placed before the gap.
                        questionList.add(i, queans_model);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listeners go on activity-owned views located in getIds, so this must run after getIds. A
     * null view throws, and the exception is caught and printed.
     */
    public void clickEvent() {
        try {
            prevButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            totalText.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_next_que:
                    // Next advances one page with smooth scrolling. onPageSelected also makes it
                    // unclickable while the current question has no answer.
                    if (questionPager.getCurrentItem() != questionList.size()) {
                        questionPager.setCurrentItem(questionPager.getCurrentItem() + 1, true);
                    }
                    break;
                case R.id.iv_prev_que:
                    // Previous stops at the first page.
                    if (questionPager.getCurrentItem() != 0) {
                        questionPager.setCurrentItem(questionPager.getCurrentItem() - 1, true);
                    }
                    break;
                case R.id.tv_que_total:
                    // The counter acts as a submit button only after onPageSelected has replaced
                    // its text with the submit string on the last page. Taps on any other page
                    // fall through and do nothing.
                    if (totalText.getText().toString().equals(getResources().getString(R.string.submit))) {

                        // A stored user id of "" or "0" counts as no logged-in user, so an email
                        // is collected in a dialog before submitting.
                        if (Pref.getValue(getActivity(), Constant.PREF_USERID, "").equals("")
                                || Pref.getValue(getActivity(), Constant.PREF_USERID, "").equals(null)
                                || Pref.getValue(getActivity(), Constant.PREF_USERID, "").equals("0")) {


                            final Dialog dialog = new Dialog(getActivity());
                            try {
                                // The no-title feature has to be requested before setContentView.
                                // If the request fails, the failure is ignored and the dialog
                                // still opens.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception ignored) {
                            }
                            dialog.setContentView(R.layout.dialog_email_survey);
                            final EditText emailEdit = (EditText) dialog.findViewById(R.id.edt_email);

                            TextView submitButton = (TextView) dialog.findViewById(R.id.tv_submit);
                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The checks run in order: connectivity, then an empty field,
                                    // then email format. Only when all three pass is the dialog
                                    // closed and submission started.
                                    if (!Utils.isNetworkAvailable(getActivity())) {
                                        Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_LONG).show();
                                    } else if (emailEdit.getText().toString().equals("")) {
                                        Toast.makeText(getActivity(), "Enter Email.", Toast.LENGTH_LONG)
                                                .show();
                                    } else if (!Utils.isValidEmail(emailEdit.getText().toString())) {
                                        Toast.makeText(getActivity(), "Enter valid Email.",
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        dialog.dismiss();
                                        // Kept for collectAns, which sends it as the "email"
                                        // field.
                                        userEmail = emailEdit.getText().toString();
                                        submitRequested = true;
                                        pendingAction = 4;
                                        // Starts the Lua computation. Its onPostExecute launches
                                        // SubmitReview, so the computed answers are in ruleAnswers
                                        // before the request body is built.
                                        new afterEachAnswerCall().execute();
                                    }
                                }
                            });
                            dialog.show();

                        } else {
                            // Logged-in users skip the dialog, and userEmail keeps its current
                            // value, which is empty unless an email was entered earlier.
                            submitRequested = true;
                            pendingAction = 4;
                            new afterEachAnswerCall().execute();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background task that creates a Lua interpreter, feeds it the stored answer scores, evaluates
     * each computation rule and writes the results into ruleAnswers and computedResults.
     * doInBackground reads and writes fragment fields from the worker thread. onPostExecute then
     * hands off to SubmitReview on the UI thread.
     */
    public class afterEachAnswerCall extends
            AsyncTask<String, Void, String> {

        private volatile boolean running = true;
        /**
         * Hold the rule currently being evaluated and are overwritten on each pass of the
         * computation loop.
         */
        String questionId = "", rule = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // LUA
            String executeValue;
            try {
                // A new state per run means globals set by one submission's scripts do not carry
                // over into the next.
                luaState = LuaStateFactory.newLuaState();
                luaState.openLibs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Exposes this task object to scripts under the global name "activity".
                luaState.pushJavaObject(this);
                luaState.setGlobal("activity");
                // Replaces Lua's print so that script output is captured in luaOutput. evalLua
                // returns that captured text as the rule's result.
                JavaFunction print = new JavaFunction(luaState) {
                    @Override
                    public int execute() {
                        // Arguments are read from stack index 2 up to the top. Java objects are
                        // converted with toString, booleans become "true" or "false", and anything
                        // that yields no text is replaced by its type name. Each value is followed
                        // by a tab, and the call ends with a newline. For print(7) the buffer
                        // gains "7\t\n".
                        for (int i = 2; i <= L.getTop(); i++) {
                            int type = L.type(i);
                            String stype = L.typeName(type);
                            String val = null;
                            if (stype.equals("userdata")) {
                                Object obj = L.toJavaObject(i);
                                if (obj != null)
                                    val = obj.toString();
                            } else if (stype.equals("boolean")) {
                                val = L.toBoolean(i) ? "true" : "false";
                            } else {
                                val = L.toString(i);
                            }
                            if (val == null)
                                val = stype;
                            luaOutput.append(val);
                            luaOutput.append("\t");
                        }
                        luaOutput.append("\n");
                        return 0;
                    }
                };
                print.register("print");
                // Extra module loader. It opens "<name>.lua" from the app's assets and pushes the
                // compiled chunk. If opening fails, it pushes a "Cannot load module" message with
                // the stack trace instead of a chunk.
                JavaFunction require = new JavaFunction(luaState) {

                    @Override
                    public int execute() {

                        // When require calls the loader, the module name is the top stack value.
                        String scriptName = L.toString(-1);
                        AssetManager am = getActivity().getAssets();
                        try {

                            InputStream is = am.open(scriptName + ".lua");
                            byte[] data = readAll(is);
                            L.LloadBuffer(data, scriptName);
                            return 1;
                        } catch (Exception e) {
                            ByteArrayOutputStream ms = new ByteArrayOutputStream();
                            PrintStream ps = new PrintStream(ms);
                            e.printStackTrace(ps);
                            L.pushString("Cannot load module " + scriptName + ":\n" + ms);
                            return 1;
                        }
                    }
                };
                // The asset loader is appended after the existing loaders, so the standard
                // searchers are tried first. pop(1) then removes the loaders table and leaves
                // package on the stack.
                luaState.getGlobal("package");
                luaState.getField(-1, "loaders");
                int nLoaders = luaState.objLen(-1);
                luaState.pushJavaFunction(require);
                // objLen gives the current number of loaders, so storing at that count plus one
                // places the new loader last.
                luaState.rawSetI(-2, nLoaders + 1);
                luaState.pop(1);

                // Extends package.path with "<filesDir>/?.lua". The old path and ";" plus the new
                // pattern are concatenated, written back into package, and then package is popped
                // off the stack.
                luaState.getField(-1, "path");
                String currentPath = getActivity().getFilesDir() + "/?.lua";
                luaState.pushString(";" + currentPath);
                luaState.concat(2);
                luaState.setField(-2, "path");
                luaState.pop(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // DATABASE
            Map<String, String> original_map = new HashMap<>();
            // Turns every stored answer with a non-empty value into a Lua string literal keyed by
            // its variable name. All values end up quoted, so rules see them as Lua strings.
            for (LuaModel branches : luaDb.getLuaList()) {
                if (!branches.getLua_Value().equals("")) {
                    try {
                        // Numeric values are truncated to whole numbers, so a stored "2.7" becomes
                        // "'2'" and "3" becomes "'3'". Double.valueOf throws on non-numeric text,
                        // which sends that text to the catch branch unchanged apart from the
                        // quotes.
                        Double luaValue = Double.valueOf(branches.getLua_Value());
                        original_map.put(branches.getLua_Variable(), "'" + luaValue.intValue() + "'");
                    } catch (Exception e) {
                        // Non-numeric value is passed as it is
                        original_map.put(branches.getLua_Variable(), "'" + branches.getLua_Value() + "'");
                    }
                }
            }
            // COMPUTATION
            for (int i = 0; i < computationRules.size(); i++) {
                // Each rule is evaluated independently against the same answer map in the shared
                // luaState.
                questionId = computationRules.get(i).get("Que_id");
                rule = computationRules.get(i).get("Rule");
                try {
                    try {
                        // The script is the rule followed by print(value), so the rule's global
                        // "value" is echoed into luaOutput. generateLuaCode then prepends the
                        // answer assignments, and "require 'import'" goes in front of everything.
                        // For the rule "value = q1 * 2" and the map {q1="'3'"}, the result is
                        // "require 'import'q1='3';value = q1 * 2\nprint(value)", which prints 6.
                        String script = rule + "\nprint(value)";
                        script = "require 'import'" + generateLuaCode(script, original_map);
                        // Strips the tab and newline that the print function appends, so "6\t\n"
                        // becomes "6".
                        executeValue = evalLua(script).replace("\n", "").replace("\t", "");
                        // Output of exactly "NaN" or nothing is discarded, and the placeholder in
                        // ruleAnswers keeps its empty answer. A nil value prints as its type name
                        // "nil" and is kept.
                        if (!executeValue.equals("NaN") && !executeValue.equals("")) {
                            ComputedModel computedModel = new ComputedModel();
                            computedModel.setQuestionid(questionId);
                            computedModel.setAnswerid(executeValue);
                            computedResults.add(computedModel);
                            JSONArray answer = new JSONArray();
                            answer.put(executeValue);
                            try {
                                JSONObject jsonobject = new JSONObject();
                                jsonobject.put("answer", answer);
                                jsonobject.put("questionid", questionId);
                                jsonobject.put("questn_type", "8");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Every ruleAnswers entry with this question id is replaced by a new
                            // model carrying the computed result. collectAns later sends it as a
                            // type "8" answer.
                            Queans_model queans_model = new Queans_model();
                            queans_model.setQue_id(questionId);
                            queans_model.setQue_type("8");
                            queans_model.setSelected_ans_id(executeValue);
                            Log.e("res ", executeValue);
                            for (int j = 0; j < ruleAnswers.size(); j++) {
                                if (ruleAnswers.get(j).getQue_id().equals(questionId)) {
                                    ruleAnswers.set(j, queans_model);
                                }
                            }
                        }
                        Log.e("EXECUTE : ", executeValue + "successfully");
                    } catch (LuaException e) {
                        // evalLua throws LuaException for both load and runtime errors. The rule
                        // is logged and skipped, and the loop moves on to the next one.
                        Log.e("ERROR", "" + e.getMessage());
                    }
                } catch (Exception e) {
                    // Any other failure for one rule is likewise logged without stopping the
                    // remaining rules.
                    Log.e("ERROR1", "" + e.getMessage());
                }
            }
            // The task returns null because the results are delivered through the shared fields,
            // not through the task result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Submission proceeds only with a connection. Otherwise a no-internet dialog is shown
            // and the computed results stay in the fields.
            if (Utils.isNetworkAvailable(getActivity())) {
                new SubmitReview().execute();
            } else {
                Utils.showNoInternetDialog(getActivity());
            }
        }

        @Override
        protected void onCancelled() {
            running = false;
        }
    }

    /**
     * Turns escape sequences that arrive as literal two-character text into real characters, then
     * prepends one assignment per map entry. Backslash-r and backslash-n become newlines,
     * backslash-t, -a and -b are dropped, and any backslash still left is removed. For example,
     * rule text "a=1\nb=2" written with a literal backslash becomes two lines.
     */
    public String generateLuaCode(String script, Map<String, String> map) {

        // The order matters. The last replacement deletes every remaining backslash, so the
        // specific sequences must be handled first; otherwise their letters would survive as plain
        // text.
        script = script.replace("\\r", "\n");
        script = script.replace("\\n", "\n");
        script = script.replace("\\t", "");
        script = script.replace("\\a", "");
        script = script.replace("\\b", "");
        script = script.replace("\\", "");
        // Each entry is placed in front of the script built so far, so the entry iterated last
        // ends up first. HashMap order is unspecified, but every assignment still runs before the
        // rule. For example, {a="'1'"} turns "value=a" into "a='1';value=a".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            script = entry.getKey() + "=" + entry.getValue() + ";" + script;
        }
        return script;
    }

    /**
     * Reads the stream in 4096-byte chunks until read returns -1 and returns all the bytes. An
     * empty stream yields an empty array.
     */
    public byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        byte buf[] = new byte[4096];
        int n;
        while (true) {
            n = is.read(buf);
            if (-1 == n)
                break;
            baos.write(buf, 0, n);
        }
        return baos.toByteArray();
    }

    /**
     * Maps Lua status codes from loading or pcall to text for LuaException messages: 1 yield, 2
     * runtime, 3 syntax, 4 memory. Any other code is reported with its number.
     */
    private String errorReason(int error) {
        switch (error) {
            case 4:
                return "Out of memory";
            case 3:
                return "Syntax error";
            case 2:
                return "Runtime error";
            case 1:
                return "Yield error";
        }
        return "Unknown error " + error;
    }

    /**
     * Compiles and runs one script and returns what its print calls wrote. On success, luaOutput
     * is copied and then cleared so the next rule starts with an empty buffer. On any failure, the
     * message on top of the stack is wrapped in a LuaException together with errorReason's text.
     */
    public String evalLua(String script) throws LuaException {
        // Empties the stack so that the relative indices used below refer only to this script's
        // values.
        luaState.setTop(0);
        int ok = luaState.LloadString(script);
        if (ok == 0) {
            // Traced stack: after loading it holds [chunk]. Fetching debug and traceback gives
            // [chunk, debug, traceback]. remove(-2) drops the debug table, and insert(-2) moves
            // traceback under the chunk, giving [traceback, chunk]. pcall can then name traceback
            // at -2 as its message handler.
            luaState.getGlobal("debug");
            luaState.getField(-1, "traceback");
            luaState.remove(-2);
            luaState.insert(-2);
            // Runs with no arguments and no results. A failure leaves the traceback-decorated
            // message on top of the stack, which the throw below reads.
            ok = luaState.pcall(0, 0, -2);
            if (ok == 0) {
                String res = luaOutput.toString();
                luaOutput.setLength(0);
                return res;
            }
        }
        // Reached when loading fails, leaving the compile message on top, or when the call fails,
        // leaving the traceback on top.
        throw new LuaException(errorReason(ok) + ": " + luaState.toString(-1));
    }

    /**
     * Binds views and sets up the pager. The navigation controls are looked up in the activity, so
     * they must already exist in its layout when this fragment's view is created. Any failure is
     * caught and printed, which can leave later fields null.
     */
    public void getIds() {
        try {
            instructionScroll = (ScrollView) rootView.findViewById(R.id.sv_instruction_parent);
            queParent = (ConstraintLayout) rootView.findViewById(R.id.cl_que_parent);

            prevButton = (AppCompatImageView) getActivity().findViewById(R.id.iv_prev_que);
            nextButton = (AppCompatImageView) getActivity().findViewById(R.id.iv_next_que);
            totalText = (AppCompatTextView) getActivity().findViewById(R.id.tv_que_total);

            // The counter starts on page 1 of questionList.size(). An empty list shows "1/0".
            totalText.setText("1/" + questionList.size());

            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            luaDb = new LuaCodeDatabase(getActivity());
            // Every new view starts with an empty score table, so scores from an earlier pass are
            // not read as Lua globals at the next submit.
            luaDb.deleteAll();
            // PAGE ADAPTER FOR QUE/ANS
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_parent);
            sliderAdapter = new QueAnsSliderAdapter(getActivity());
            questionPager = (CustomViewPager) rootView.findViewById(R.id.question_slider);
            questionPager.setAdapter(sliderAdapter);
            // A limit of 20 keeps up to 20 pages on each side of the current one alive. With that
            // many questions, pages are not destroyed and rebuilt while paging.
            questionPager.setOffscreenPageLimit(20);
            questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // An unanswered page blocks forward movement. Swiping is limited to
                    // SwipeDirection.left and the next arrow is made unclickable until an option
                    // is chosen.
                    if (questionList.get(position).getSelected_ans().equals("")) {
                        questionPager.setAllowedSwipeDirection(SwipeDirection.left);
                        prevButton.setClickable(true);
                        nextButton.setClickable(false);
                    } else {
                        questionPager.setAllowedSwipeDirection(SwipeDirection.all);
                        prevButton.setClickable(true);
                        nextButton.setClickable(true);
                    }
                    // The previous arrow is hidden only on the first page.
                    if (position != 0) {
                        prevButton.setVisibility(View.VISIBLE);
                    } else {
                        prevButton.setVisibility(View.GONE);
                    }
                    // On the last page the counter shows the submit string, which makes it the
                    // submit control in onClick. With 20 questions, position 18 shows "19/20" and
                    // position 19 shows the submit text.
                    if (position != questionList.size() - 1) {
                        totalText.setText((position + 1) + "/" + questionList.size());
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        totalText.setText(getResources().getString(R.string.submit));
                        nextButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request JSON: session fields and the email at the top level, then a "data" array
     * with one entry per answered question followed by one entry per computed rule. Each entry
     * holds questionid, questn_type and a one-element answer array. The method also publishes
     * copies of both lists into Constant. On a JSON failure it returns an empty string.
     */
    public String collectAns() {
        String collectAnswers = "";
        Constant.luacodeQuestionAnswer1.clear();
        Constant.questionAnswerList1.clear();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SessionManager.getUserSession(getActivity(), SessionManager.id));
            jsonObject.put("survey_id", SessionManager.survey_id);
            jsonObject.put("apik", SessionManager.apik);
            jsonObject.put("apip", SessionManager.apip);
            jsonObject.put("email", userEmail);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < questionList.size(); i++) {
                // Unanswered questions are left out of the array entirely.
                if (!questionList.get(i).getSelected_ans_id().equals("")) {
                    JSONObject jo = new JSONObject();
                    jo.put("questionid", questionList.get(i).getQue_id());
                    jo.put("questn_type", questionList.get(i).getQue_type());
                    JSONArray answerArray = new JSONArray();
                    answerArray.put(questionList.get(i).getSelected_ans_id());
                    jo.put("answer", answerArray);
                    jsonArray.put(jo);
                    // When the last question has an answer, a fixed entry is appended right after
                    // it: questionid "1173", type "2", and an empty answer string rather than an
                    // array. If the last question is unanswered, this entry is not sent.
                    if ((i + 1) == questionList.size()) {
                        JSONObject jsonobject1 = new JSONObject();
                        jsonobject1.put("questionid", "1173");
                        jsonobject1.put("questn_type", "2");
                        jsonobject1.put("answer", "");
                        jsonArray.put(jsonobject1);
                    }
                }
            }
            Log.e("JsonArray", jsonArray.toString());
            // Rule answers are sent even when selected_ans_id is still empty, as happens when a
            // rule failed or printed "NaN".
            for (int i = 0; i < ruleAnswers.size(); i++) {
                Log.e("luacodeQuestionAnswer ", ruleAnswers.get(i).getSelected_ans_id());
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("questionid", ruleAnswers.get(i).getQue_id());
                jsonobject.put("questn_type", ruleAnswers.get(i).getQue_type());
                JSONArray answer = new JSONArray();
                answer.put(ruleAnswers.get(i).getSelected_ans_id());
                jsonobject.put("answer", answer);
                jsonArray.put(jsonobject);
            }
            jsonObject.put("data", jsonArray);
            collectAnswers = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set AskAnswer list
        Constant.questionAnswerList1 = new ArrayList<>(questionList);
        // Both Constant lists receive new list objects, so later adds or removals here do not
        // change them, while the model objects inside are shared.
        Constant.luacodeQuestionAnswer1 = new ArrayList<>(ruleAnswers);

        return collectAnswers;
    }

    /**
     * Posts the answers and routes on the reply. The submit control is disabled in onPreExecute
     * and re-enabled in onPostExecute, so it cannot start a second request while one is running.
     */
    private class SubmitReview extends AsyncTask<Void, Void, Void> {
        String template = "";
        String message = "";
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            // Disable submit control while the request runs
            totalText.setClickable(false);
            totalText.setFocusable(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The JSON string is appended directly to the SAVE_SURVEY URL and fetched with
                // makeServiceCall.
                String url = WebFields.SAVE_SURVEY + collectAns();
                HttpHandler sh = new HttpHandler();
                String jsonStr = sh.makeServiceCall(url);
                // A null or unparsable reply throws and is caught. status and message then stay
                // empty, so onPostExecute falls through to the generic error toast.
                JSONObject jsonObject = new JSONObject(jsonStr);
                template = jsonObject.optString("template");
                status = jsonObject.optString("status");
                message = jsonObject.optString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-enable submit control after response (success or error)
            totalText.setClickable(true);
            totalText.setFocusable(true);
            loadingLayout.setVisibility(View.GONE);
            // Status "2" is handled as a rejected email: a toast is shown and the user is sent to
            // RegisterActivity with Constant.RegisterFromLogin set to false.
            if (status.equals("2")) {
                Toast.makeText(getActivity(), "Invalid Email", Toast.LENGTH_LONG).show();
                Constant.RegisterFromLogin = false;
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            } else if (message.contains("Survey saved successfully.")) {
                visibleMenu();
                Bundle bundle = new Bundle();
                bundle.putString("data", template);
                bundle.putBoolean("display", true);
                Fragment fragment = new CommonWeb();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.home_container, fragment, "common_web");
                transaction.addToBackStack("common_web");
                transaction.commit();
            } else {
                // If the fragment has already lost its activity, getActivity() returns null and
                // makeText throws a NullPointerException, which is swallowed here.
                try {
                    Toast.makeText(getActivity(), "Something went wrong. Please try again.",
                            Toast.LENGTH_SHORT).show();
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

    /**
     * Switches the host activity's menu to its post-survey state. The results, take and support
     * entries and four dividers are shown, while start_take_menu and change_que_menu are hidden. A
     * missing view throws, stops the remaining changes, and is printed.
     */
    public void visibleMenu() {
        try {
            LinearLayout resultsMenu = (LinearLayout) getActivity().findViewById(R.id.results_menu);
            AppCompatTextView takeMenu = (AppCompatTextView) getActivity().findViewById(R.id.take_menu);
            LinearLayout supportMenu = (LinearLayout) getActivity().findViewById(R.id.support_menu);
            AppCompatImageView tackImg = (AppCompatImageView) getActivity().findViewById(R.id.iv_take_menu);
            View divider1 = (View) getActivity().findViewById(R.id.divider_1);
            View divider2 = (View) getActivity().findViewById(R.id.divider_2);
            View divider3 = (View) getActivity().findViewById(R.id.divider_3);
            View divider4 = (View) getActivity().findViewById(R.id.divider_4);
            FrameLayout startTakeMenu = (FrameLayout) getActivity().findViewById(R.id.start_take_menu);
            FrameLayout changeQueMenu = (FrameLayout) getActivity().findViewById(R.id.change_que_menu);
            resultsMenu.setVisibility(View.VISIBLE);
            takeMenu.setVisibility(View.VISIBLE);
            supportMenu.setVisibility(View.VISIBLE);
            tackImg.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            startTakeMenu.setVisibility(View.GONE);
            changeQueMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this screen's simple class name to Utils.firebaseAnalysis each time the fragment
        // resumes.
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets HomeActivity update its menu when this fragment is destroyed.
        HomeActivity.visibleMenu();
    }

    /**
     * Builds one page per questionList entry and wires its four option views. Tapping an option
     * records the choice in the model, enlarges that view and shrinks the others, and unlocks
     * forward paging. It also stores the option's score in LuaCodeDatabase keyed by question id,
     * which afterEachAnswerCall later turns into a Lua variable.
     */
    private class QueAnsSliderAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater mLayoutInflater;

        public QueAnsSliderAdapter(Context context) {
            this.context = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.raw_question_viewpager, container, false);

            AppCompatImageView backImage = (AppCompatImageView) itemView.findViewById(R.id.que_back_img);
            LinearLayout shadowLayout = (LinearLayout) itemView.findViewById(R.id.back_shadow_ll);
            AppCompatTextView questionT = (AppCompatTextView) itemView.findViewById(R.id.tv_que_title_t);
            AppCompatTextView questionB = (AppCompatTextView) itemView.findViewById(R.id.tv_que_title_b);


            // An image id of 0 means the page has no picture, so the bottom title is set to black.
            // The color block further down then sets both title colors again.
            if (questionList.get(position).getQue() != 0) {

                try {
                    backImage.setImageResource(questionList.get(position).getQue());
                } catch (OutOfMemoryError e) {
                }

            } else {
                questionB.setTextColor(Color.parseColor("#000000"));
            }

            // The que_oreder value chosen in addQueAns decides which of the two title views is
            // shown; the other is hidden.
            if (questionList.get(position).getQue_oreder().equals("t")) {
                questionB.setVisibility(View.GONE);
                questionT.setVisibility(View.VISIBLE);
                questionT.setText(questionList.get(position).getQuestion());
            } else {
                questionB.setVisibility(View.VISIBLE);
                questionT.setVisibility(View.GONE);
                questionB.setText(questionList.get(position).getQuestion());
            }

            // The titles use title_color only when the stored image id equals R.color.white;
            // otherwise they are drawn in white.
            if (questionList.get(position).getQue() == R.color.white) {
                questionT.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_color));
                questionB.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_color));
            } else {
                questionT.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                questionB.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            final AppCompatTextView ans1View = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_1);
            final AppCompatTextView ans2View = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_2);
            final AppCompatTextView ans3View = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_3);
            final AppCompatTextView ans4View = (AppCompatTextView) itemView.findViewById(R.id.tv_ans_4);

            ans1View.setText(questionList.get(position).getAns1());
            ans2View.setText(questionList.get(position).getAns2());
            ans3View.setText(questionList.get(position).getAns3());
            ans4View.setText(questionList.get(position).getAns4());

            // Ans Select Params
            final LinearLayout.LayoutParams lpLarge = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._150sdp),
                    (int) getResources().getDimension(R.dimen._50sdp), 1.0f);
            // lpLarge gives the chosen option a fixed box of 150sdp by 50sdp. The small params use
            // a 100sdp width, zero height and weight 1, so the unchosen options share the
            // remaining space. All four handlers on this page share these objects, and their
            // margins are changed in place.
            final LinearLayout.LayoutParams lpSmall1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._100sdp),
                    0, 1.0f);
            final LinearLayout.LayoutParams lpSmall2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._100sdp),
                    0, 1.0f);
            Log.e("Selected", questionList.get(position).getSelected_ans());
            if (questionList.get(position).getSelected_ans().equals("1")) {
                ans1View.performClick();
            } else if (questionList.get(position).getSelected_ans().equals("2")) {
                ans2View.performClick();
            } else if (questionList.get(position).getSelected_ans().equals("3")) {
                ans3View.performClick();
            } else if (questionList.get(position).getSelected_ans().equals("4")) {
                ans4View.performClick();
            }

            // A page built without an answer also locks forward movement, matching what
            // onPageSelected does.
            if (questionList.get(position).getSelected_ans().equals("")) {
                questionPager.setAllowedSwipeDirection(SwipeDirection.left);
                prevButton.setClickable(true);
                nextButton.setClickable(false);
            }


            // Marks "1" and the option's id as the answer, gives ans1View the large params and the
            // others the small ones, enlarges its text through selectAnsText, and then saves
            // score_1.
            ans1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionPager.setAllowedSwipeDirection(SwipeDirection.all);
                    prevButton.setClickable(true);
                    nextButton.setClickable(true);
                    questionList.get(position).setSelected_ans("1");
                    questionList.get(position).setSelected_ans_id(questionList.get(position).getAns1_id());
                    lpSmall1.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                    ans1View.setLayoutParams(lpLarge);
                    ans2View.setLayoutParams(lpSmall1);
                    ans3View.setLayoutParams(lpSmall1);
                    lpSmall2.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, (int) getResources().getDimension(R.dimen._5sdp));
                    ans4View.setLayoutParams(lpSmall2);
                    selectAnsText(ans1View, ans2View, ans3View, ans4View);
                    // DATABASE UPDATE
                    if (!questionList.get(position).getVariable_name().equals("") && !questionList.get(position).getVariable_name().equals(null)) {
                        if (luaDb.getLuaID().contains(questionList.get(position).getQue_id())) {
                            luaDb.updateLuaValue(questionList.get(position).getQue_id(), questionList.get(position).getScore_1());
                        } else {
                            luaDb.addLuaCodeValue(new LuaModel(questionList.get(position).getQue_id(), questionList.get(position).getVariable_name(), questionList.get(position).getScore_1()));
                        }
                    }
                }
            });

            // Works like option 1, with ans2View enlarged and score_2 stored. lpLarge's top margin
            // is set here as well.
            ans2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionPager.setAllowedSwipeDirection(SwipeDirection.all);
                    prevButton.setClickable(true);
                    nextButton.setClickable(true);
                    questionList.get(position).setSelected_ans("2");
                    questionList.get(position).setSelected_ans_id(questionList.get(position).getAns2_id());
                    lpLarge.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                    lpSmall1.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                    ans1View.setLayoutParams(lpSmall1);
                    ans2View.setLayoutParams(lpLarge);
                    ans3View.setLayoutParams(lpSmall1);
                    lpSmall2.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, (int) getResources().getDimension(R.dimen._5sdp));
                    ans4View.setLayoutParams(lpSmall2);
                    selectAnsText(ans2View, ans1View, ans3View, ans4View);
                    // DATABASE UPDATE
                    if (!questionList.get(position).getVariable_name().equals("") && !questionList.get(position).getVariable_name().equals(null)) {
                        if (luaDb.getLuaID().contains(questionList.get(position).getQue_id())) {
                            luaDb.updateLuaValue(questionList.get(position).getQue_id(), questionList.get(position).getScore_2());
                        } else {
                            luaDb.addLuaCodeValue(new LuaModel(questionList.get(position).getQue_id(), questionList.get(position).getVariable_name(), questionList.get(position).getScore_2()));
                        }
                    }
                }
            });

            // Works like the other options, enlarging ans3View and storing score_3 under the
            // question id.
            ans3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionPager.setAllowedSwipeDirection(SwipeDirection.all);
                    prevButton.setClickable(true);
                    nextButton.setClickable(true);
                    questionList.get(position).setSelected_ans("3");
                    questionList.get(position).setSelected_ans_id(questionList.get(position).getAns3_id());
                    lpLarge.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                    lpSmall1.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                    ans1View.setLayoutParams(lpSmall1);
                    ans2View.setLayoutParams(lpSmall1);
                    ans3View.setLayoutParams(lpLarge);
                    lpSmall2.setMargins(0,
                            (int) getResources().getDimension(R.dimen._5sdp), 0, (int) getResources().getDimension(R.dimen._5sdp));
                    ans4View.setLayoutParams(lpSmall2);
                    selectAnsText(ans3View, ans2View, ans1View, ans4View);
                    if (!questionList.get(position).getVariable_name().equals("") && !questionList.get(position).getVariable_name().equals(null)) {
                        if (luaDb.getLuaID().contains(questionList.get(position).getQue_id())) {
                            luaDb.updateLuaValue(questionList.get(position).getQue_id(), questionList.get(position).getScore_3());
                        } else {
                            luaDb.addLuaCodeValue(new LuaModel(questionList.get(position).getQue_id(), questionList.get(position).getVariable_name(), questionList.get(position).getScore_3()));
                        }
                    }
                }
            });

            ans4View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three-option questions have an empty Ans4_id, so taps on the blank fourth
                    // view are ignored and the question stays unanswered.
                    if (!questionList.get(position).getAns4_id().equals("")) {
                        questionPager.setAllowedSwipeDirection(SwipeDirection.all);
                        prevButton.setClickable(true);
                        nextButton.setClickable(true);
                        questionList.get(position).setSelected_ans("4");
                        questionList.get(position).setSelected_ans_id(questionList.get(position).getAns4_id());
                        lpLarge.setMargins(0,
                                (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                        lpSmall1.setMargins(0,
                                (int) getResources().getDimension(R.dimen._5sdp), 0, 0);
                        ans2View.setLayoutParams(lpSmall1);
                        ans1View.setLayoutParams(lpSmall1);
                        ans3View.setLayoutParams(lpSmall1);
                        // For the fourth option, lpLarge also gets a bottom margin, as lpSmall2
                        // does when option 4 is one of the unchosen views.
                        lpLarge.setMargins(0,
                                (int) getResources().getDimension(R.dimen._5sdp), 0, (int) getResources().getDimension(R.dimen._5sdp));
                        ans4View.setLayoutParams(lpLarge);
                        selectAnsText(ans4View, ans2View, ans3View, ans1View);
                        if (!questionList.get(position).getVariable_name().equals("") && !questionList.get(position).getVariable_name().equals(null)) {
                            if (luaDb.getLuaID().contains(questionList.get(position).getQue_id())) {
                                luaDb.updateLuaValue(questionList.get(position).getQue_id(), questionList.get(position).getScore_4());
                            } else {
                                luaDb.addLuaCodeValue(new LuaModel(questionList.get(position).getQue_id(), questionList.get(position).getVariable_name(), questionList.get(position).getScore_4()));
                            }
                        }
                    }
                }
            });
            // The page is added to the container and returned as its own key, which
            // isViewFromObject compares by identity.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager discards it outside the offscreen window.
            container.removeView((View) object);
        }

        /**
         * The first argument is the chosen option and gets 18sdp text; the other three get 10sdp.
         * Sizes are read from the dimension resources and applied in pixels.
         */
        private void selectAnsText(AppCompatTextView ans1, AppCompatTextView ans2,
                                   AppCompatTextView ans3, AppCompatTextView ans4) {
            try {
                ans1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().getDimension(R.dimen._18sdp));
                ans2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().getDimension(R.dimen._10sdp));
                ans3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().getDimension(R.dimen._10sdp));
                ans4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().getDimension(R.dimen._10sdp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so all pages are rebuilt.
            return POSITION_NONE;
        }
    }
}
