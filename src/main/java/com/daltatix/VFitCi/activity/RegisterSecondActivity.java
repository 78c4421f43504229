/*
 * Second registration step: the user picks a company and then a site from server-backed
 * autocomplete lists, types a department and job title, and submits them. onCreate wires the views
 * and loads companies with GetCompanyList. Choosing a company stores its id, clears the site, and
 * runs GetSiteList for that company; choosing a site stores its id. The Enter button checks all
 * four inputs and runs UpdateWorkDetails, whose success saves the details to the session and
 * preferences and reopens HomeActivity. Each request builds a JSON string from the session keys,
 * appends it to a URL and parses the JSON reply.
 */
package com.daltatix.VFitCi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.model.CompanyList_Model;
import com.daltatix.VFitCi.model.SiteList_Model;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.SessionManager;
import com.daltatix.VFitCi.utility.Utils;
import com.daltatix.VFitCi.utility.WebFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterSecondActivity extends AppCompatActivity implements View.OnClickListener{
    AutoCompleteTextView companyInput,siteInput;
    EditText departmentInput,jobInput;
    TextView enterButton;
    ProgressDialog progressDialog;

    /**
     * Filled on a background thread by GetCompanyList, then handed to the company field's adapter
     * in onPostExecute.
     */
    ArrayList<CompanyList_Model> companyList = new ArrayList<>();
    /**
     * Cleared and refilled by each GetSiteList run; the site adapter is rebuilt from it
     * afterwards.
     */
    ArrayList<SiteList_Model> siteList = new ArrayList<>();
    /**
     * Ids picked from the dropdowns, not the typed text; both start empty, and onClick treats an
     * empty id as not chosen even when the field shows text.
     */
    String companyId="",siteId="";

    /**
     * Only the Enter button is registered here, yet onClick still checks the view id before
     * acting.
     */
    public void clickEvent(){
        try {
            enterButton.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the request data for the company list from just the two session key values. On a JSON
     * error the empty string is returned, and the URL is then sent with nothing appended.
     */
    public String collectCompanyData(){
        String cdata="";
        try {
            JSONObject jParent;
            jParent = new JSONObject();

            jParent.put(WebFields.apik, SessionManager.apik);
            jParent.put(WebFields.apip, SessionManager.apip);

            cdata=jParent.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return cdata;
    }

    /**
     * Same as collectCompanyData plus the given company id, used by GetSiteList so the server can
     * return that company's sites.
     */
    public String collectSiteData(String comp_id){
        String cdata="";
        try {
            JSONObject jParent;
            jParent = new JSONObject();

            jParent.put(WebFields.apik, SessionManager.apik);
            jParent.put(WebFields.apip, SessionManager.apip);
            jParent.put(WebFields.company_id,comp_id);

            cdata=jParent.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return cdata;
    }
    /**
     * Gathers everything the update sends: the session keys, the user's email and id from the
     * stored session, the picked company and site ids, and the trimmed department and job text. It
     * is called from UpdateWorkDetails.doInBackground, after onClick has checked that none of
     * these inputs are empty.
     */
    public String collectWorkData(){
        String cdata="";
        try {
            JSONObject jParent;
            jParent = new JSONObject();

            jParent.put(WebFields.apik, SessionManager.apik);
            jParent.put(WebFields.apip, SessionManager.apip);
            jParent.put(WebFields.email,SessionManager.getUserSession(this,SessionManager.mail));
            jParent.put(WebFields.user_id,SessionManager.getUserSession(this,SessionManager.id));
            jParent.put(WebFields.company_id,companyId);
            jParent.put(WebFields.site_id,siteId);
            jParent.put(WebFields.department,departmentInput.getText().toString().trim());
            jParent.put(WebFields.job_title,jobInput.getText().toString().trim());

            cdata=jParent.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return cdata;
    }

    /**
     * Binds the layout views and installs the two dropdown listeners; it must run after
     * setContentView, since findViewById needs the inflated layout.
     */
    public void getIds() {
        try {
            companyInput=(AutoCompleteTextView)findViewById(R.id.res_s_spn_company);
            siteInput=(AutoCompleteTextView)findViewById(R.id.res_s_spn_site);
            departmentInput=(EditText) findViewById(R.id.res_s_edt_department);
            jobInput=(EditText)findViewById(R.id.res_s_edt_job);
            enterButton=(TextView)findViewById(R.id.res_s_tv_enter);
           companyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                   // The adapter holds CompanyList_Model objects, so the picked row casts straight
                   // back to its model.
                   CompanyList_Model model = (CompanyList_Model)adapterView.getItemAtPosition(i);
                   companyId=model.getId();
                   // A new company makes the old site stale: both the id and the text are cleared,
                   // so onClick asks for a site again until one is picked from the new list.
                   siteId="";
                   siteInput.setText("");
                   if (Utils.isNetworkAvailable(RegisterSecondActivity.this)) {
                       // The task keeps its own copy of the id, so the request uses the company
                       // picked at this moment.
                       new GetSiteList(model.getId()).execute();
                   }else{
                       Utils.showNoInternetDialog(RegisterSecondActivity.this);
                   }
               }
           });

            siteInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SiteList_Model model = (SiteList_Model)adapterView.getItemAtPosition(i);
                    // The only place siteId is set to a picked id.
                    siteId=model.getId();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId()==R.id.res_s_tv_enter){
                Toast toast;
                boolean allEntered=true;
                // Example: typing a company name without tapping a suggestion leaves companyId
                // empty, so this branch shows "Enter company name" even though the field has text.
                if (companyId.equals("") || companyInput.getText().toString().trim().equals("") ) {
                    toast = Toast.makeText(getApplicationContext(), "Enter company name", Toast.LENGTH_LONG);
                    toast.show();
                    allEntered=false;
                }
                else if (siteId.equals("") || siteInput.getText().toString().trim().equals("") ) {
                    toast = Toast.makeText(getApplicationContext(), "Enter site name", Toast.LENGTH_LONG);
                    toast.show();
                    allEntered=false;
                }
                else if (departmentInput.getText().toString().trim().equals("") ) {
                    toast = Toast.makeText(getApplicationContext(), "Enter department", Toast.LENGTH_LONG);
                    toast.show();
                    allEntered=false;
                }
                else if (jobInput.getText().toString().trim().equals("") ) {
                    toast = Toast.makeText(getApplicationContext(), "Enter job", Toast.LENGTH_LONG);
                    toast.show();
                    allEntered=false;
                }
                if (allEntered){
                    // Connectivity is checked just before sending; with no network a dialog is
                    // shown and nothing is submitted.
                    if (Utils.isNetworkAvailable(RegisterSecondActivity.this)) {
                        new UpdateWorkDetails().execute();
                    }else{
                        Utils.showNoInternetDialog(RegisterSecondActivity.this);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        // getIds must come before clickEvent, because clickEvent uses enterButton, which getIds
        // assigns.
        getIds();
        clickEvent();
        if (Utils.isNetworkAvailable(RegisterSecondActivity.this)){
            // Companies load once per creation; the site list waits until a company is picked.
            new GetCompanyList().execute();
        }else{
            Utils.showNoInternetDialog(RegisterSecondActivity.this);
        }

    }

    /**
     * Fetches the company list in the background while a non-cancelable wait dialog is shown, then
     * attaches the results to the company field.
     */
    private class GetCompanyList extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data=collectCompanyData();
                // The JSON text is appended directly to the URL.
                String url=WebFields.get_company_url + data;
                HttpHandler httpHandler=new HttpHandler();
                String json=httpHandler.makeServiceCall(url);
                Log.e("JSON", json);
                JSONObject object=new JSONObject(json);
                // A reply without companies_list throws here; the catch only logs it, keeping any
                // entries already added, and onPostExecute still builds the adapter.
                JSONArray companies=object.getJSONArray("companies_list");
                for (int i=0;i<companies.length();i++){
                    CompanyList_Model company=new CompanyList_Model();
                    company.setId(companies.getJSONObject(i).getString("id"));
                    company.setName(companies.getJSONObject(i).getString("name"));
                    companyList.add(company);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RegisterSecondActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            ArrayAdapter<CompanyList_Model> adapter = new ArrayAdapter<CompanyList_Model>(RegisterSecondActivity.this,R.layout.auto_text, companyList);
            // Suggestions appear only after two characters are typed.
            companyInput.setThreshold(2);
            companyInput.setAdapter(adapter);

        }
    }

    private class GetSiteList extends AsyncTask<Void,Void,Void> {

        /**
         * Shadows the activity's companyId; this copy is fixed when the task is constructed.
         */
        String companyId="";
        public GetSiteList(String company_id) {
            super();
            this.companyId=company_id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Emptied first so the new company's sites replace the previous ones instead of
                // joining them.
                siteList.clear();
                String data=collectSiteData(companyId);
                String url=WebFields.get_site_url + data;
                HttpHandler httpHandler=new HttpHandler();
                String json=httpHandler.makeServiceCall(url);
                Log.e("JSON", json);
                JSONObject object=new JSONObject(json);
                JSONArray sites=object.getJSONArray("sites_list");
                for (int i=0;i<sites.length();i++){
                    SiteList_Model site=new SiteList_Model();
                    site.setId(sites.getJSONObject(i).getString("id"));
                    site.setName(sites.getJSONObject(i).getString("name"));
                    siteList.add(site);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RegisterSecondActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            ArrayAdapter<SiteList_Model> adapter = new ArrayAdapter<SiteList_Model>(RegisterSecondActivity.this,R.layout.auto_text, siteList);
            siteInput.setThreshold(2);
            siteInput.setAdapter(adapter);

        }
    }

    private class UpdateWorkDetails extends AsyncTask<Void,Void,Void> {
       /**
        * Stays empty if the request or parsing fails, which sends onPostExecute to the else branch
        * with empty toast text.
        */
       String message="";

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data=collectWorkData();
                String url=WebFields.get_workupdate_url + data;
                HttpHandler httpHandler=new HttpHandler();
                String json=httpHandler.makeServiceCall(url);
                Log.e("JSON", json);
                JSONObject object=new JSONObject(json);
                // The server's Message text alone decides success in onPostExecute.
                message=object.getString("Message");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RegisterSecondActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Success is recognised only by this exact phrase appearing in the message; any other
            // reply is shown to the user as a toast.
            if (message.contains("Your profile has been successfully updated.")){
                // Each value is written to both the session and Pref; the ids saved are the ones
                // picked from the dropdowns.
                SessionManager.setUserSession(RegisterSecondActivity.this,SessionManager.department,departmentInput.getText().toString().trim());
                SessionManager.setUserSession(RegisterSecondActivity.this,SessionManager.job_title,jobInput.getText().toString().trim());
                SessionManager.setUserSession(RegisterSecondActivity.this,SessionManager.site_id,siteId);
                SessionManager.setUserSession(RegisterSecondActivity.this,SessionManager.company_id,companyId);
                Pref.setValue(RegisterSecondActivity.this,Constant.PREF_DEPARTMENT,departmentInput.getText().toString().trim());
                Pref.setValue(RegisterSecondActivity.this,Constant.PREF_JOB_TITLE,jobInput.getText().toString().trim());
                Pref.setValue(RegisterSecondActivity.this,Constant.PREF_SITE_ID,siteId);
                Pref.setValue(RegisterSecondActivity.this,Constant.PREF_COMPANY_ID,companyId);
                try {
                    // Closes a running HomeActivity first; any exception from this call is ignored
                    // so a fresh one can start below.
                    HomeActivity.finishActivity();
                }catch (Exception s){}
                Intent intent = new Intent(RegisterSecondActivity.this,HomeActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack after a successful update.
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's simple class name each time it comes to the foreground.
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }
}
