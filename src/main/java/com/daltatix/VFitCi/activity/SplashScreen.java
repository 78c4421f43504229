/*
 * Splash screen that obtains storage and camera permissions before moving on. onCreate checks
 * storage, then the camera, and requests whichever is missing; onRequestPermissionsResult
 * continues the same chain, and a denial shows a toast and finishes the activity. Once both are
 * settled, navigateToHome waits two seconds, sets the stored user id to "0" when it is empty, and
 * opens HomeActivity.
 */
package com.daltatix.VFitCi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Pref;
import com.daltatix.VFitCi.utility.Utils;

public class SplashScreen extends AppCompatActivity {

    void navigateToHome()
    {
        // Posted to the main thread with a 2000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Pref.getValue(SplashScreen.this,Constant.PREF_USERID,"").equals("") || Pref.getValue(SplashScreen.this,Constant.PREF_USERID,"").equals(null) )
                {
                    // Later reads of the user id then find "0" rather than an empty value.
                    Pref.setValue(SplashScreen.this,Constant.PREF_USERID,"0");
                }
                Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                startActivity(intent);
                finish();
                // close this activity
            }
        }, 2000);


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // request codes: 5463 for storage, 5462 for camera
        if(ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            // Storage is requested only when neither storage permission is held; if either is
            // granted, the code goes straight to the camera check.
            ActivityCompat.requestPermissions(SplashScreen.this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },
                    5463);
        } else {
            if(ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ){
                navigateToHome();
            }
            else{
                ActivityCompat.requestPermissions(SplashScreen.this,
                        new String[] { Manifest.permission.CAMERA }, 5462);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5463: {
                // Only the first result, write storage, is checked; on a grant the camera is
                // requested next unless it is already held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if(ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
                        ActivityCompat.requestPermissions(SplashScreen.this,
                                new String[] { Manifest.permission.CAMERA }, 5462);
                    }
                    else{
                        navigateToHome();
                    }
                } else {
                    Toast.makeText(SplashScreen.this, "Until you grant the permission, we cannot proceed further", Toast.LENGTH_SHORT).show();
                    // A denial ends the splash without opening HomeActivity.
                    finish();
                }
                break;
            }
            // The camera is the last permission needed, so a grant goes straight to
            // navigateToHome.
            case 5462: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigateToHome();

                } else {
                    Toast.makeText(SplashScreen.this, "Until you grant the permission, we cannot proceed further", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this, getClass().getSimpleName());
    }
}
