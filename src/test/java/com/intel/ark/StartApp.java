/*
 * Manual runner, not an assertion test. It starts the app, prints the start page and the badge
 * folder, makes each listed bridge call and prints its answer, then prints the badge folder again
 * and tears the activity down. Output goes to standard out, including every log line.
 */
package com.intel.ark;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

// Starts the app under Robolectric as Android's launcher would, then makes the bridge calls listed
// in the file named by -Dcalls (one "Service action [JSON arguments]" a line). Not a test: run it
// as the README says.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // Sends log output, including each FlurryAgent call, to the console.
        ShadowLog.stream = System.out;
        ActivityController<ark> app = Robolectric.buildActivity(ark.class).setup();
        ark activity = app.get();
        System.out.println("start page: " + shadowOf(Bridge.webView(activity)).getLastLoadedUrl());
        File badges = new File(activity.getApplicationInfo().dataDir, "badges");
        // Listing the badge folder before and after the calls shows what downloads added. list
        // gives null, printed as "null", if the folder is missing.
        System.out.println("badges: " + Arrays.toString(badges.list()));
        String calls = System.getProperty("calls");
        if (calls != null) {
            for (String line : Files.readAllLines(Paths.get(calls))) {
                // Splitting into at most three parts keeps JSON arguments that contain spaces in
                // one piece.
                String[] call = line.trim().split("\\s+", 3);
                // Blank lines and lines with a single word are skipped.
                if (call.length < 2) {
                    continue;
                }
                // A call given without arguments gets an empty JSON array.
                String args = call.length > 2 ? call[2] : "[]";
                System.out.println(line + " -> " + Bridge.describe(Bridge.call(activity, call[0], call[1], args)));
            }
        }
        System.out.println("badges: " + Arrays.toString(badges.list()));
        // Runs the rest of the lifecycle, through destroy, so the app's closing work also shows in
        // the output.
        app.pause().stop().destroy();
    }
}
