/*
 * Robolectric check of app startup. A badge file already in the app's data folder keeps its bytes,
 * and the other bundled badge assets are copied beside it. The web view loads the bundled start
 * page. Pausing and stopping the activity closes the analytics session, as the FlurryAgent class
 * here records in the log.
 */
package com.intel.ark;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCopiesBadgesLoadsStartPageAndReportsTheSession() throws Exception {
        File badges = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "badges");
        badges.mkdir();
        File kept = new File(badges, "1001_64.gif");
        Files.write(kept.toPath(), "kept".getBytes("UTF-8"));

        ActivityController<ark> app = Robolectric.buildActivity(ark.class).setup();

        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        // These are the bundled badges other than the one planted above; each copy must match its
        // asset byte for byte.
        for (String name : new String[] {"1001_128.gif", "1002_64.gif", "1002_128.gif"}) {
            InputStream asset = app.get().getAssets().open("www/img/badges/" + name);
            assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(badges, name).toPath()));
        }
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(Bridge.webView(app.get())).getLastLoadedUrl());

        app.pause().stop();
        // The startup entries come first, then the session's timed event ends and the session
        // closes after pause and stop.
        assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "logEvent session timed=true",
                "logEvent splash timed=true", "endTimedEvent session", "onEndSession"), flurryLog());
    }

    // What the FlurryAgent stand-in was handed, in order.
    static List<String> flurryLog() {
        // Collects every log entry under the tag. PluginsTest reuses this list after clearing the
        // log, so startup entries are left out there.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
