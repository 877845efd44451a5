/*
 * Test helper shared by the plugin tests. call runs a plugin action on the test thread and turns
 * Cordova's callback into a return value, waiting when the work ran on the activity's pool.
 * describe flattens that value into the short strings the tests compare.
 */
package com.intel.ark;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

// Makes a page's bridge call as Cordova's PluginManager.exec does: the activity's web view (id 100)
// finds the plugin registered in config.xml and hands it the raw JSON arguments.
final class Bridge {

    private Bridge() {}

    static CordovaWebView webView(CordovaActivity activity) {
        return (CordovaWebView) activity.findViewById(100);
    }

    // The plugin's answer, waited for when the plugin handed its work to Cordova's thread pool;
    // NO_RESULT when it answers nothing, null when it refuses the action.
    static PluginResult call(CordovaActivity activity, String service, String action, String rawArgs)
            throws InterruptedException {
        CordovaWebView appView = webView(activity);
        // The pool's task count before the call lets the loop below tell whether the plugin
        // submitted work.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) activity.getThreadPool();
        long poolTasks = pool.getTaskCount();
        final BlockingQueue<PluginResult> answers = new LinkedBlockingQueue<PluginResult>();
        // This callback collects results in a thread-safe queue instead of sending them to the
        // page, so results from pool threads reach this thread. Only the first one is returned.
        CallbackContext callbackContext = new CallbackContext(service + action, appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        };
        try {
            // execute gets the raw JSON text. false means the plugin doesn't handle the action,
            // which describe turns into "false".
            if (!appView.pluginManager.getPlugin(service).execute(action, rawArgs, callbackContext)) {
                return null;
            }
        } catch (JSONException e) {
            // PluginManager.exec answers bad arguments so.
            return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
        // A plugin that handed nothing to the pool and has not answered within a few polls never will.
        for (int poll = 0; poll < 1200; poll++) {
            PluginResult answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
            // After five empty polls (about 250 ms) with no new pool task, waiting stops. A plugin
            // that did use the pool gets up to 1200 × 50 ms, that is 60 s.
            if (poll >= 4 && pool.getTaskCount() == poolTasks) {
                break;
            }
        }
        return new PluginResult(PluginResult.Status.NO_RESULT);
    }

    static String describe(PluginResult answer) {
        if (answer == null) {
            return "false";
        }
        // getStatus gives the enum's ordinal, mapped back here so the name can be printed.
        PluginResult.Status status = PluginResult.Status.values()[answer.getStatus()];
        if (status == PluginResult.Status.NO_RESULT) {
            return "no answer";
        }
        // A string message is preferred, otherwise the encoded one. A string answer "OK" becomes
        // "OK OK", and a numeric answer 2 becomes "OK 2".
        return status + " " + (answer.getStrMessage() != null ? answer.getStrMessage() : answer.getMessage());
    }
}
