/*
 * Cordova plugin whose single "forceLandscape" action locks the hosting activity to landscape; no
 * callback result is sent, and other actions return false.
 */
package com.intel.ark;

import android.content.pm.ActivityInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Screen extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        boolean be = false;
        if (action.equals("forceLandscape")) {
            be = true;
            this.forceLandscape();
        }
        return be;
    }

    private void forceLandscape() {
        // The orientation stays fixed for this activity until another orientation is requested.
        cordova.getActivity()
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
