package com.intel.ark;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.PluginResult;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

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

    private PluginResult call(String service, String action, String rawArgs) throws Exception {
        return Bridge.call(app.get(), service, action, rawArgs);
    }

    private static void assertAnswer(PluginResult.Status status, String message, PluginResult answer) {
        assertEquals(status.ordinal(), answer.getStatus());
        assertEquals(message, answer.getStrMessage());
    }

    @Test
    public void sha256AnswersTheHexDigestAndRefusesMissingText() throws Exception {
        assertAnswer(PluginResult.Status.OK, "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                call("SHA256", "SHA256", "[\"abc\"]"));
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), call("SHA256", "SHA256", "[]").getStatus());
    }

    @Test
    public void deviceLanguageGivesChineseItsRegion() throws Exception {
        assertAnswer(PluginResult.Status.OK, "en", call("Localization", "deviceLanguage", "[]"));
        String[][] chinese = {{"TW", "zh-tw"}, {"HK", "zh-cn"}};
        for (String[] country : chinese) {
            Configuration configuration = new Configuration(app.get().getResources().getConfiguration());
            configuration.setLocale(new Locale("zh", country[0]));
            app.configurationChange(configuration);
            assertAnswer(PluginResult.Status.OK, country[1], call("Localization", "deviceLanguage", "[]"));
        }
    }

    @Test
    public void localeTimestampShowsAUtcStampInTheDeviceZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertAnswer(PluginResult.Status.OK, "3/5/14 11:30 PM", call("Localization", "localeTimestamp", "[\"2014-03-05T14:30:00Z\"]"));
        PluginResult wrongForm = call("Localization", "localeTimestamp", "[\"2014-03-05 14:30\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), wrongForm.getStatus());
    }

    @Test
    public void forceLandscapeRequestsLandscape() throws Exception {
        call("Screen", "forceLandscape", "[]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.get().getRequestedOrientation());
    }

    @Test
    public void hideClosesTheKeyboard() throws Exception {
        InputMethodManager keyboard = app.get().getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(Bridge.webView(app.get()), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        call("Keyboard", "hide", "[]");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void flurryHandsEventsParametersAndTimingToFlurryAgent() throws Exception {
        ShadowLog.clear();
        call("Flurry", "logEvent", "[\"home\"]");
        call("Flurry", "logEventWithParameters", "[\"search\",\"term\",\"i7\",\"page\",\"2\"]");
        call("Flurry", "logEventWithParametersTimed", "[\"compare\",\"id\",\"42\"]");
        call("Flurry", "stopTimedEvent", "[\"compare\"]");
        List<String> flurry = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            flurry.add(item.msg);
        }
        assertEquals(List.of("logEvent home", "logEvent search {term=i7, page=2}",
                "logEvent compare {id=42} timed=true", "endTimedEvent compare"), flurry);
    }

    @Test
    public void everyPluginRefusesAnUnknownAction() throws Exception {
        for (String service : new String[] {"Badges", "DatabaseFile", "Flurry", "Keyboard", "Localization",
                "Screen", "SHA256"}) {
            assertNull(service, call(service, "nosuch", "[]"));
        }
    }
}
