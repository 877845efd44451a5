/*
 * Cordova plugin with two actions: "deviceLanguage" reports the activity's language code, and
 * "localeTimestamp" turns the UTC timestamp in the first argument into the device's local date and
 * time format. Results and parse errors go back through the callback, and unknown actions return
 * false.
 */
package com.intel.ark;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Localization extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        boolean be = false;
        if (action.equals("deviceLanguage")) {
            be = true;
            this.deviceLanguage(callbackContext);
        }
        else if (action.equals("localeTimestamp")) {
            be = true;
            // getString throws JSONException when argument 0 is absent, and that exception leaves
            // execute.
            String timestampZ = args.getString(0);
            this.localeTimestamp(timestampZ, callbackContext);
        }
        return be;
    }

    private void deviceLanguage(CallbackContext callbackContext) {
        Locale locale = this.cordova.getActivity().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Only Chinese gets a region suffix: Taiwan gives "zh-tw" and any other country, even an
        // empty one, gives "zh-cn"; for example zh_HK yields "zh-cn".
        if (lang.equals("zh")) {
            String country = locale.getCountry().toLowerCase(Locale.US);
            if (!country.equals("tw")) country = "cn";
            lang += "-" + country;
        }
        callbackContext.success(lang);
    }

    private void localeTimestamp(String timestampZ, CallbackContext callbackContext) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The quoted 'Z' is matched as a literal, not read as a zone, so UTC is set
            // explicitly; "2014-03-01T12:00:00Z" then parses as noon UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            java.util.Date timestamp = sdf.parse(timestampZ);
            Activity app = this.cordova.getActivity();
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(app);
            TimeZone currentTimezone = TimeZone.getDefault();
            // Both formatters use the device's default zone, so the UTC instant is shown as local
            // wall-clock time.
            dateFormat.setTimeZone(currentTimezone);
            String formattedDate = dateFormat.format(timestamp);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(app);
            timeFormat.setTimeZone(currentTimezone);
            String formattedTime = timeFormat.format(timestamp);
            callbackContext.success(String.format("%s %s", formattedDate, formattedTime));
        } catch (java.text.ParseException e) {
            callbackContext.error(e.toString());
        }
    }
}
