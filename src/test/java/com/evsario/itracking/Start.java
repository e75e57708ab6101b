package com.evsario.itracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, on Robolectric as the Android host, and prints what it
 * shows. Run alone: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("launch view visible: " + (activity.findViewById(R.id.launchView).getVisibility() == View.VISIBLE));
        System.out.println("error view visible: " + (activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE));
    }
}
