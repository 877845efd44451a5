/*
 * Serves two Cordova actions over a badges folder in the app's data directory: getPath returns the
 * folder path, and download fetches a 64px and a 128px GIF for each badge ID into it. execute
 * splits the comma-separated ID string and dispatches to these. Both actions derive the folder
 * from the private getPath(), so the path handed to the caller is the same folder the files are
 * written to.
 */
package com.intel.ark;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Badges extends CordovaPlugin {

	/*
	 * This plugin can be used to manage the Certification Badges from a local directory.
	 *
	 * To Use the Badges plugin (do not use this., use Badges.):
	 * 
	 * Usage 1: Get the path to the local badges directory:
	 * 		Badges.getPath(successCallback);
	 * 		successCallback(path);	// (String path) --path: path to the badges directory
	 *
	 * Usage 2: Download certification badges:
	 * 		Badges.download(ids, successCallback, errorCallback); // (String ids) comma-separated badge IDs
	 */

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean retVal = true;
		if (action.equals("getPath")) {
			getPath(callbackContext);
		}
		else if (action.equals("download")) {
			// Splitting "12,34" gives ["12","34"]; an empty string gives a single empty ID.
			String[] ids = args.getString(0).split(",");
			download(ids, callbackContext);
		}
		else {
			// Returning false tells Cordova the action is not handled here.
			retVal = false;
		}
		
		return retVal;
	}
	
	/* download: Will download Certification Badges from a server.
	 * 	Needs the badge ID, and will create a .gif file in a badge directory
	 * 	in the system. Badge files are named [ID]_64.gif and [ID]_128.gif. 
	 * 		certBadges - certification badge ids 
	 * 		callbackContext - success, or error callback.
	 */
	private void download(String[] certBadges, CallbackContext callbackContext) {
		try {
			String dir = getPath();
			File badgesDirectory = new File(dir);
			// mkdir creates only the last path segment, which is enough because its parent is the
			// app data directory.
			if (!badgesDirectory.exists()) {
				badgesDirectory.mkdir();
			}
			
			String badgesPath = badgesDirectory.getCanonicalPath();
			for (String id : certBadges) {
				// An ID is used only if its 64px file resolves directly inside the badges folder;
				// an ID such as "../x" resolves elsewhere and is skipped.
				if (!badgesPath.equals(new File(badgesDirectory, id + "_64.gif").getCanonicalFile().getParent())) {
					continue;
				}
				URL url64 = new URL(String.format("http://www.vendor.example/content/dam/www/global/ark/badges/%s_128.gif/jcr:content/renditions/_64.gif", id));
				// dir already ends with a slash, so ID 12 gives ".../badges/12_64.gif".
				String filename64 = String.format("%s%s_64.gif", dir, id);
				
				try {
					FileUtilities.createFileFromStream(filename64, new BufferedInputStream(url64.openStream()));
				} catch (IOException e) {
					// A failed 64px download also skips the 128px one, because the fallback below
					// copies the 64px file.
					continue;
				}
				
				
				URL url128 = new URL(String.format("http://www.vendor.example/content/dam/www/global/ark/badges/%s_128.gif", id));
				try {
					FileUtilities.createFileFromStream(String.format("%s%s_128.gif", dir, id), new BufferedInputStream(url128.openStream()));
				} catch (IOException e) {
					// fall back to the 64px badge when the 128px one is unavailable
					FileUtilities.copyFile(filename64, dir, id + "_128.gif");
				}
			}
			
			// Success is reported even when single badges fail; only IOExceptions outside the
			// per-badge catches reach the error callback.
			callbackContext.success();
		} catch (IOException e) {
			callbackContext.error(e.toString());
		}
	}
	
	/* getPath: Will return a the path to the Badges folder 
	 * 		callbackContext - success, or error callback.
	 */
	private void getPath(CallbackContext callbackContext) {
		String dir = getPath();
		callbackContext.success(dir);
	}
	
	/* getPath: Will return a the path to the Badges folder.
	 */
	private String getPath() {
		// The trailing slash is relied on by download, which appends file names to this string
		// directly.
		return cordova.getActivity().getApplicationInfo().dataDir + "/badges/";
	}
}
