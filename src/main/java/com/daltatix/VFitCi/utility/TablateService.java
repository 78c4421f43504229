/*
 * Runs a three-minute countdown each time the service is started; if it ends while
 * HomeActivity.appIsResume is "0", the session and stored preferences are wiped. Each start
 * cancels the running MyTimer and begins a new one, so repeated starts push the expiry back.
 */
package com.daltatix.VFitCi.utility;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.daltatix.VFitCi.activity.HomeActivity;

public class TablateService extends Service {
    MyTimer timer;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // Stop the previous timer so only one countdown is running
        try{
            if (timer != null) {
                timer.cancel();
            }
        }catch (Exception e)
        {

        }
        // 180000 ms is 3 minutes, with onTick every 1000 ms.
        timer  =new MyTimer(180000, 1000);
        timer.start();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if(HomeActivity.appIsResume.equals("0")) {
                SessionManager.clearSession(TablateService.this);
                Pref.clearPref(TablateService.this);
                Log.e("Time ","Finish111");
                // Runs after clearPref, so the user id key exists again, holding an empty string.
                Pref.setValue(TablateService.this, Constant.PREF_USERID,"");
            }
            Log.e("Time ","Finish");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("Time ",""+millisUntilFinished);
        }
    }
}
