/*
 * Robolectric checks of the app's smaller plugins. They cover SHA-256 hashing, the device language
 * and how Chinese regions map, timestamp display in the device time zone, screen orientation,
 * hiding the keyboard, and analytics calls. Each test starts the activity afresh and calls plugins
 * through Bridge, reading answers as describe's strings. An unknown action must be refused by
 * every plugin.
 */
package com.intel.ark;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Read when the test instance is built and restored after each test, because the timestamp
     * test changes the JVM's default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<ark> app;

    @Before
    public void start() {
        app = Robolectric.buildActivity(ark.class).setup();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String call(String service, String action, String rawArgs) throws Exception {
        return Bridge.describe(Bridge.call(app.get(), service, action, rawArgs));
    }

    @Test
    public void sha256AnswersTheHexDigestAndRefusesMissingText() throws Exception {
        // The digest is 64 lowercase hex characters.
        assertEquals("OK ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                call("SHA256", "SHA256", "[\"abc\"]"));
        // A missing text argument throws JSONException, which Bridge answers as JSON_EXCEPTION.
        assertTrue(call("SHA256", "SHA256", "[]").startsWith("JSON_EXCEPTION"));
    }

    @Test
    public void deviceLanguageGivesChineseItsRegion() throws Exception {
        // Robolectric's default locale is English, which maps to plain "en".
        assertEquals("OK en", call("Localization", "deviceLanguage", "[]"));
        // Taiwan maps to zh-tw while Hong Kong maps to zh-cn, so the region, not just the
        // language, chooses the code.
        String[][] chinese = {{"TW", "zh-tw"}, {"HK", "zh-cn"}};
        for (String[] country : chinese) {
            Configuration configuration = new Configuration(app.get().getResources().getConfiguration());
            configuration.setLocale(new Locale("zh", country[0]));
            // Delivers the changed locale to the running activity, as a device setting change
            // would.
            app.configurationChange(configuration);
            assertEquals("OK " + country[1], call("Localization", "deviceLanguage", "[]"));
        }
    }

    @Test
    public void localeTimestampShowsAUtcStampInTheDeviceZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Tokyo is UTC+9 with no daylight saving, so 14:30Z shows as 11:30 PM on the same day in
        // the short US date and time format.
        assertEquals("OK 3/5/14 11:30 PM", call("Localization", "localeTimestamp", "[\"2014-03-05T14:30:00Z\"]"));
        // A stamp without the T and Z form fails to parse and answers ERROR.
        assertTrue(call("Localization", "localeTimestamp", "[\"2014-03-05 14:30\"]").startsWith("ERROR"));
    }

    @Test
    public void forceLandscapeRequestsLandscape() throws Exception {
        call("Screen", "forceLandscape", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.get().getRequestedOrientation());
    }

    @Test
    public void hideClosesTheKeyboard() throws Exception {
        InputMethodManager keyboard = app.get().getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so the hide call has something to close.
        keyboard.showSoftInput(Bridge.webView(app.get()), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        call("Keyboard", "hide", "[]");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void flurryHandsEventsParametersAndTimingToFlurryAgent() throws Exception {
        // Clears the startup session entries so only this test's calls are compared.
        ShadowLog.clear();
        call("Flurry", "logEvent", "[\"home\"]");
        // Arguments after the event name pair up as key and value. The expected map text shows the
        // plugin keeps their given order.
        call("Flurry", "logEventWithParameters", "[\"search\",\"term\",\"i7\",\"page\",\"2\"]");
        call("Flurry", "logEventWithParametersTimed", "[\"compare\",\"id\",\"42\"]");
        call("Flurry", "stopTimedEvent", "[\"compare\"]");
        assertEquals(List.of("logEvent home", "logEvent search {term=i7, page=2}",
                "logEvent compare {id=42} timed=true", "endTimedEvent compare"), AppStartTest.flurryLog());
    }

    @Test
    public void everyPluginRefusesAnUnknownAction() throws Exception {
        // Each service the app registers. "false" is what describe gives when execute refuses the
        // action.
        for (String service : new String[] {"Badges", "DatabaseFile", "Flurry", "Keyboard", "Localization",
                "Screen", "SHA256"}) {
            assertEquals(service, "false", call(service, "nosuch", "[]"));
        }
    }
}
