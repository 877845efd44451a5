/*
 * Forwards analytics calls from Cordova to FlurryAgent: plain events, events with string
 * parameters, timed events and their end. execute reads the event name from the first argument and
 * builds the parameter map from the rest.
 */
package com.intel.ark;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Flurry extends CordovaPlugin {

	/* 
	 * Usage:
	 * 		Flurry.logEvent(eventName);
	 *		Flurry.logEventWithParameters(eventName, params);
	 *		Flurry.logEventWithParametersTimed(eventName, params);
	 *		Flurry.stopTimedEvent(eventName);
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean retValue = true;
		
		if (action.equals("logEvent")) {
			String event = args.getString(0);
			logEvent(event);
		}
		else if(action.equals("logEventWithParameters")){
			String event = args.getString(0);
			Map<String, String> params = new HashMap<String, String>();
			// Arguments after the event name are read as key/value pairs:
			// ["open","src","menu","tab","2"] gives {src=menu, tab=2}; an odd count makes
			// getString(i+1) throw JSONException.
			for (int i = 1; i < args.length(); i+=2) {
				params.put(args.getString(i), args.getString(i+1));
			}
			logEventWithParameters(event, params);
			return retValue;
		}
		else if(action.equals("logEventWithParametersTimed")){
			String event = args.getString(0);
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 1; i < args.length(); i+=2) {
				params.put(args.getString(i), args.getString(i+1));
			}
			logEventWithParametersTimed(event, params);
			return retValue;
		}
		else if(action.equals("stopTimedEvent")){
			String event = args.getString(0);
			stopTimedEvent(event);
		}
		else {
			// Returning false tells Cordova the action is not handled here.
			retValue = false;
		}

		return retValue;
	}
	
	private void logEvent(String eventname) {
		FlurryAgent.logEvent(eventname);
	}
	
	private void logEventWithParameters(String eventname, Map<String, String> args) {
		FlurryAgent.logEvent(eventname, args);
	}
	
	private void logEventWithParametersTimed(String eventname, Map<String, String> args) {
		// true starts a timed event that stays open until stopTimedEvent ends it by the same name.
		FlurryAgent.logEvent(eventname, args, true);
	}
	
	private void stopTimedEvent(String eventname) {
		FlurryAgent.endTimedEvent(eventname);
	}
}
