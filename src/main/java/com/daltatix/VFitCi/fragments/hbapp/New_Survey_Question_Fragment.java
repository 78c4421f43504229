/*
 * Shows a survey's questions and sends the answers back. init picks the source: online,
 * getSurveyDetails downloads the questions and saves them to NewSurveyDB, and offline the stored
 * copy is used. Both paths end in showQuestions, which parses the JSON, skips computed questions
 * and calls addQuestionView for each of the rest. That method builds the input views and links
 * them to the answers and textAnswers maps. On submit, collectAnswers reads those maps in question
 * order, and saveSurvey posts the result, then pops the back stack only on the server's success
 * message.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.db.NewSurveyDB;
import com.daltatix.VFitCi.fragments.hbapp.model.SelectModel;
import com.daltatix.VFitCi.fragments.hbapp.model.SurveyModel;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The survey screen for Constant.Selected_ID. Constant.Survey_From_Where ("", "Food" or
 * "Stress") only names the screen. The questions come from SURVEY_DETAILS and are kept in
 * NewSurveyDB, so a survey loaded once can still be shown offline. A question with no options is
 * answered by text, one whose question_type says "multiple" by check boxes, any other by one
 * option. Submitting posts SAVE_SURVEY, shows the server's Message and pops back.
 */
public class New_Survey_Question_Fragment extends Fragment implements View.OnClickListener {

    View rootView;
    LinearLayout questionsLayout;
    TextView noDataText;
    Button submitButton;
    /**
     * Copied once from Constant.Selected_ID in init, so later changes to that constant do not
     * affect this screen.
     */
    String surveyId = "";
    /**
     * Holds only the questions that can be answered, in display order. Its size at each add gives
     * the question's number.
     */
    ArrayList<SurveyModel> questions = new ArrayList<>();
    /**
     * Chosen option ids by question id; text questions are read from textAnswers at submit.
     */
    HashMap<String, ArrayList<String>> answers = new HashMap<>();
    /**
     * Maps a question id to its text field. Being a key here is what marks a question as a text
     * question in collectAnswers.
     */
    HashMap<String, EditText> textAnswers = new HashMap<>();
    NewSurveyDB newSurveyDB;

