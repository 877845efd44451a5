/*
 * Manages the app's language databases through Cordova actions. writePartial appends base64 chunks
 * to ark-<lang>.sqlite in the data directory. applyDiffs backs that file up, decodes UTF-16LE SQL
 * lines and runs them through the static _db handle, then checks a hash built from key-column
 * aggregates against the server's value, restoring the backup on any failure. copy and overwrite
 * install a downloaded or bundled database as ark.db. openDatabase must run before executeSql and
 * createAppHash, which read the shared handle, and closeDatabase ends the sequence.
 */
package com.intel.ark;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseFile extends CordovaPlugin {

	/*
	 * This plugin writes base64 encoded database chunks to disk and applies
	 * base64 encoded sql diffs to a downloaded database.
	 *
	 * To Use the DatabaseFile plugin (do not use this.):
	 * 		DatabaseFile.writePartial(lang, base64EncodedString, chunkIndex, sizeLeft, successCallback);
	 *		successCallback(result); // chunkIndex + sizeLeft
	 * 
	 */
	private final String _assetDatabaseName = "ark-en.sqlite";
	private final String _databaseName = "ark.db";
	/**
	 * 0x40000 is 262144 characters, a multiple of 4, so every slice cut at this size holds whole
	 * base64 groups.
	 */
	private static final int BLOCK_SIZE = 0x40000;
	/**
	 * Static, so it is shared by every instance and worker thread; it is set only by openDatabase.
	 */
	private static SQLiteDatabase _db;
	
	/**
	 * This overload gets the raw argument text, so writePartial and applyDiffs can split large
	 * payloads without building a JSONArray.
	 */
	@Override
	public boolean execute(String action, String arguments, CallbackContext callbackContext) throws JSONException {
		boolean retVal = false;
		
		if (action.equals("writePartial")) {
			// Base64 text contains no commas, so the payload stays in one piece; e.g.
			// ["en","QUJD",0,1000] splits into ["en, "QUJD", 0 and 1000], and the substrings strip
			// the brackets and quotes.
			String[] partialDatabaseCommand = arguments.split(",");
			// The raw arguments are a JSON array; strip the brackets and quotes by hand.
			final String lang = partialDatabaseCommand[0].substring(2, partialDatabaseCommand[0].length() - 1);
			final String base64db = partialDatabaseCommand[1].substring(1, partialDatabaseCommand[1].length() - 1);
			final Integer chunkIndex = Integer.parseInt(partialDatabaseCommand[2]);
			final Integer sizeLeft = Integer.parseInt(partialDatabaseCommand[3].substring(0, partialDatabaseCommand[3].length() - 1));
			// The callback gets the sum as text, e.g. chunkIndex 3 and sizeLeft 5 give "8".
			final Integer returnValue = chunkIndex + sizeLeft;
			final String filename = String.format("%s/ark-%s%s", cordova.getActivity().getApplicationInfo().dataDir, lang, ".sqlite");
			
			// Explicit collections run only on API level 15 and older.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				System.gc();
			}
			
			// The write runs on Cordova's thread pool, so execute returns true at once and the
			// result arrives later through the callback.
			cordova.getThreadPool().execute(new Runnable() {
			    public void run() {
			    	try {
						// lang comes from the caller, so the target must resolve directly inside
						// dataDir; lang "../x" ends here with an IOException reported as an error.
						checkInsideDirectory(cordova.getActivity().getApplicationInfo().dataDir, filename);
						// Chunk 0 starts a fresh file, and later chunks append because the stream
						// opens in append mode, so chunks must arrive in order.
						if (chunkIndex.intValue() == 0) {
							// If this is the first block of the database file then check the database file.
						    File database = new File(filename);
						    if (database.exists()) {
						    	// clear the database so you can apply chunks to it.
						    	database.delete();
						    }
						}
						
						int size = base64db.length();
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filename, true));
						try {
							// Large payloads are decoded slice by slice so only one slice's bytes
							// are held at a time.
							if (size < BLOCK_SIZE) {
								byte[] currentDB = decodeBase64(base64db);
								out.write(currentDB, 0, currentDB.length);
							}
							else {
								int beginning = 0;
								while (beginning < size) {
									// e.g. 600000 characters give slices of 262144, 262144 and
									// 75712.
									int length = (beginning + BLOCK_SIZE > size) ? (size - beginning): BLOCK_SIZE;
									byte[] currentDB = decodeBase64(base64db.substring(beginning, beginning + length));
									out.write(currentDB, 0, currentDB.length);
									beginning += length;
									
									// get that memory!
									if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										System.gc();
									}
								}
							}
			    	
							out.flush();
						}
						catch (IllegalArgumentException e) {
							// Invalid base64 throws here; slices already written stay in the file,
							// and finally still closes the stream.
							callbackContext.error(e.toString());
							return;
						}
						finally {
							out.close();
							// get that memory
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
								System.gc();
							}
						}
			    	
						callbackContext.success(returnValue.toString());
			    	} catch (IOException e) {
			    		callbackContext.error(e.toString());
						return;
					}
			    }
			});
			
			retVal = true;
		}
		else if (action.equals("applyDiffs")) {
			String[] diffCommand = arguments.split(",");
			// The raw arguments are a JSON array; strip the brackets and quotes by hand.
			final String lang = diffCommand[0].substring(2, diffCommand[0].length() - 1);
			final String base64diffs = diffCommand[1].substring(1, diffCommand[1].length() - 1);
			// The last field ends with a quote and the closing bracket, hence the length minus 2;
			// e.g. "abc"] gives abc.
			final String appHash = diffCommand[2].substring(1, diffCommand[2].length() - 2);
			final String downloadedDatabaseFile = String.format("%s/ark-%s%s", cordova.getActivity().getApplicationInfo().dataDir, lang, ".sqlite");
			final AssetManager assetManager = cordova.getActivity().getAssets();
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				System.gc();
			}
			
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						checkInsideDirectory(cordova.getActivity().getApplicationInfo().dataDir, downloadedDatabaseFile);
	    				File database = new File(downloadedDatabaseFile);
	    				// With no downloaded file, English falls back to the bundled asset so the
	    				// diffs have a base; other languages fail.
	    				if (!database.exists()) {
	    					if (lang.equals("en")) {
	    						FileUtilities.createFileFromStream(downloadedDatabaseFile, assetManager.open(_assetDatabaseName));
	    						database = new File(downloadedDatabaseFile);
	    					}
	    					else {
	    						callbackContext.error("No database available to apply diffs to.");
	    						return;
	    					}
	    				}
	    			
						String backupFilePath = downloadedDatabaseFile + ".backup";
						// The backup is taken before any change, so a failed statement or hash
						// mismatch can restore the prior file.
						FileUtilities.copyFile(downloadedDatabaseFile, backupFilePath);
				
						String diffs = "";
						
						int size = base64diffs.length();
						try {
							if (size < BLOCK_SIZE) {
								byte[] currentDiffs = decodeBase64(base64diffs);
					    		// The diff bytes are UTF-16LE text; each full slice decodes to
					    		// 196608 bytes, an even count, so no UTF-16 code unit is cut
					    		// between slices.
					    		diffs = new String(currentDiffs, "UTF-16LE");
							}
							else {
								int beginning = 0;
								while (beginning < size) {
									int length = (beginning + BLOCK_SIZE > size) ? (size - beginning): BLOCK_SIZE;
									byte[] currentDiffs = decodeBase64(base64diffs.substring(beginning, beginning + length));
					    				
									diffs += new String(currentDiffs, "UTF-16LE");
									beginning += length;
									
									// get that memory!
									if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										System.gc();
									}
								}
							}
						}
						catch (IllegalArgumentException iae) {
							callbackContext.error(iae.toString());
							new File(backupFilePath).delete();
							return;
						}
						finally {
							// get that memory
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
								System.gc();
							}
						}
					
						// One SQL statement per line.
						String[] strings = diffs.split("\\n");
			
						// get that memory
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							System.gc();
						}
					
						// Must precede executeSql, which otherwise returns "No open database".
						openDatabase(database);
					
						boolean success = true;
						String errorMsg = null;
			
						String skippedStatement = "";
						int count = 0;
						for (int i = 0; i < strings.length; i++) {
							// process sql statement
							if (!strings[i].equals("\0") && strings[i].length() >= 20) {
								String rc = executeSql(strings[i], null);
								if (rc.equals("") == false) {
									success = false;
									errorMsg = String.format("Failed to apply diff: %s (%s) for index %s", rc, strings[i], i);
									// The first failing statement stops the loop; the statements
									// before it have already changed the file, which the backup
									// restore below undoes.
									break;
								}
								count++;
							}
							else if (!strings[i].equals("\0")) {
								skippedStatement += strings[i] + "\n";
							}
						}
				
						if (success) {
							try {
								// The hash is taken from the still-open database before
								// closeDatabase and must equal the server hash parsed from the
								// arguments.
								String calculatedAppHash = createAppHash();
								if (!calculatedAppHash.equals(appHash)) {
									success = false;
									errorMsg = String.format("App hashes don't match: server(%s), app(%s)\nSkipped statements\n%s", appHash, calculatedAppHash, skippedStatement);
								}
							}
							catch (Exception e) {
								success = false;
								errorMsg = String.format("Failed to create app hash: %s", e.toString());
							}
						}
					
						closeDatabase();
			
						if (success) {
							// count is the number of statements run.
							callbackContext.success(count);
						}
						else {
							try {
								// On failure the backup overwrites the edited file; if that copy
								// fails, the database file is deleted.
								FileUtilities.copyFile(backupFilePath, downloadedDatabaseFile);
							} catch (IOException e) {
								database.delete();
							}
							
							callbackContext.error(errorMsg);
						}
				
						// The backup is removed on both outcomes.
						new File(backupFilePath).delete();
					} catch (IOException e) {
						callbackContext.error(e.toString());
						return;
					}
				}
			});
			
			retVal = true;
		}
		else {
			// parse the arguments as a JSON array and use the regular execute.
			JSONArray modifiedArguments = new JSONArray(arguments);
			return this.execute(action, modifiedArguments, callbackContext);
		}
		
		return retVal;
	}
	
	@Override
	public boolean execute(String action, JSONArray arguments, CallbackContext callbackContext) throws JSONException {
		boolean retVal = true;
		
		// Installs ark.db from the downloaded language file if present, else from downloaded
		// English, else from the bundled asset.
		if (action.equals("copy")) {
			final String lang = arguments.getString(0);
			
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						String storageDir = cordova.getActivity().getApplicationInfo().dataDir;
						String downloadedDatabaseFile = String.format("%s/ark-%s%s", storageDir, lang, ".sqlite");
						String downloadedEnglishDatabaseFile = String.format("%s/ark-en.sqlite", storageDir);
						// The lang-derived path must resolve directly inside the data directory;
						// the English path is fixed.
						checkInsideDirectory(storageDir, downloadedDatabaseFile);
						
						File checkFile = new File(downloadedDatabaseFile);
						File checkEnglishFile = new File(downloadedEnglishDatabaseFile);
						if (checkFile.exists()) {
							FileUtilities.copyFile(downloadedDatabaseFile, cordova.getActivity().getDatabasePath(_databaseName).getAbsolutePath());
						}
						else if (checkEnglishFile.exists()) {
							FileUtilities.copyFile(downloadedEnglishDatabaseFile, cordova.getActivity().getDatabasePath(_databaseName).getAbsolutePath());
						}
						else {
							File dbfile = cordova.getActivity().getDatabasePath(_databaseName);
				 		
							if (!dbfile.exists()) {
								// Creates the databases folder when ark.db has never been
								// installed.
								dbfile.getParentFile().mkdirs();
							}
					
							FileUtilities.createFileFromStream(dbfile.getAbsolutePath(), cordova.getActivity().getAssets().open(_assetDatabaseName));
						}
						
						callbackContext.success();
			    	} catch (IOException e) {
			    		callbackContext.error(e.toString());
						return;
					}
				}
			};
			
			cordova.getThreadPool().execute(runnable);
		}
		else if (action.equals("deleteOldRuntimeFiles")) {
			deleteOldRuntimeFiles(callbackContext);
		}
		else if (action.equals("overwrite")) {
			// Deletes every downloaded language file (en, zh-cn, zh-tw, de, es, ja, ru) and
			// rewrites ark.db from the bundled asset.
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						String storageDir = cordova.getActivity().getApplicationInfo().dataDir;				
						String downloadedEnglishDatabaseFile = String.format("%s/ark-en%s", storageDir, ".sqlite");
						String downloadedSimplifiedChineseDatabaseFile = String.format("%s/ark-zh-cn%s", storageDir, ".sqlite");
						String downloadedTraditionalChineseDatabaseFile = String.format("%s/ark-zh-tw%s", storageDir, ".sqlite");
						String downloadedGermanDatabaseFile = String.format("%s/ark-de%s", storageDir, ".sqlite");
						String downloadedSpanishDatabaseFile = String.format("%s/ark-es%s", storageDir, ".sqlite");
						String downloadedJapaneseDatabaseFile = String.format("%s/ark-ja%s", storageDir, ".sqlite");
						String downloadedRussianDatabaseFile = String.format("%s/ark-ru%s", storageDir, ".sqlite"); 
						File checkEnglishFile = new File(downloadedEnglishDatabaseFile);
						File checkSimplifiedChineseFile = new File(downloadedSimplifiedChineseDatabaseFile);
						File checkTraditionalChineseFile = new File(downloadedTraditionalChineseDatabaseFile);
						File checkGermanFile = new File(downloadedGermanDatabaseFile);
						File checkSpanishFile = new File(downloadedSpanishDatabaseFile);
						File checkJapaneseFile = new File(downloadedJapaneseDatabaseFile);
						File checkRussianFile = new File(downloadedRussianDatabaseFile);
						
						if(checkEnglishFile.exists()) {
							checkEnglishFile.delete();
						}
						
						if(checkSimplifiedChineseFile.exists()) {
							checkSimplifiedChineseFile.delete();
						}
						
						if(checkTraditionalChineseFile.exists()) {
							checkTraditionalChineseFile.delete();
						}
						
						if(checkGermanFile.exists()) {
							checkGermanFile.delete();
						}
						
						if(checkSpanishFile.exists()) {
							checkSpanishFile.delete();
						}
						
						if(checkJapaneseFile.exists()) {
							checkJapaneseFile.delete();
						}
						
						if(checkRussianFile.exists()) {
							checkRussianFile.delete();
						}
						
						File dbfile = cordova.getActivity().getDatabasePath(_databaseName);
				 		
						if (!dbfile.exists()) {
							dbfile.getParentFile().mkdirs();
						}
						else {
							// An existing ark.db is removed before the asset is written to its
							// path.
							dbfile.delete();
						}
					
						FileUtilities.createFileFromStream(dbfile.getAbsolutePath(), cordova.getActivity().getAssets().open(_assetDatabaseName));
						
						
						
						callbackContext.success();
			    	} catch (IOException e) {
			    		callbackContext.error(e.toString());
						return;
					}
				}
			};
			
			cordova.getThreadPool().execute(runnable);
		}
		else {
			retVal = false;
		}
		
		return retVal;
	}
	
	/**
	 * Fingerprints the open database: for each table it selects SUM, MAX and MIN of the key
	 * columns in one row, concatenates the values in table order, and returns the lowercase hex
	 * SHA-256 of that UTF-8 string.
	 */
	private static String createAppHash() throws Exception {
		String valuetoHash = "";
		Table[] tables = new Table[] {
			new Table("Category", new String[] {
				"pkCategoryID"
			}),
			new Table("Resource", new String[] {
				"fkResourceID"
			}),
			new Table("Product", new String[] {
				"pkProductID"
			}),
			new Table("Specification", new String[] {
				"pkSpecificationID"
			}),
			new Table("ProductSpecificationLink", new String[] {
				"fkProductID",
				"fkSpecificationID"
			}),
			new Table("PcnMdds", new String[] {
				"pkPcnMddsID"
			}),
			new Table("ExternalLink", new String[] {
				"pkExternalLinkID"
			}),
			new Table("ProductOrderSpec", new String[] {
				"pkProductOrderSpecID"
			}),
			new Table("CompatibleProductLink", new String[] {
				"fkProductID",
				"fkCompatibleProductID",
				"Type"
			}),
			new Table("SearchCache", new String[] {
				"fkProductID"
			}),
			new Table("Disclaimer", new String[] {
				"pkDisclaimerID" 
			}),
			new Table("SpecialSortId", new String[] {
				"ARKID"
			}),
			new Table("Parameters", new String[] {
				"pkParameterID"
			})
		};
	
		for (int i = 0; i < tables.length; i++) {
			// e.g. ProductSpecificationLink yields SELECT SUM(fkProductID) AS fkProductIDSUM,
			// MAX(...), MIN(...), then the same three for fkSpecificationID.
			String firstColumn = tables[i].KeyColumns[0];
			String keys = String.format("SUM(%s) AS %sSUM, MAX(%s) AS %sMAX, MIN(%s) AS %sMIN", firstColumn, firstColumn, firstColumn, firstColumn, firstColumn, firstColumn);
			for (int j = 1; j < tables[i].KeyColumns.length; j++) {
				String column = tables[i].KeyColumns[j];
				keys += String.format(", SUM(%s) AS %sSUM, MAX(%s) AS %sMAX, MIN(%s) AS %sMIN", column, column, column, column, column, column);
			}
			String query = String.format("SELECT %s FROM %s", keys, tables[i].Name);
			List<Map<String, String>> tempRows = new ArrayList<Map<String, String>>();
			String rc = executeSql(query, tempRows);
			if (rc.equals("") == false) {
				throw new Exception(String.format("Statement failed: %s (%s)", rc, query));
			}
			else {
				// An aggregate query without GROUP BY returns exactly one row.
				if (tempRows.size() == 1) {
					Map<String, String> tempRecord = tempRows.get(0);
					for (int j = 0; j < tables[i].KeyColumns.length; j++) {
						String column = tables[i].KeyColumns[j];
						// SUM over an empty table is NULL and getString returns null, so an empty
						// table adds nothing.
						if(tempRecord.get(column + "SUM") != null) {
							// e.g. SUM 10, MAX 4 and MIN 1 append "1041".
							valuetoHash += String.format("%s%s%s", tempRecord.get(column + "SUM"),
									tempRecord.get(column + "MAX"),
									tempRecord.get(column + "MIN"));
						}
					}
				}
				else {
					throw new Exception(String.format("Too many rows: %i (%s)", tempRows.size(), query));
				}
			}
		}

		try {
			MessageDigest digest=MessageDigest.getInstance("SHA-256");
			digest.reset();
			byte[] msgByteArray = digest.digest(valuetoHash.getBytes("UTF-8"));
			StringBuffer msgAsHexString = new StringBuffer();

			for(int i = 0; i < msgByteArray.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// byte 0x0a becomes "0a"; 32 bytes give 64 characters.
				String tmpHex = Integer.toString((msgByteArray[i] & 0xff) + 0x100, 16).substring(1);
				msgAsHexString.append(tmpHex);
			}
			return msgAsHexString.toString();
		}
		catch (NoSuchAlgorithmException nsae) {
			throw new Exception(nsae.toString());
		}
		catch(UnsupportedEncodingException uee) {
			throw new Exception(uee.toString());
		}
	}
	
	/**
	 * Canonical paths resolve "..", so dataDir/../x.sqlite has a parent other than dataDir and is
	 * refused, and so is a file in any subfolder.
	 */
	private static void checkInsideDirectory(String directory, String path) throws IOException {
		String base = new File(directory).getCanonicalPath();
		String parent = new File(path).getCanonicalFile().getParent();
		if (parent == null || !parent.equals(base)) {
			throw new IOException("Invalid database path: " + path);
		}
	}
	
	private static void openDatabase(File dbfile) {
		// Any earlier handle is closed before the new one replaces it.
		if (_db != null) {
			closeDatabase();
		}
		
		Log.v("info", "Open sqlite db: " + dbfile.getAbsolutePath());

		// Creates an empty database file if none exists at that path.
		_db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
	}
	
	private static void closeDatabase() {
		if (_db != null) {
			_db.close();
		}
	}
	
	/**
	 * Copies each result row into resultRows as a column-name to string map, and returns an empty
	 * string on success or an error message, which callers test for.
	 */
	private static String executeSql(String statement, List<Map<String, String>> resultRows) {
		String result = "";

		if (_db == null) {
			result = "No open database";
		}
		else {
			Cursor myCursor = null;
			try {
				myCursor = _db.rawQuery(statement, null);

				if (myCursor.moveToFirst()) {
					int colCount = myCursor.getColumnCount();

					do {
						Map<String, String> row = new HashMap<String, String>();

						for (int i = 0; i < colCount; ++i) {
							row.put(myCursor.getColumnName(i), myCursor.getString(i));
						}

						resultRows.add(row);
					} while (myCursor.moveToNext());
				}
			} catch (SQLiteException ex) {
				Log.v("executeSql", "SQLitePlugin.executeSql(): Error=" + ex.getMessage());
				result = "SQL statement error: " + ex.getMessage();
			} finally {
				if (myCursor != null) {
					myCursor.close();
				}
			}
		}

		return result;
	}
	
	/**
	 * Removes two fixed database files under app_database/file__0 if present, and always reports
	 * success.
	 */
	private void deleteOldRuntimeFiles(CallbackContext callbackContext){
		String storageDir = cordova.getActivity().getApplicationInfo().dataDir;
		
		File fileToDelete;
		fileToDelete = new File(storageDir + "/app_database/file__0/0000000000000001.db");
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}
		
		fileToDelete = new File(storageDir + "/app_database/file__0/Databases.db");
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}
		
		callbackContext.success();
	}
	
	private byte[] decodeBase64(String base64db) {
		int size = base64db.length();
		int block = 0x1000;
		// Sized for the largest decoded length, e.g. 20000 characters give 15000 bytes.
		byte[] buffer = new byte[size / 4 * 3];
		// Inputs under 16384 characters (0x1000 * 4) decode in one call, which replaces the
		// preallocated buffer.
		if (size < block * 4) {
			buffer = Base64.decode(base64db, Base64.DEFAULT);
		}
		else {
			// decode in chunks either the default size (block*4) or the remaining size.
			int copied = 0;
			int beginning = 0;
			while (beginning < size) {
				// Slices of 16384 characters hold whole base64 groups and decode to 12288 bytes
				// each; e.g. 20000 characters give slices of 16384 and 3616.
				int length = (beginning + block * 4 > size) ? 
					(size - beginning) : 
					block * 4;
				byte[] temp = Base64.decode(base64db.substring(beginning, beginning + length), Base64.DEFAULT);
				System.arraycopy(temp, 0, buffer, copied, temp.length);
				copied += temp.length;
				beginning += length;
			}
			// padding makes the decoded bytes fewer than the buffer holds
			buffer = Arrays.copyOf(buffer, copied);
		}
		
		return buffer;
	}
}
