/*
 * Reads the saved login key and user type from the "member_logined" SharedPreferences file, and
 * asks at run time for storage and location permissions. The context is held in a static field, so
 * each new SessionManager replaces the context used by all instances.
 */
package com.syveza.shora_baghershahr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SessionManager {

    private static Context context;
   public SessionManager(Context cn){
        context=cn;
   }

    /**
     * Runs only on API 23 and later. It requests only the permissions that are missing, always
     * with request code 1, and casts the context to Activity. Location counts as granted only if
     * both fine and coarse are granted, yet only fine is requested. Example: storage granted, fine
     * granted, coarse denied requests ACCESS_FINE_LOCATION alone.
     */
    public void requestPermissions() {
        //request permission
        if(Build.VERSION.SDK_INT>=23){

            Boolean storagePermitted=false;
            Boolean locationPermitted=false;

            if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED )
                storagePermitted=true;

            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationPermitted=true;// Permission has already been granted
            }

            if(!storagePermitted && !locationPermitted) {
                //both write_external_storage & Fine location
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }else if (!storagePermitted && locationPermitted){
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }else if (storagePermitted && !locationPermitted){
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  1);
            }

        }
    }


    public String getLoginKey(){
        // Mode 0 is MODE_PRIVATE. The empty-string default is what callers receive before any
        // login has been stored.
        SharedPreferences session=context.getSharedPreferences("member_logined",0);
        return session.getString("member_logined_key","");
    }

    public String getUserType(){
        // Reads from the same preferences file as getLoginKey and also returns an empty string
        // when nothing is saved.
        SharedPreferences session=context.getSharedPreferences("member_logined",0);
        return session.getString("user_type","");
    }
}