    public New_Survey_Question_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_survey_question, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView has already been inflated in onCreateView, which is what init's view lookups
        // rely on.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    private void init() {
        surveyId = Constant.Selected_ID;
        questionsLayout = (LinearLayout) rootView.findViewById(R.id.layout_survey_questions);
        noDataText = (TextView) rootView.findViewById(R.id.tv_survey_no_data);
        submitButton = (Button) rootView.findViewById(R.id.btn_survey_submit);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_survey_title);
        // Any other value, including "", keeps the title from the layout.
        if (Constant.Survey_From_Where.equals("Food")) {
            titleText.setText("Food Diary");
        } else if (Constant.Survey_From_Where.equals("Stress")) {
            titleText.setText("Stress Diary");
        }
        rootView.findViewById(R.id.tv_survey_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        newSurveyDB = new NewSurveyDB(getActivity());
        // Online, the download itself falls back to the stored copy if there is no reply. Offline,
        // the stored copy is shown straight away.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getSurveyDetails().execute();
        } else {
            // If nothing usable is stored, showQuestions fails to parse it and its catch leaves
            // the list empty, so the no-data text is shown.
            showQuestions(newSurveyDB.getSurveyString(surveyId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_survey_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_survey_submit:
                // Answers are checked before the network, so an incomplete survey gets the "answer
                // every question" message even when offline.
                JSONArray data = collectAnswers();
                if (data == null) {
                    Toast.makeText(getActivity(), "Please answer every question.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isNetworkAvailable(getActivity())) {
                    new saveSurvey(data).execute();
                } else {
                    Toast.makeText(getActivity(), "No Internet.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads survey_questions[{id, label, survey_question_type_id, question_type, options[{id,
     * name, score}]}]. Computed questions (type "8") have nothing to answer and are skipped.
     */
    void showQuestions(String response) {
        // All state and views are reset first, so loading again does not stack old questions or
        // stale answers under new ones.
        questions.clear();
        answers.clear();
        textAnswers.clear();
        questionsLayout.removeAllViews();
        try {
            JSONArray questionArray = new JSONObject(response).getJSONArray("survey_questions");
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject object = questionArray.getJSONObject(i);
                // A type "8" question gets no view and no entry in questions, so it is never
                // shown, numbered or sent.
                if (object.optString("survey_question_type_id").equals("8")) {
                    continue;
                }
                SurveyModel question = new SurveyModel();
                question.setId(object.optString("id"));
                question.setLabel(object.optString("label"));
                question.setSurvey_question_type_id(object.optString("survey_question_type_id"));
                question.setQuestion_type(object.optString("question_type"));
                JSONArray optionArray = object.optJSONArray("options");
                // A missing options array leaves the option list empty, which makes the question a
                // text question below.
                for (int j = 0; optionArray != null && j < optionArray.length(); j++) {
                    SelectModel option = new SelectModel();
                    option.setId(optionArray.getJSONObject(j).optString("id"));
                    option.setName(optionArray.getJSONObject(j).optString("name"));
                    option.setScore(optionArray.getJSONObject(j).optString("score"));
                    question.getOptionsOfSelectModel().add(option);
                }
                questions.add(question);
                addQuestionView(question);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        noDataText.setVisibility(questions.size() > 0 ? View.GONE : View.VISIBLE);
        submitButton.setVisibility(questions.size() > 0 ? View.VISIBLE : View.GONE);
    }

    void addQuestionView(SurveyModel question) {
        final String questionId = question.getId();
        final ArrayList<String> chosen = new ArrayList<>();
        // This list is shared by the map and by the listeners below, so checking a box updates the
        // map directly, with no lookup when it is clicked.
        answers.put(questionId, chosen);
        TextView label = new TextView(getActivity());
        // showQuestions adds the question to the list before calling this, so the first question
        // shows "1. " and the third "3. ".
        label.setText((questions.size()) + ". " + question.getLabel());
        label.setPadding(0, 24, 0, 8);
        questionsLayout.addView(label);

        ArrayList<SelectModel> options = question.getOptionsOfSelectModel();
        // No options means a text field. An empty list still goes into answers, but collectAnswers
        // never reads it because textAnswers is checked first.
        if (options.size() == 0) {
            EditText answerEdit = new EditText(getActivity());
            textAnswers.put(questionId, answerEdit);
            questionsLayout.addView(answerEdit);
        } else if (question.getQuestion_type().toLowerCase().contains("multiple")) {
            for (final SelectModel option : options) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(option.getName());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            chosen.add(option.getId());
                        } else {
                            // Removes one equal id string, which is the one this box added.
                            chosen.remove(option.getId());
                        }
                    }
                });
                questionsLayout.addView(checkBox);
            }
        } else {
            // The RadioGroup keeps only one of its buttons checked. The unchecked event is
            // ignored, and the checked event replaces the whole list with its own id.
            RadioGroup group = new RadioGroup(getActivity());
            for (final SelectModel option : options) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setText(option.getName());
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            chosen.clear();
                            chosen.add(option.getId());
                        }
                    }
                });
                group.addView(radioButton);
            }
            questionsLayout.addView(group);
        }
    }

    /**
     * One {questionid, questn_type, answer:[...]} per question, as StartTake sends them; null
     * while any question is unanswered.
     */
    JSONArray collectAnswers() {
        JSONArray data = new JSONArray();
        try {
            for (SurveyModel question : questions) {
                JSONArray answer = new JSONArray();
                if (textAnswers.containsKey(question.getId())) {
                    String text = textAnswers.get(question.getId()).getText().toString().trim();
                    // A blank or spaces-only text counts as no answer.
                    if (!text.equals("")) {
                        answer.put(text);
                    }
                } else {
                    for (String optionId : answers.get(question.getId())) {
                        answer.put(optionId);
                    }
                }
                // One unanswered question makes the whole result null, so nothing partial is ever
                // sent.
                if (answer.length() == 0) {
                    return null;
                }
                JSONObject object = new JSONObject();
                object.put("questionid", question.getId());
                // questn_type carries survey_question_type_id, not the question_type text used to
                // choose the view.
                object.put("questn_type", question.getSurvey_question_type_id());
                object.put("answer", answer);
                data.put(object);
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }

    /**
     * Downloads the questions and stores them in NewSurveyDB; without a reply the stored copy is
     * shown.
     */
    class getSurveyDetails extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                JSONObject object = new JSONObject("{surveys_id:" + surveyId + ",apik:" + Constant.Apik + ",apip:" + Constant.Apip + "}?debug=0");
                Log.e("Survey_URL= ", Constant.SURVEY_DETAILS);
                response = new HttpHandler().makeServiceCall(Constant.SURVEY_DETAILS + object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the download failed, the stored copy is returned and nothing is stored. That copy
            // may be missing, which shows the no-data text.
            if (response == null) {
                return newSurveyDB.getSurveyString(surveyId);
            }
            // The stored entry is replaced when this survey id is already saved, and a new one is
            // added otherwise, so there is one copy per survey.
            if (newSurveyDB.getSurveyID().contains(surveyId)) {
                newSurveyDB.updateNewSurvey(surveyId, response);
            } else {
                newSurveyDB.addNewSurvey(surveyId, response);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Dismissing can throw if the activity's window is already gone, and that is
                // ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // If the fragment has been detached, its views and activity are no longer safe to
            // touch, so the result is dropped.
            if (isAdded()) {
                showQuestions(response);
            }
        }
    }

    /**
     * Posts {user_id, survey_id, apik, apip, current_date, data} to SAVE_SURVEY. The JSON is
     * URL-encoded because text answers may hold any character.
     */
    class saveSurvey extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        JSONArray data;

        saveSurvey(JSONArray data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Submit Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject object = new JSONObject();
                // With no saved user id, an empty string is sent.
                object.put("user_id", Pref.getValue(getActivity(), Constant.PREF_USERID, ""));
                object.put("survey_id", surveyId);
                object.put("apik", Constant.Apik);
                object.put("apip", Constant.Apip);
                // Locale.ENGLISH keeps the digits Western whatever language the device uses.
                object.put("current_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
                object.put("data", data);
                Log.e("SaveSurveyURL= ", Constant.SAVE_SURVEY);
                // URLEncoder turns spaces into "+", so "a b" becomes "a+b" and then "a%20b". A
                // literal "+" is encoded as "%2B" and is not affected by the replace.
                String response = new HttpHandler().makeServiceCall(Constant.SAVE_SURVEY + URLEncoder.encode(object.toString(), "UTF-8").replace("+", "%20"));
                // Only the reply's Message field is used. Any failure, including a null or
                // non-JSON reply, returns "".
                return new JSONObject(response).optString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (!isAdded()) {
                return;
            }
            // Success is recognised by this text inside the message. Any other reply keeps the
            // screen and its answers so the user can send again.
            if (message.contains("Survey saved successfully.")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), message.equals("") ? "Something went wrong. Please try again." : message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
