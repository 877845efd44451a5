/*
 * Cordova plugin that answers only the "hide" action by dismissing the soft keyboard; any other
 * action returns false, so Cordova treats it as unknown.
 */
package com.intel.ark;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Keyboard extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        boolean be = false;
        if (action.equals("hide")) {
            be = true;
            this.hide();
        }
        return be;
    }

    private void hide() {
        InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getApplication().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The web view's window token picks which window's input to close, and flag 0 adds no hide
        // conditions.
        mgr.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

}
