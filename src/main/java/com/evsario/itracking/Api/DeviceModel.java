/*
 * Collects the device's model, OS, locale, app version details and Firebase messaging token into
 * public fields when constructed, and toJsonString turns them into JSON through Gson, so each
 * field name becomes a JSON key.
 */
package com.evsario.itracking.Api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evsario.itracking.Utility.JsonUtility;

import java.util.Locale;

public class DeviceModel {

    public String token;
    public String model;
    public String name;
    public String os_name;
    public String os_version;
    public String os_language;
    public String app_name;
    public String app_version;
    public String app_build_version;
    public String app_developer;

    public DeviceModel(Context context) {
        try {
            // The Firebase token can be null if Firebase has not produced one yet.
            this.token = FirebaseInstanceId.getInstance().getToken();
            this.model = Build.MODEL;
            this.name = Build.BRAND + " " + Build.MODEL;
            this.os_name = "Android";
            // Joins the release name with the API level, e.g. "9 (28)".
            this.os_version = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
            this.os_language = Locale.getDefault().getLanguage();
            this.app_name = "iTracking";
            this.app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Appending "" turns the integer version code into a String.
            this.app_build_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            this.app_developer = "J. Sample";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        return new JsonUtility<DeviceModel>().objToJson(this);
    }
}
