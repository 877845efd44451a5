/*
 * Main Cordova activity that copies bundled badge images from the APK assets into the app's
 * private data directory and then loads the configured start page. onStart and onStop bracket an
 * analytics session with timed "session" and "splash" events, and debuggable builds allow remote
 * inspection of the web view.
 */
package com.intel.ark;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class ark extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs synchronously before loadUrl, so the badge files are already on disk when the
        // start page loads.
        this.copyBadges();
        super.onCreate(savedInstanceState);
        super.init();
        // The second argument is the splash screen time in milliseconds.
        super.loadUrl(Config.getStartUrl(), 10000);

        // Enable Chrome debugging in debug-able builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onStart() {
        FlurryAgent.onStartSession(this.getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("session", true);
        FlurryAgent.logEvent("splash", true);
        super.onStart();
    }

    @Override
    public void onStop() {
        // The timed "session" event ends before the analytics session closes, matching the
        // logEvent call in onStart.
        FlurryAgent.endTimedEvent("session");
        FlurryAgent.onEndSession(this.getActivity());
        super.onStop();
    }

    // Copies bundled badge images into the app's data directory if not already present
    private void copyBadges() {
        try {
            String folder = this.getActivity().getApplicationInfo().dataDir + "/badges/";
            File CheckDirectory = new File(folder);
            if(!CheckDirectory.exists()) CheckDirectory.mkdir();
            AssetManager am = this.getActivity().getAssets();
            // list returns bare names, which are joined to the folder paths; files that already
            // exist are skipped, so a changed asset with an old name is not copied again.
            String badges[] = am.list("www/img/badges");
            for (String badge : badges) {
                File CheckFile = new File(folder + badge);
                if(!CheckFile.exists()) {
                    InputStream in = am.open("www/img/badges/" + badge);
                    FileUtilities.createFileFromStream(folder + badge, in);
                }
            }
        } catch(IOException ioe) {
            Log.e("ark", "Could not copy the bundled badges", ioe);
        }
    }

}
