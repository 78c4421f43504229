/*
 * Works through the offline request queue. onStartCommand checks the network, then a worker thread
 * reads the queued URLs and their origin labels from SurveyDataBase. It calls each URL once, in
 * order, and removes a row when the call returns a response. The service then stops itself whether
 * or not every call succeeded, and rows that failed stay queued for the next start.
 */
package com.daltatix.VFitCi.fragments.hbapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daltatix.VFitCi.fragments.hbapp.db.SurveyDataBase;
import com.daltatix.VFitCi.utility.HttpHandler;
import com.daltatix.VFitCi.utility.Utils;

import java.util.ArrayList;

/**
 * Sends the requests queued offline in SurveyDataBase's SyncTable (complete URLs, e.g. the
 * Tracking save) and deletes each one the server answers with HTTP 200. Started by HomeActivity
 * after every menu load; it stops itself when the queue has been gone through once.
 */
public class SyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; it runs only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Utils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendQueued();
                    // Stops only after the whole loop has run, on the worker thread, so the
                    // service stays alive while requests are in flight.
                    stopSelf();
                }
            }).start();
        } else {
            stopSelf();
        }
        // The system does not restart the service if it is killed; the queue is retried on the
        // next start.
        return START_NOT_STICKY;
    }

    void sendQueued() {
        SurveyDataBase surveyDataBase = new SurveyDataBase(this);
        // getSyncFrom() is a list parallel to getSyncUrl(), one entry per queued row.
        ArrayList<String> urls = surveyDataBase.getSyncUrl();
        ArrayList<String> froms = surveyDataBase.getSyncFrom();
        for (int i = 0; i < urls.size(); i++) {
            try {
                String response = new HttpHandler().makeServiceCall(urls.get(i));
                // A null response leaves the row queued. An exception on one URL is printed, and
                // the loop carries on with the next URL.
                if (response != null) {
                    Log.e("Synced ", froms.get(i) + " " + response);
                    surveyDataBase.deleteSyncUrl(urls.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
